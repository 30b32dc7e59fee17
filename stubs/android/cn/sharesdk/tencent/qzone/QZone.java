// Stand-in for the ShareSDK QZone platform class, written from this app's calls: only its NAME,
// passed to OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
