// Stand-in for the ShareSDK one-key share UI, written from this app's calls: setImageArray,
// setPlatform, setText, setTitle, show(Context). The share service is not rebuilt: show() hands the
// text (or the title), the picture urls and the platform name to the system share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    /** Extra holding the picture urls as a String[]. */
    public static final String EXTRA_IMAGE_URLS = "cn.sharesdk.onekeyshare.IMAGE_URLS";

    private String[] imageArray = new String[0];
    private String platform;
    private String text;
    private String title;

    public void setImageArray(String[] imageArray) {
        this.imageArray = imageArray == null ? new String[0] : imageArray;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder(text != null ? text : title != null ? title : "");
        for (String url : imageArray) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        send.putExtra(Intent.EXTRA_SUBJECT, platform);
        if (title != null) {
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        send.putExtra(EXTRA_IMAGE_URLS, imageArray);
        Intent chooser = Intent.createChooser(send, platform);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
