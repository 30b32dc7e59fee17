// Stand-in for the Alibaba Baichuan trade SDK's cart page, written from this app's calls:
// new AlibcMyCartsPage().
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/cart.html";
    }
}
