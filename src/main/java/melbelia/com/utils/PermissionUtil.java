package melbelia.com.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import melbelia.com.listener.PermissionListener;

/**
 * Asks for runtime permissions and reports to a PermissionListener. The request goes through a
 * small headless fragment added to the activity (a FragmentActivity), which receives the result,
 * so the calling screens need no onRequestPermissionsResult of their own.
 */
public class PermissionUtil {

    private static final String TAG = "melbelia_permission";
    private final Activity mActivity;

    public PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * onGranted() at once when all are granted; otherwise asks for the missing ones.
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.listener = listener;
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), 1);
    }

    /**
     * Reports the result, then removes itself. A permission refused with "don't ask again" (no
     * rationale to show any more) goes to onShouldShowRationale, one simply refused to onDenied.
     */
    public static class PermissionFragment extends Fragment {

        private PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> denied = new ArrayList<>();
            List<String> neverAsk = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                if (shouldShowRequestPermissionRationale(permissions[i])) {
                    denied.add(permissions[i]);
                } else {
                    neverAsk.add(permissions[i]);
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // Empty results mean the request was cancelled: nothing to report.
            if (listener == null || grantResults.length == 0) {
                return;
            }
            if (denied.isEmpty() && neverAsk.isEmpty()) {
                listener.onGranted();
            }
            if (!denied.isEmpty()) {
                listener.onDenied(denied);
            }
            if (!neverAsk.isEmpty()) {
                listener.onShouldShowRationale(neverAsk);
            }
        }
    }
}
