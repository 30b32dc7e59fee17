// Stand-in for the ShareSDK WeChat moments platform class, written from this app's calls: only its NAME,
// passed to OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
