/*
 * Exercises the home page inside MainActivity against the shop server. startHome finds the home
 * fragment by its pager tag and keeps its view in the home field, which every test and helper then
 * searches. Tests click banners, grid cells, list rows, menus, the search box and the filter
 * drawer. They check the intents the app asks to start, the toasts it shows and the adapter
 * contents. Adapter items are read as AppGoodBean, and selections in the filter drawer as
 * FilterBean items.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.FilterBean;
import melbelia.com.bean.FilterItemBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's banners, recommended grid, goods list, menus, search box and filter drawer. */
public class HomeScreenTest extends AppTestBase {

    /**
     * Root view of the home page, set by startHome; any helper that uses it needs startHome first.
     */
    private View home;

    private MainActivity startHome() {
        MainActivity main = startApp();
        // The tag joins the pager's view id with page index 0, the form a fragment pager uses to
        // name its pages.
        home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpaper + ":0").getView();
        return main;
    }

    @Test
    public void bannersOpenTheAdvertisedGoods() {
        startHome();
        RollPagerView top = (RollPagerView) home.findViewById(R.id.roll_view_pager);
        // The top banner holds four slides once its data is in; slide 0 opens goods 1.
        waitUntil("top banner", () -> top.getViewPager().getAdapter() != null
                && top.getViewPager().getAdapter().getCount() == 4);
        slide(top, 0).performClick();
        assertDetailOf("562100000001", nextStarted());

        View middle = home.findViewById(R.id.home_middle_banner);
        // The middle banner only gets a click listener after its data arrives, so the wait watches
        // for that.
        waitUntil("middle banner", middle::hasOnClickListeners);
        middle.performClick();
        assertDetailOf("562100000005", nextStarted());
    }

    @Test
    public void topBannerOpensOnlyNumericGoodsIdsOfUrlType2() {
        startHome();
        RollPagerView top = (RollPagerView) home.findViewById(R.id.roll_view_pager);
        waitUntil("top banner", () -> top.getViewPager().getAdapter() != null
                && top.getViewPager().getAdapter().getCount() == 4);
        // Slide 2 has url_type 2 with a non-numeric url, so it toasts and starts nothing; slide 3
        // has url_type 1, which does neither, shown by clearing toasts before its click.
        slide(top, 2).performClick();  // url_type 2, url "spring-sale"
        assertEquals("非法的商品ID!", toast());
        assertNull(nextStarted());
        View typeOne = slide(top, 3);  // url_type 1 with a numeric url
        ShadowToast.reset();
        typeOne.performClick();
        assertNull(nextStarted());
        assertNull(toast());
    }

    @Test
    public void recommendedGridShowsNav2GoodsAndChangeFetchesAnotherPage() {
        startHome();
        GridView grid = (GridView) home.findViewById(R.id.home_list_recom_goods);
        // The grid's first batch is six goods.
        waitUntil("recommended goods", () -> grid.getAdapter().getCount() == 6);
        List<String> first = titles(grid.getAdapter());
        assertEquals(Arrays.asList("针织开衫", "碎花连衣裙", "每日坚果", "蓝牙耳机", "快充充电宝", "哑光口红"), first);
        // Child views only exist after layout, so the looper runs briefly before the first cell's
        // title is read.
        idleUi();
        assertEquals("针织开衫", ((TextView) grid.getChildAt(0).findViewById(R.id.home_good_txt_title)).getText().toString());

        // A one-element array lets the anonymous observer count changes, since it can't assign to
        // a local variable.
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        List<String> shown = first;
        // The change button fetches one of three pages at random, so it is pressed up to 40 times
        // until a different batch shows; each press waits for the adapter to signal a change past
        // the count taken before it.
        for (int i = 0; i < 40 && shown.equals(first); i++) {  // a random page of the three: page 1 again is likely
            int before = changes[0];
            home.findViewById(R.id.home_linear_btn_change_recom).performClick();
            waitUntil("another recommended batch", () -> changes[0] > before);
            shown = titles(grid.getAdapter());
        }
        // If all 40 presses brought back the first batch, shown is still that batch and this check
        // fails on its first title.
        for (String t : shown) {  // pages don't overlap
            assertTrue(t, !first.contains(t));
        }
    }

    @Test
    public void loginChangeFetchesTheRecommendedGridAgain() {
        startHome();
        GridView grid = (GridView) home.findViewById(R.id.home_list_recom_goods);
        waitUntil("recommended goods", () -> grid.getAdapter().getCount() == 6);
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        // Logging in while home is showing must make the grid fetch again, which the observer
        // counts.
        login();
        waitUntil("recommended goods after login", () -> changes[0] > 0);
        assertTrue(grid.getAdapter().getCount() > 0);
    }

    @Test
    public void goodsListLoadsNextPageAtBottomAndRowOpensDetail() {
        startHome();
        ListView list = (ListView) home.findViewById(R.id.home_good_goods_list);
        // The home list loads five goods per page.
        waitUntil("goods list page 1", () -> goods(list).size() == 5);
        // Scrolling the outer scroll view to its end and then sending a move loads the next page,
        // which starts at goods 6.
        scrollToBottomAndMove();
        waitUntil("goods list page 2", () -> goods(list).size() == 10);
        assertEquals("562100000006", goods(list).get(5).getGoods_id());

        idleUi();
        // Rows have no header, so position 6 is the seventh row, goods 7.
        list.performItemClick(list.getChildAt(6), 6, 6);
        assertDetailOf("562100000007", nextStarted());
    }

    @Test
    public void goodsListPagesAppendOnceAndHideTheFooter() {
        startHome();
        ListView list = (ListView) home.findViewById(R.id.home_good_goods_list);
        // This is the wrapped adapter, whose last item is the loading footer; its view is fetched
        // once and its visibility followed as pages load.
        Adapter rows = list.getAdapter();
        View footer = rows.getView(rows.getCount() - 1, null, list);
        waitUntil("goods list page 1", () -> goods(list).size() == 5);
        assertEquals(View.GONE, footer.getVisibility());
        // A move while the scroll view is at the top must not load anything, so the footer stays
        // hidden.
        move();  // at the top: no load
        assertEquals(View.GONE, footer.getVisibility());

        scrollToBottomAndMove();
        // The footer shows while page 2 loads, and the extra move comes during that load; the
        // check of 15 ids in order, with no repeats, shows that no second request was appended.
        assertEquals(View.VISIBLE, footer.getVisibility());
        move();  // again while page 2 is on its way: no second request
        waitUntil("goods list page 2", () -> goods(list).size() >= 10);
        assertEquals(View.GONE, footer.getVisibility());
        scrollToBottomAndMove();
        waitUntil("goods list page 3", () -> goods(list).size() >= 15);
        List<String> ids = ids(goods(list));
        // Ids must run from 562100000001 to 562100000015; for example i = 4 formats as 05.
        for (int i = 0; i < 15; i++) {
            assertEquals(String.format("5621000000%02d", i + 1), ids.get(i));
        }
        assertEquals(15, ids.size());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void menuGridAndAreaShortcutsOpenTheirScreens() {
        startHome();
        GridView menus = (GridView) home.findViewById(R.id.homeMenusGridView);
        idleUi();
        // Menu i matches screens[i]: item 0 opens nav page 5, a null entry means that menu only
        // toasts, and the others open the named activity.
        Class<?>[] screens = {TimeKillActivity.class, SignActivity.class, null, AppShareActivity.class, PointShopActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menus.performItemClick(menus.getChildAt(i), i, i);
            Intent started = nextStarted();
            if (i == 0) {
                assertNavPage("5", started);
            } else if (screens[i] == null) {
                assertNull(started);
                assertEquals("暂未开放，敬请期待...", toast());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
        // The four area shortcuts open nav pages 1 to 4, in the order listed.
        int[] areas = {R.id.home_linear_area01, R.id.home_linear_area02, R.id.home_linear_area03, R.id.home_linear_area04};
        for (int i = 0; i < areas.length; i++) {
            home.findViewById(areas[i]).performClick();
            assertNavPage("" + (i + 1), nextStarted());
        }
    }

    @Test
    public void searchBoxOpensSearchResultsAndGoSearchSwitchesPage() {
        MainActivity main = startHome();
        EditText box = (EditText) home.findViewById(R.id.search_edit_text_content);
        // An empty box only toasts.
        home.findViewById(R.id.search_btn_commit).performClick();
        assertEquals("请输入需要搜索的内容！", toast());
        assertNull(nextStarted());

        box.setText("耳机");
        home.findViewById(R.id.search_btn_commit).performClick();
        assertSearch("耳机", nextStarted());
        // The keyboard's search action must behave like the button, sending the box text as
        // search_content.
        box.requestFocus();
        shadowOf(main).setCurrentFocus(box);  // ShadowActivity answers getCurrentFocus() from its own field
        box.setText("口红");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearch("口红", nextStarted());

        // The go-search button moves the main pager to page 1 and selects the search entry in the
        // bottom bar.
        home.findViewById(R.id.home_btn_go_search).performClick();
        idleUi();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpaper)).getCurrentItem());
        assertEquals(R.id.navigation_search,
                ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterDrawerOpensGoodCaterWithChosenFilters() {
        startHome();
        GridView cates = (GridView) home.findViewById(R.id.grid_view_filter_cater);
        GridView types = (GridView) home.findViewById(R.id.grid_view_filter_tag);
        GridView orders = (GridView) home.findViewById(R.id.grid_view_filter_sort);
        // The three drawer grids only get adapters after the filter data arrives.
        waitUntil("filter drawer", () -> cates.getAdapter() != null && types.getAdapter() != null && orders.getAdapter() != null);
        idleUi();
        // Picks category 3, type 2 and order 3; the commit carries the whole filter list, with
        // those three items marked.
        cates.performItemClick(cates.getChildAt(3), 3, 3);     // 数码
        types.performItemClick(types.getChildAt(2), 2, 2);     // 天猫
        orders.performItemClick(orders.getChildAt(3), 3, 3);   // 价格从高到低
        home.findViewById(R.id.cater_btn_commit_filter).performClick();
        GoodCaterActivity cater = follow();
        List<FilterBean> filters = (List<FilterBean>) cater.getIntent().getSerializableExtra("filterBeanList");
        assertEquals(Arrays.asList("数码", "天猫", "价格从高到低"), selected(filters));
        assertEquals("数码", ((TextView) cater.findViewById(R.id.good_cater_cur_title)).getText().toString());
        ListView list = ((PullToRefreshListView) cater.findViewById(R.id.good_cater_pull_refresh_list)).getRefreshableView();
        // The chosen filters leave two goods, sorted by price from high to low: 15 and then 5.
        waitUntil("filtered goods", () -> goods(list).size() > 0);
        assertEquals(Arrays.asList("562100000015", "562100000005"), ids(goods(list)));

        // Reset clears every mark, so the next commit sends a list with nothing selected.
        home.findViewById(R.id.cater_btn_reset_filter).performClick();
        home.findViewById(R.id.cater_btn_commit_filter).performClick();
        assertEquals(0, selected((List<FilterBean>) nextStarted().getSerializableExtra("filterBeanList")).size());
    }

    // ---- helpers ----

    private void idleUi() {
        // Runs the looper for 20 ms so posted layout work is done and child views exist before
        // they are read.
        idle(20);
    }

    /**
     * Jumps to the slide without animation, then returns the child whose left edge equals the
     * pager's scroll offset, which is the one on screen.
     */
    private View slide(RollPagerView roll, int position) {
        ViewPager pager = roll.getViewPager();
        pager.setCurrentItem(position, false);
        idleUi();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no slide " + position + " shown");
    }

    private void scrollToBottomAndMove() {
        ScrollView scroll = (ScrollView) home.findViewById(R.id.home_scrollview);
        idleUi();
        // ScrollView clamps the offset, so scrolling by the full content height lands on the
        // bottom edge.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        move();
    }

    private void move() {
        long now = SystemClock.uptimeMillis();
        // Sends one ACTION_MOVE at (100, 100) to the scroll view; paging reacts to the move, not
        // to scrollTo alone.
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0);
        home.findViewById(R.id.home_scrollview).dispatchTouchEvent(e);
        e.recycle();
    }

    private static List<AppGoodBean> goods(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // Unwraps the header/footer wrapper so only the app's goods rows are read, without the
        // footer.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<AppGoodBean> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((AppGoodBean) a.getItem(i));
        }
        return out;
    }

    private static List<String> titles(Adapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((AppGoodBean) a.getItem(i)).getD_title());
        }
        return out;
    }

    private static List<String> ids(List<AppGoodBean> goods) {
        List<String> out = new ArrayList<>();
        for (AppGoodBean g : goods) {
            out.add(g.getGoods_id());
        }
        return out;
    }

    /**
     * Collects the names of the selected items across all filter groups, group by group and in
     * item order.
     */
    private static List<String> selected(List<FilterBean> filters) {
        List<String> out = new ArrayList<>();
        for (FilterBean f : filters) {
            for (FilterItemBean item : f.getItems()) {
                if (item.getSelected()) {
                    out.add(item.getName());
                }
            }
        }
        return out;
    }

    private static void assertDetailOf(String goodsId, Intent started) {
        assertEquals(GoodDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(goodsId, ((AppGoodBean) started.getSerializableExtra("appGoodBean")).getGoods_id());
    }

    /**
     * Nav pages and searches both open TimeKillActivity; the extras nav_str and search_content
     * tell them apart.
     */
    private static void assertNavPage(String nav, Intent started) {
        assertEquals(TimeKillActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(nav, started.getStringExtra("nav_str"));
    }

    private static void assertSearch(String text, Intent started) {
        assertEquals(TimeKillActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(text, started.getStringExtra("search_content"));
    }
}
