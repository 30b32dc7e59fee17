/*
 * Tests the sign-in and points-shop screens reached from the home menu grid. fromHomeMenu logs in,
 * taps a grid position and returns the activity that tap started. The sign tests wait on the
 * points text and then cover the success popup, a refused second sign, and a reply that arrives
 * after the screen is finished. The shop test pages the points goods by synthetic finger drags in
 * pull, then refreshes with the server stopped. Loads are asynchronous, so results are polled with
 * waitUntil.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import melbelia.com.AppTestBase;
import melbelia.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignPointShopTest extends AppTestBase {

    /** Logs in, starts the app and taps that entry of the home menu. */
    private <T extends Activity> T fromHomeMenu(int position) {
        login();
        MainActivity main = startApp();
        AdapterView<?> menus = (AdapterView<?>) main.findViewById(R.id.homeMenusGridView);
        menus.performItemClick(null, position, position);
        return follow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Name, points and head; signing pops up the points gained and refreshes; a second sign is refused. */
    @Test
    public void signInOncePerDay() {
        SignActivity sign = fromHomeMenu(1);
        ImageView head = (ImageView) sign.findViewById(R.id.sign_img_head);
        // Both the score text and the head image must be ready before any assertion.
        waitUntil("user", () -> "积分：120".equals(text(sign, R.id.sign_txt_score)) && head.getDrawable() != null);
        assertEquals("演示用户", text(sign, R.id.sign_txt_nickname));

        click(sign, R.id.sign_img_commit_sign);
        waitUntil("sign popup", () -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView content = (TextView) popup.getContentView().findViewById(R.id.sign_txt_content);
        // The popup text is also the failure message. The score then goes from 120 to 130, which
        // is the 10 points gained.
        assertTrue(content.getText().toString(), content.getText().toString().contains("获得10积分"));
        waitUntil("refreshed points", () -> "积分：130".equals(text(sign, R.id.sign_txt_score)));
        popup.getContentView().findViewById(R.id.sing_success_commit_cancel).performClick();

        ShadowToast.reset();
        click(sign, R.id.sign_img_commit_sign);
        waitForToast("签到失败：今天已经签到过了，明天再来吧");
        // A refused sign shows no new popup: the dismissed one stays closed and the score stays at
        // 130.
        assertFalse(popup.isShowing());
        assertEquals("积分：130", text(sign, R.id.sign_txt_score));
    }

    /** Leaving the sign-in screen before the sign reply comes: no popup on the closed screen. */
    @Test
    public void signReplyAfterLeavingShowsNoPopup() {
        SignActivity sign = fromHomeMenu(1);
        waitUntil("user", () -> "积分：120".equals(text(sign, R.id.sign_txt_score)));
        click(sign, R.id.sign_img_commit_sign);
        sign.finish();
        // An entry logged under the tag "userSign" marks the reply's arrival; the idle then lets
        // any popup code run.
        waitUntil("sign reply", () -> !ShadowLog.getLogsForTag("userSign").isEmpty());
        idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A null window means no popup was ever shown.
        assertTrue(popup == null || !popup.isShowing());
    }

    /** The user's points header and points goods, ten a page, the next page on pulling up. */
    @Test
    public void pointShopListsPointsGoodsWithPaging() {
        PointShopActivity shop = fromHomeMenu(4);
        PullToRefreshListView list = (PullToRefreshListView) shop.findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        // Unwraps the HeaderViewListAdapter so counts and positions cover goods rows only, not the
        // pull list's extra rows.
        ListAdapter goods = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitUntil("header and first page", () -> "120".equals(text(shop, R.id.point_shop_txt_score)) && goods.getCount() == 10);
        assertEquals("演示用户", text(shop, R.id.point_shop_txt_nickname));
        assertEquals("保温杯500ml", title(goods, 0, rows));

        pull(list, true);
        // The second page adds two goods (10 to 12), so index 11 is the last one.
        waitUntil("second page", () -> goods.getCount() == 12);
        assertEquals("儿童绘本", title(goods, 11, rows));

        // Pulling down refreshes from the start, dropping the second page back to 10 goods.
        pull(list, false);
        waitUntil("first page again", () -> goods.getCount() == 10);
        assertEquals("保温杯500ml", title(goods, 0, rows));

        server.stop();
        pull(list, false);
        waitForToast("访问网络失败");
        // The refresh state must end even though the request failed.
        waitUntil("refresh ended with the server down", () -> !list.isRefreshing());
    }

    /**
     * Binds a fresh row through getView with no recycled view and reads its title.
     */
    private static String title(ListAdapter adapter, int position, ListView parent) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.good_list_good_title)).getText().toString();
    }

    /** Drags the list by finger, 40 px a move: up at its end to load more, down at its start to refresh. */
    private void pull(PullToRefreshListView list, boolean up) {
        ListView rows = list.getRefreshableView();
        rows.setSelection(up ? rows.getCount() - 2 : 0); // the last goods row, or the first
        // Lets the selection scroll the list before the drag starts.
        idle(100);
        // The drag starts at the list's centre; a negative d moves the finger up. Ten moves of 40
        // px give a 400 px drag, each 10 ms apart, and the finger lifts at 110 ms at the final
        // point.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f, d = up ? -40 : 40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + d * 10, 0));
    }
}
