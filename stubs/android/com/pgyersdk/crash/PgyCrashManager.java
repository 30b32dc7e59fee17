// Stand-in for the Pgyer crash-reporting SDK's PgyCrashManager, written from this app's calls:
// register(Context) does nothing (crash reporting is not rebuilt).
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {
    private PgyCrashManager() {
    }

    public static void register(Context context) {
    }
}
