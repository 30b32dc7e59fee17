// Stand-in for the MobSDK service SDK, written from this app's calls: init(Context), a no-op
// (the share service is not rebuilt; OnekeyShare uses the system share sheet).
package com.mob;

import android.content.Context;

public final class MobSDK {
    private MobSDK() {
    }

    public static void init(Context context) {
    }
}
