// Stand-in for the ShareSDK Sina Weibo platform class, written from this app's calls: only its NAME,
// passed to OnekeyShare.setPlatform.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
