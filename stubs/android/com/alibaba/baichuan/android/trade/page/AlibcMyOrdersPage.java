// Stand-in for the Alibaba Baichuan trade SDK's "my orders" page, written from this app's calls:
// new AlibcMyOrdersPage(int status, boolean allOrders).
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private final int status;
    private final boolean allOrders;

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        this.status = status;
        this.allOrders = allOrders;
    }

    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/olist.html" + (allOrders ? "" : "?status=" + status);
    }
}
