// Stand-in for the ShareSDK WeChat friends platform class, written from this app's calls: only its NAME,
// passed to OnekeyShare.setPlatform.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
