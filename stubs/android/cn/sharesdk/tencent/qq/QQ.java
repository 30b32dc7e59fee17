// Stand-in for the ShareSDK QQ platform class, written from this app's calls: only its NAME,
// passed to OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
