/*
 * Exercises the search tab: openSearch starts the app, switches tabs and keeps the
 * SearchFragment's view in page for the other steps. App search is expected to start
 * TimeKillActivity with the typed text. Whole-web search opens a popup whose pull list
 * searchWholeWeb returns, and that list is checked per platform tab, paged by pulling, and made to
 * fail by stopping the test server. Row, paging and refresh helpers, and the server, come from
 * GoodsScreenBase.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import melbelia.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search page (bottom nav 搜索), its tags, in-app and whole-web search. */
public class SearchPageTest extends GoodsScreenBase {

    /**
     * Root view of the SearchFragment. Set by openSearch and read by every later step, so it must
     * be called first.
     */
    private View page;

    /** A fresh process: no goods id left from a clipboard search (the field is static). */
    @Before
    public void freshSearch() {
        SearchFragment.goodId = "";
    }

    private void openSearch() {
        MainActivity main = startApp();
        click(main, R.id.navigation_search);
        // Scans every attached fragment. If none is a SearchFragment, page keeps its earlier
        // value.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                page = f.getView();
            }
        }
    }

    /** Runs a whole-web search for the text and returns the result window's list. */
    private PullToRefreshListView searchWholeWeb(String text) {
        ((TabLayout) page.findViewById(R.id.search_top_tab)).getTabAt(1).select();
        ((EditText) page.findViewById(R.id.search_edit_text_content)).setText(text);
        // Tab 1 is selected before the commit so the query goes to whole-web search. The results
        // popup is taken as the latest one the app showed.
        page.findViewById(R.id.search_btn_commit).performClick();
        PopupWindow results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(results.isShowing());
        return (PullToRefreshListView) results.getContentView().findViewById(R.id.good_search_pull_refresh_list);
    }

    @Test
    public void tagFillsTheBoxAppSearchOpensTheListWholeWebShowsResultsPerPlatform() {
        openSearch();
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.search_tag_flow);
        // The tags load asynchronously; the test waits for all eight before tapping the third,
        // whose text must land in the box.
        waitUntil("search tags", () -> tags.getChildCount() == 8);
        tags.getChildAt(2).performClick();
        assertEquals("蓝牙耳机", ((EditText) page.findViewById(R.id.search_edit_text_content)).getText().toString());
        page.findViewById(R.id.search_btn_commit).performClick();
        Intent kill = nextStarted();
        assertEquals(TimeKillActivity.class.getName(), kill.getComponent().getClassName());
        assertEquals("蓝牙耳机", kill.getStringExtra("search_content"));

        ListView list = searchWholeWeb("蓝牙耳机").getRefreshableView();
        expectRows("Taobao results", rows(list), "05");
        View window = list.getRootView();
        ((TabLayout) window.findViewById(R.id.search_top_platform_tab)).getTabAt(1).select();
        expectRows("Pinduoduo results", rows(list), "17");

        clickItem(list, 1); // header row first
        Intent detail = nextStarted();
        assertDetailOf("883100000017", detail);
        // The Pinduoduo platform tab is index 1, and the detail it opens carries search type 2.
        assertEquals(2, detail.getIntExtra("cur_search_type", 0));
    }

    @Test
    public void emptyAppSearchToastsAndWholeWebLoadsMoreUntilNoResults() throws Exception {
        openSearch();
        // With nothing typed and app search still selected, the commit only toasts and starts
        // nothing.
        page.findViewById(R.id.search_btn_commit).performClick();
        waitForToast("请输入需要搜索的内容！");

        // An empty whole-web query lists all Taobao goods. The first page has 10, one load-more
        // brings the total to 16, and a third pull finds nothing, toasts and leaves the count at
        // 16.
        PullToRefreshListView results = searchWholeWeb("");
        ListView list = results.getRefreshableView();
        expectRows("all Taobao goods, first page", rows(list), "01 02 03 04 05 06 07 08 09 10");
        pull(results, true);
        waitUntil("second page", () -> rows(list).getCount() == 16);
        pull(results, true);
        waitForToast("没有商品结果！");
        assertEquals(16, rows(list).getCount());

        // With the server stopped the next load-more fails; it must toast the network message and
        // still end the refresh.
        server.stop();
        pull(results, true);
        waitForToast("请检查您的网络！");
        expectRefreshEnded("load more with the server down", results);
    }
}
