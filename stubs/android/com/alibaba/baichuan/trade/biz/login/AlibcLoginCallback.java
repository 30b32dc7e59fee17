// Stand-in for the Alibaba Baichuan sign-in callback, written from this app's overrides.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code);

    void onFailure(int code, String msg);
}
