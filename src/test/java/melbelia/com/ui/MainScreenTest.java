/*
 * Checks that each bottom navigation item brings its page to the front of the pager. Also checks
 * that the back key exits only on a second press within two seconds, with System.exit caught by a
 * temporary SecurityManager. A goods password copied before start must offer a search; confirming
 * it switches to the search page and shows a whole-web result, and the copied text must not be
 * logged. The login-change receivers must live and die with MainActivity. SearchFragment.goodId is
 * static, so it is reset after every test.
 */
package melbelia.com.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's pages and back key, and the clipboard goods password. */
public class MainScreenTest extends AppTestBase {

    @After
    public void forgetSearchedGoods() {
        SearchFragment.goodId = "";  // static in the app: would stick to later whole-web searches
    }

    @Test
    public void bottomNavigationShowsFourPagesAndBackTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpaper);
        // Parallel arrays: the item clicked at index i must show the page class at index i,
        // visible to the user, with that item selected.
        int[] items = {R.id.navigation_search, R.id.navigation_today_recom, R.id.navigation_mine, R.id.navigation_home};
        Class<?>[] pages = {SearchFragment.class, RecomFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            Fragment page = pageOf(main, pager.getCurrentItem());
            assertEquals(pages[i], page.getClass());
            assertTrue(page.getUserVisibleHint());
            assertEquals(items[i], ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        }

        // A first press only warns; the main screen keeps running.
        back(main);
        assertEquals("再按一次退出APP！", toast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);  // exit() times the presses with the wall clock
        // Cleared so the next assertion sees a fresh warning: after more than 2 s, the press
        // counts as a first press again.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出APP！", toast());
        assertFalse(main.isFinishing());

        // The press within 2 s finishes and calls System.exit(0): trap the exit so this JVM survives.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // This press comes well within 2 s of the previous one.
            back(main);
            fail("second back within 2 s did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later code in this JVM can exit normally again.
            System.setSecurityManager(null);
        }
        // The activity is marked finishing as well as the exit being called.
        assertTrue(main.isFinishing());
    }

    @Test
    public void clipboardGoodsPasswordOffersSearchThatRunsWholeWebSearch() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = "复制这条信息￥Kp3Xz8Qa2Lm￥，打开手机淘宝";
        // Set before startApp, so the clipboard already holds the password when the main screen
        // starts.
        cm.setPrimaryClip(ClipData.newPlainText("", copied));
        MainActivity main = startApp();
        String title = "春秋新款女士针织开衫宽松百搭外套";
        // popup() returns the latest window, which may be absent or already closed, so the wait
        // checks both.
        waitUntil("goods password popup", () -> popup() != null && popup().isShowing());
        PopupWindow offer = popup();
        assertEquals("是否搜索：" + title,
                ((TextView) offer.getContentView().findViewById(R.id.main_txt_good_desc)).getText().toString());

        // Confirming closes the offer, selects the search item and moves the pager to position 1,
        // where the search page sits.
        offer.getContentView().findViewById(R.id.main_btn_go_good_cater).performClick();
        assertFalse(offer.isShowing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpaper)).getCurrentItem());
        assertEquals(R.id.navigation_search,
                ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        PopupWindow results = popup();
        // The results come in a second popup, not in the reused offer window.
        assertTrue(results != offer && results.isShowing());
        ListView list = ((PullToRefreshListView) results.getContentView()
                .findViewById(R.id.good_search_pull_refresh_list)).getRefreshableView();
        // The pull-to-refresh list wraps its rows in a HeaderViewListAdapter, so counts and items
        // are read from the wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        waitUntil("whole-web search results", () -> rows.getWrappedAdapter().getCount() > 0);
        // Exactly one result, whose title matches the one the offer showed.
        assertEquals(1, rows.getWrappedAdapter().getCount());
        AppGoodBean found = (AppGoodBean) rows.getWrappedAdapter().getItem(0);
        assertEquals("562100000001", found.getGoods_id());
        assertEquals(title, found.getTitle());
        // Every log message recorded so far is scanned for the copied text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("clipboard text logged", String.valueOf(item.msg).contains(copied));
        }
    }

    /** The home and picks pages hear login changes only while the main screen lives. */
    @Test
    public void loginChangeListenersGoWithTheMainScreen() {
        MainActivity main = startApp();
        // Two receivers while the main screen lives; none once it is destroyed.
        assertEquals(2, loginListeners());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        assertEquals(0, loginListeners());
    }

    private static int loginListeners() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.melbelia.login.status.change")).size();
    }

    private static Fragment pageOf(MainActivity main, int position) {
        // FragmentPagerAdapter's tag for the page at that position
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpaper + ":" + position);
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Robolectric's latest popup window, which may already be dismissed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
