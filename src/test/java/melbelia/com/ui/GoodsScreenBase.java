package melbelia.com.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;

import static org.junit.Assert.assertEquals;

/** What the goods screens' tests share: reading list rows as goods ids, item clicks, pulls. */
abstract class GoodsScreenBase extends AppTestBase {

    /** The goods ids of the adapter's rows, by their last two digits, e.g. "23 17 06". */
    static String ids(Adapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            String id = ((AppGoodBean) adapter.getItem(i)).getGoods_id();
            s.append(i == 0 ? "" : " ").append(id.substring(id.length() - 2));
        }
        return s.toString();
    }

    /** Waits until the rows are these goods, in this order. */
    void expectRows(String what, Adapter adapter, String expected) {
        try {
            waitUntil(what, () -> expected.equals(ids(adapter)));
        } catch (AssertionError e) {
            assertEquals(what, expected, ids(adapter));
        }
    }

    /**
     * Pulls the list up (load more) or down (refresh) as a finished pull does: the view shows that it
     * is refreshing and its refresh listener hears the pull.
     */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        view.setRefreshing(false);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /** Waits until the view has left its refreshing state. */
    void expectRefreshEnded(String what, PullToRefreshBase<?> view) {
        waitUntil(what + ": the refresh ends", () -> !view.isRefreshing());
    }

    static void clickItem(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** The app's own adapter of a pull list (the list view wraps it with its loading header and footer). */
    static Adapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Switches to today's picks (bottom nav) and returns its list. */
    static PullToRefreshListView picksList(MainActivity main) {
        click(main, R.id.navigation_today_recom);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecomFragment) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError("no today's picks page");
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The intent opens the goods detail of that goods id. */
    static void assertDetailOf(String goodsId, Intent detail) {
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goodsId, ((AppGoodBean) detail.getSerializableExtra("appGoodBean")).getGoods_id());
    }
}
