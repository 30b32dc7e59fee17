/*
 * Opens TimeKillActivity from the home screen, either by tapping a shortcut view or a menu grid
 * item, and waits until the category tab strip has tabs. page takes the fragment at the
 * ViewPager's current index from its FragmentPagerAdapter and returns its pull list; expectPage
 * compares that list's rows with goods codes. The tests cover category tabs, platform tabs, sort
 * tabs that toggle on reselect, in-page search, load-more, and searches that are empty, find
 * nothing or hit a stopped server.
 */
package melbelia.com.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import melbelia.com.R;

import static org.junit.Assert.assertEquals;

/** TimeKillActivity from the home shortcuts; its sort codes, paging and empty results. */
public class TimeKillTest extends GoodsScreenBase {

    /** From the app's start, a home shortcut (the view with that id, or the menu item at that position). */
    private TimeKillActivity open(int shortcut, int menuItem) {
        MainActivity main = startApp();
        // A negative menuItem selects the shortcut path. open(R.id.home_linear_area01, -1) clicks
        // that view, while open(0, 0) taps grid item 0 and ignores the first argument.
        if (menuItem >= 0) {
            clickItem((AdapterView<?>) main.findViewById(R.id.homeMenusGridView), menuItem);
        } else {
            click(main, shortcut);
        }
        TimeKillActivity kill = follow();
        waitUntil("category pages", () -> strip(kill).getChildCount() > 0);
        return kill;
    }

    private static ViewGroup strip(TimeKillActivity kill) {
        // Child 0 of the TabLayout holds the tab views, so its child count equals the number of
        // tabs.
        return (ViewGroup) ((ViewGroup) kill.findViewById(R.id.tablayout)).getChildAt(0);
    }

    /** The current category page's pull list. */
    private static PullToRefreshListView page(TimeKillActivity kill) {
        ViewPager pager = (ViewPager) kill.findViewById(R.id.view_pager);
        // Reads the category page under the pager's current index from its adapter.
        RecomContentFragment f = (RecomContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
    }

    private void expectPage(String what, TimeKillActivity kill, String expected) {
        expectRows(what, rows(page(kill).getRefreshableView()), expected);
    }

    @Test
    public void rankingShowsCategoryPagesWithSortPlatformAndSearch() {
        TimeKillActivity kill = open(0, 0); // 疯抢排行
        assertEquals(7, strip(kill).getChildCount());
        assertEquals("精选", ((TextView) strip(kill).getChildAt(0)).getText().toString());
        expectPage("ranking, best sellers first", kill, "09 04 08 03 06 05 11 07 16 01");

        strip(kill).getChildAt(1).performClick(); // 女装
        expectPage("women's wear", kill, "01 13 02");
        TabLayout platforms = (TabLayout) kill.findViewById(R.id.good_cater_top_tab);
        platforms.getTabAt(1).select();
        expectPage("Pinduoduo women's wear", kill, "20");
        platforms.getTabAt(0).select();
        expectPage("Taobao women's wear", kill, "01 13 02");
        ((TabLayout) kill.findViewById(R.id.good_cater_filter_tabs)).getTabAt(1).select();
        // The first tap on sort tab 1 sorts by sales ascending here, reversing 01 13 02 into 02 13
        // 01.
        expectPage("by sales, ascending", kill, "02 13 01");

        type(kill, R.id.search_edit_text_content, "显瘦");
        click(kill, R.id.search_btn_commit);
        // The in-page search keeps the current category, platform and sort, so only 02 and 13
        // remain, still in ascending order.
        expectPage("search in the page", kill, "02 13");
    }

    @Test
    public void sortTabsSendCodesOneToSixTogglingOnReselect() {
        TimeKillActivity kill = open(R.id.home_linear_area01, -1);
        expectPage("comprehensive (0)", kill, "01 03 04 08 09 16");
        TabLayout sorts = (TabLayout) kill.findViewById(R.id.good_cater_filter_tabs);
        // Each row holds a tab index, a label naming the expected sort code, and the expected
        // order. Tabs 1, 2 and 3 go ascending on the first tap and descending on the second, and
        // tab 0 returns to the comprehensive order. Only the order is asserted; the code in the
        // label is not checked.
        String[][] taps = {
                {"1", "sales ascending (2)", "01 16 03 08 04 09"}, {"1", "sales descending (1)", "09 04 08 03 16 01"},
                {"2", "price ascending (4)", "04 16 08 09 03 01"}, {"2", "price descending (3)", "01 03 09 08 16 04"},
                {"3", "commission ascending (6)", "04 09 16 08 03 01"}, {"3", "commission descending (5)", "01 03 08 16 09 04"},
                {"0", "comprehensive again (0)", "01 03 04 08 09 16"}};
        for (String[] tap : taps) {
            sorts.getTabAt(Integer.parseInt(tap[0])).select();
            expectPage(tap[1], kill, tap[2]);
        }
    }

    @Test
    public void loadMoreAndSearchesWithoutResults() throws Exception {
        TimeKillActivity kill = open(0, 0);
        expectPage("first page", kill, "09 04 08 03 06 05 11 07 16 01");
        pull(page(kill), true);
        // One load-more adds six goods to the first ten.
        waitUntil("second page", () -> rows(page(kill).getRefreshableView()).getCount() == 16);

        type(kill, R.id.search_edit_text_content, "不存在的商品");
        click(kill, R.id.search_btn_commit);
        waitForToast("没有商品结果！");

        // The empty query is submitted through the keyboard's search action rather than the
        // button.
        type(kill, R.id.search_edit_text_content, "");
        ((EditText) kill.findViewById(R.id.search_edit_text_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入需要搜索的内容！");

        server.stop();
        pull(page(kill), true);
        waitForToast("请检查您的网络！");
        expectRefreshEnded("load more with the server down", page(kill));
    }
}
