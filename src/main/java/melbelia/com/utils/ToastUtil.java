package melbelia.com.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Safe from any thread: the toast is shown on the UI thread. A null activity (a fragment that
     * is no longer attached) shows nothing.
     */
    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
