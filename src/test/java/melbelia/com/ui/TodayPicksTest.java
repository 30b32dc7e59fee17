/*
 * Covers today's picks in MainActivity. picks holds the current test's pull list, so row() can
 * bind views under it, and the row and paging helpers come from GoodsScreenBase. openPicksAndLogIn
 * checks that the list stays empty while logged out and fills after login. The tests check a row's
 * pictures, time, video, copy and buy buttons, that refreshes end both logged out and with the
 * server stopped, and that the share popup sends to a chosen target or saves the pictures.
 */
package melbelia.com.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.sharesdk.onekeyshare.OnekeyShare;
import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's picks (bottom nav 今日推荐), loaded once logged in, with its row buttons and share popup. */
public class TodayPicksTest extends GoodsScreenBase {

    private PullToRefreshListView picks;

    /** Starts the app on the picks page, then logs in; the page loads on the login broadcast. */
    private Adapter openPicksAndLogIn() {
        MainActivity main = startApp();
        picks = picksList(main);
        Adapter rows = rows(picks.getRefreshableView());
        // Gives any load time to run, so the zero count below shows that nothing loads before
        // login.
        idle(500);
        assertEquals("nothing before login", 0, rows.getCount());
        login();
        expectRows("newest picks first", rows, "03 01 05 17 07 02 09 18 11 04");
        return rows;
    }

    private View row(Adapter rows, int position) {
        // Binds a fresh view on each call, so it reflects the bean's current fields, including the
        // change made before the second bind.
        return rows.getView(position, null, picks.getRefreshableView());
    }

    @Test
    public void loggedInPicksShowPicturesTimeAndCopyAndOpenTheDetail() {
        Adapter rows = openPicksAndLogIn();
        AppGoodBean nuts = (AppGoodBean) rows.getItem(0);
        View row = row(rows, 0);
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.grid_view_heat_good_pic)).getChildCount());
        // create_time is in seconds; multiplying by 1000 gives the milliseconds Date expects,
        // formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(nuts.getCreate_time() * 1000L)),
                ((TextView) row.findViewById(R.id.heat_good_time)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.heat_good_vedio).getVisibility());

        row.findViewById(R.id.heat_good_btn_copy_tpw).performClick();
        waitForToast("复制成功！");
        assertEquals("￥Hq4Wm9Ks3Dp￥复制这条信息，打开【淘宝】领券购买", clipboard());

        row.findViewById(R.id.heat_good_btn_go_buy).performClick();
        assertDetailOf("562100000003", nextStarted());

        // a goods with a video and no pictures binds too, its player without a thumbnail
        nuts.setSmall_images(new String[0]);
        View bare = row(rows, 0);
        assertEquals(View.GONE, bare.findViewById(R.id.grid_view_heat_good_pic).getVisibility());
        assertEquals(View.VISIBLE, bare.findViewById(R.id.heat_good_vedio).getVisibility());
    }

    @Test
    public void pullsEndTheirRefreshLoggedOutAndWithTheServerDown() throws Exception {
        picks = picksList(startApp());
        // A pull while logged out loads nothing but must still end the refresh.
        pull(picks, false);
        expectRefreshEnded("logged out", picks);
        login();
        waitUntil("picks", () -> rows(picks.getRefreshableView()).getCount() == 10);
        server.stop();
        pull(picks, false);
        waitForToast("访问网络失败");
        expectRefreshEnded("server down", picks);
    }

    @Test
    public void sharePopupSendsToATargetOrSavesThePictures() {
        // Granted up front so saving pictures, target 5, can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Adapter rows = openPicksAndLogIn();
        View pddRow = row(rows, 3); // 蓝牙耳机 on Pinduoduo
        pddRow.findViewById(R.id.heat_good_btn_go_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> targets = (AdapterView<?>) popup.getContentView().findViewById(R.id.share_content_share_gridview);
        // Six share targets are expected in the grid.
        assertEquals(6, targets.getAdapter().getCount());

        clickItem(targets, 0); // 微信好友
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wechat", send.getStringExtra(Intent.EXTRA_SUBJECT));
        AppGoodBean earphones = (AppGoodBean) rows.getItem(3);
        assertArrayEquals(earphones.getSmall_images(), send.getStringArrayExtra(OnekeyShare.EXTRA_IMAGE_URLS));
        // Expected clipboard text: the goods text, the platform tag, and the coupon link from the
        // bean.
        assertEquals("百元内好音质，续航持久\n【拼多多】" + earphones.getCoupon_click_url() + "点击链接进入，直接领券购买\n", clipboard());

        clickItem(targets, 5); // 保存相册
        waitForToast("已经保存到本地相册！");
    }
}
