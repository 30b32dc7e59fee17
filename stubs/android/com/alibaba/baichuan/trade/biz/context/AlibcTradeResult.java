// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeResult, written from this app's calls:
// handed to onTradeSuccess and logged with toString(); holds the address that was opened.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public final String url;

    public AlibcTradeResult(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AlibcTradeResult{url=" + url + "}";
    }
}
