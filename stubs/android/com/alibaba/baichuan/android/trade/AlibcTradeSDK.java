// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeSDK, written from this app's calls:
// asyncInit(Application, AlibcTradeInitCallback) has nothing to set up and reports onSuccess.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public final class AlibcTradeSDK {
    private AlibcTradeSDK() {
    }

    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
