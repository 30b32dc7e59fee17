/*
 * Runs one version check per check_version call. It posts system=android, parses the reply step by
 * step and compares the remote version_code with the installed one. A newer version shows a
 * download dialog; otherwise a toast is optional. The network callback runs off the UI thread, so
 * the dialog goes through runOnUiThread and toasts through ToastUtil.
 */
package melbelia.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asks the server for the latest version ({"code":"000000","data":{"version_code","version_name",
 * "url","content"}}). A version_code above the installed versionCode offers the download in a
 * dialog; otherwise "already latest" is toasted, only when showLatestToast is true.
 */
public class AppUpdate {

    private final Activity mActivity;
    /**
     * When false the check is silent: a failure or an up-to-date result shows nothing, and only a
     * newer version is announced.
     */
    private final boolean showLatestToast;

    public AppUpdate(Activity activity, boolean showLatestToast) {
        this.mActivity = activity;
        this.showLatestToast = showLatestToast;
    }

    public void check_version() {
        Map<String, String> params = new TreeMap<>();
        params.put("system", "android");
        Call call = HttpUtils.getOkRequest(params, "http://www.shop.example/api/version/index");
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (showLatestToast) {
                    ToastUtil.showToast(mActivity, "检查更新失败，请检查网络！");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                // Each step tolerates a bad shape. Non-JSON text, a non-object root, missing or
                // non-object data, or no version_code all leave version null and fall to the toast
                // branch.
                JsonElement root = PersonalUtil.isGoodJson(responseStr) ? new JsonParser().parse(responseStr) : null;
                JsonElement data = root != null && root.isJsonObject() ? root.getAsJsonObject().get("data") : null;
                JsonObject version = data != null && data.isJsonObject() && data.getAsJsonObject().has("version_code")
                        ? data.getAsJsonObject() : null;
                // With installed versionCode 5, a remote 6 shows the dialog and a remote 5 does
                // not. An unknown package gives an empty PackageInfo, whose versionCode is 0.
                if (version != null && mActivity != null
                        && version.get("version_code").getAsInt() > PersonalUtil.getPackageInfo(mActivity).versionCode) {
                    showUpdateDialog(text(version, "version_name"), text(version, "content"), text(version, "url"));
                } else if (showLatestToast) {
                    ToastUtil.showToast(mActivity, "已经是最新版本");
                }
            }
        });
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A missing or JSON-null field gives an empty string, so the dialog never shows the word
        // null.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private void showUpdateDialog(final String versionName, final String content, final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply can arrive after the activity has begun closing. Showing a dialog then
                // can throw, so it is skipped.
                if (mActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle("发现新版本 " + versionName)
                        .setMessage(content)
                        .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hands the url to whichever app handles ACTION_VIEW, and that app
                                // does the download.
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .show();
            }
        });
    }
}
