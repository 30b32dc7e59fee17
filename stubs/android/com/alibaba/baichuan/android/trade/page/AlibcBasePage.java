// Stand-in for the Alibaba Baichuan trade SDK's page base type, written from this app's calls:
// a page that AlibcTrade.show opens by its web address.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
