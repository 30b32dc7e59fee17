/*
 * Checks the category goods screen against the shop server. Each test starts the app and commits
 * the home filter drawer to open the screen. It then compares the listed goods by the last two
 * digits of their ids, waiting until they match. The tests cover the list/grid switch and the
 * screen's own filter drawer. They also cover the sort tabs and order popup, paging through the
 * pull list, and a fetch that fails.
 */
package melbelia.com.ui;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import melbelia.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GoodCaterActivity, reached from the home filter drawer; its sort codes and paging. */
public class GoodCaterTest extends GoodsScreenBase {

    /** From the app's start: the home drawer with the given category item picked (-1: none), committed. */
    private GoodCaterActivity openCater(int category) {
        MainActivity main = startApp();
        AdapterView<?> cater = (AdapterView<?>) main.findViewById(R.id.grid_view_filter_cater);
        // The drawer's categories arrive from the server, so the pick waits until its adapter has
        // items; a negative category skips the pick and commits with none chosen.
        waitUntil("home filters", () -> cater.getAdapter() != null && cater.getAdapter().getCount() > 0);
        if (category >= 0) {
            clickItem(cater, category);
        }
        click(main, R.id.cater_btn_commit_filter);
        // Committing asks for the category screen; follow builds it from that intent.
        return follow();
    }

    private static ListView list(GoodCaterActivity a) {
        // Rows live in the inner refreshable ListView, not in the pull wrapper around it.
        return ((PullToRefreshListView) a.findViewById(R.id.good_cater_pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void drawerCommitOpensFilteredGoodsWithGridSwitchDrawerAndDetail() {
        GoodCaterActivity cater = openCater(3); // 数码
        assertEquals("数码", ((TextView) cater.findViewById(R.id.good_cater_cur_title)).getText().toString());
        ListView list = list(cater);
        // Category 3 leaves the goods ending 05, 06, 15, 17 and 23, in that order.
        expectRows("digital goods", rows(list), "05 06 15 17 23");

        PullToRefreshGridView grid = (PullToRefreshGridView) cater.findViewById(R.id.good_cater_pull_refresh_grid);
        // The switch button shows the grid and hides the list; a second press brings the list
        // back.
        click(cater, R.id.good_cater_btn_change_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The cell comes straight from the grid adapter, so its fields are read without a layout
        // pass; the first cell shows its commission, 14.90.
        View cell = grid.getRefreshableView().getAdapter().getView(0, null, grid.getRefreshableView());
        assertEquals("commission shown", View.VISIBLE, cell.findViewById(R.id.good_cater_linear_commission).getVisibility());
        assertEquals("14.90", ((TextView) cell.findViewById(R.id.item_good_commission_prcie)).getText().toString());
        assertEquals(View.GONE, cater.findViewById(R.id.good_cater_pull_refresh_list).getVisibility());
        click(cater, R.id.good_cater_btn_change_view);
        assertEquals(View.GONE, grid.getVisibility());

        // Tag 3 narrows the digital goods to 17 and 23; reset then clears the category as well,
        // giving the unfiltered first page of ten.
        clickItem((AdapterView<?>) cater.findViewById(R.id.grid_view_filter_tag), 3); // 拼多多
        click(cater, R.id.cater_btn_commit_filter);
        expectRows("digital Pinduoduo goods", rows(list), "17 23");
        click(cater, R.id.cater_btn_reset_filter);
        expectRows("all goods, first page", rows(list), "01 02 03 04 05 06 07 08 09 10");

        // The pull list's loading header holds position 0, so position 2 is the second goods row,
        // goods 02.
        clickItem(list, 2); // header row first
        assertDetailOf("562100000002", nextStarted());
    }

    @Test
    public void sortTabsAndOrderPopupSendTheirCodes() {
        GoodCaterActivity cater = openCater(2); // 美食
        Adapter rows = rows(list(cater));
        expectRows("comprehensive", rows, "03 04 14 18 24");
        TabLayout tabs = (TabLayout) cater.findViewById(R.id.good_cater_filter_tabs);

        // A tab picked again flips its direction: tab 1 sends code 3 and then 2, tab 2 sends 4 and
        // then 1, so price ascending, for example, puts 04 first and 03 last.
        tabs.getTabAt(1).select();
        expectRows("price ascending (3)", rows, "04 18 24 14 03");
        tabs.getTabAt(1).select();
        expectRows("price descending (2)", rows, "03 14 24 18 04");
        tabs.getTabAt(2).select();
        expectRows("sales ascending (4)", rows, "14 03 24 04 18");
        tabs.getTabAt(2).select();
        expectRows("sales descending (1)", rows, "18 04 24 03 14");

        // Tab 0 opens a popup instead of sorting; it offers five orders, and picking item 4 closes
        // it and gives the same rows as price ascending from tab 1.
        tabs.getTabAt(0).select();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> orders = (AdapterView<?>) popup.getContentView().findViewById(R.id.good_cater_filter_item_list);
        assertEquals(5, orders.getAdapter().getCount());
        clickItem(orders, 4); // 价格从低到高
        assertFalse(popup.isShowing());
        expectRows("price ascending from the popup", rows, "04 18 24 14 03");
    }

    @Test
    public void pagingLoadsTenMoreUpToTheLastAndRefreshStartsOver() throws Exception {
        // With no category picked, the list pages through all 24 goods, ten at a time: 10, then
        // 20, then the last 4.
        GoodCaterActivity cater = openCater(-1);
        PullToRefreshListView view = (PullToRefreshListView) cater.findViewById(R.id.good_cater_pull_refresh_list);
        Adapter rows = rows(view.getRefreshableView());
        waitUntil("first page", () -> rows.getCount() == 10);
        // pull reaches the refresh listener directly: up appends the next page, and down reloads
        // page one, which drops the count back to 10.
        pull(view, true);
        waitUntil("second page", () -> rows.getCount() == 20);
        pull(view, true);
        waitUntil("last page", () -> rows.getCount() == 24);
        pull(view, false);
        waitUntil("refreshed first page", () -> rows.getCount() == 10);

        // a reset whose fetch fails ends the refresh of both views
        server.stop();
        // Waiting for the failure toast first makes sure the failed reply was handled before both
        // refresh states are checked.
        click(cater, R.id.cater_btn_reset_filter);
        waitForToast("Post Parameter 失败");
        expectRefreshEnded("list", view);
        expectRefreshEnded("grid", (PullToRefreshGridView) cater.findViewById(R.id.good_cater_pull_refresh_grid));
    }
}
