// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade, written from this app's calls:
// show(Activity, page, showParams, taokeParams (always null here), exParams, callback) opens the
// page's web address with ACTION_VIEW and reports onTradeSuccess (onFailure when it cannot).
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.Map;

public final class AlibcTrade {
    private AlibcTrade() {
    }

    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                            Object taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        if (activity == null || page == null) {
            callback.onFailure(-1, "no activity or page");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-2, "no app can open " + page.getUrl());
            return;
        }
        callback.onTradeSuccess(new AlibcTradeResult(page.getUrl()));
    }
}
