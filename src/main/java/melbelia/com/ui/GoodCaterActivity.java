/*
 * Shows a paged list of goods for a category, fetched from the server with category, type and sort
 * values, in a list view or a grid view that share one backing list. Filter groups arrive in the
 * launching intent. The drawer grids and a drop-down popup mark items as selected,
 * getHasSelectFilter copies the selected ids into caterId, typeId and sortId, and doRrefresh
 * reloads from page 1. The sort tabs write sortId directly. Each fetch answers on an OkHttp
 * callback thread and passes its result to a main-thread Handler, which replaces or appends items,
 * advances cur_page and ends both refresh indicators.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.CaterFilterItemAdapter;
import melbelia.com.adapter.CaterGoodListAdapter;
import melbelia.com.adapter.DayRecomGoodAdapter;
import melbelia.com.adapter.DrawFilterItemAdapter;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.bean.FilterBean;
import melbelia.com.bean.FilterItemBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles the back and view-switch buttons through onClick; the other controls use anonymous
 * listeners set up in initView and initFilterTab.
 */
public class GoodCaterActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout goodCaterTabs;
    private TextView txtTitle;
    private RelativeLayout drawLayoutContent;

    /*
    筛选相关数据
     */
    private List<FilterBean> filterBeanList = new LinkedList<>();


    /**
     * List inside the sort popup, filled from the items of the third filter group.
     */
    private ListView filterItemList;

    /**
     * Built once in initPopupWindow, then opened and closed by showPopupWindow.
     */
    private PopupWindow filterPopUlWindow;

    /**
     * Drawer adapters for the category, type and order groups; initFilterData creates each one
     * only if a group with the matching param string is present.
     */
    private DrawFilterItemAdapter drawFilterItemAdapterCate;
    private DrawFilterItemAdapter drawFilterItemAdapterType;
    private DrawFilterItemAdapter drawFilterItemAdapterOrder;
    private CaterFilterItemAdapter caterFilterItemAdapter;

    private DrawerLayout goodCaterDrawLayout;

    /**
     * The list and the grid both wrap goodBeanList, so switching between them needs no new fetch;
     * one of the two is visible at a time.
     */
    private PullToRefreshListView goodCaterListView;
    private DayRecomGoodAdapter dayRecomGoodAdapter;
    private PullToRefreshGridView goodCaterGridView;
    private CaterGoodListAdapter goodCaterGridAdapter;
    /**
     * Goods parsed from the latest response on the network thread and handed to the handler as
     * msg.obj.
     */
    private List<AppGoodBean> jsonGoodList;

    /**
     * Backing list for both adapters; it is changed only in handleMessage, on the main thread.
     */
    private List<AppGoodBean> goodBeanList = new LinkedList<>();
    /**
     * Values sent as cate_id, type and order; clearSelectFilter sets all three to 0.
     */
    private int caterId;
    private int typeId;
    private int sortId;
    /**
     * Next page to request, counted from 1. Full reloads set it to 1, and it advances only after a
     * page arrives: once page 1 has loaded it is 2, so a pull-up asks for page 2.
     */
    private int cur_page = 1;
    /**
     * Last page number the server reported with the most recent non-empty result.
     */
    private int last_page;

    /**
     * Message codes: UPDATE_GOOD_LIST carries a page of goods, REFRESH_COMPLETE only stops the
     * refresh indicators.
     */
    private static final int UPDATE_GOOD_LIST = 2;
    private static final int REFRESH_COMPLETE = 3;

    private ImageView btnDrawLayoutContent;

    /**
     * Direction the price and sales tabs last applied. Both start false, so the first tap on
     * either tab flips it to ascending.
     */
    private Boolean isPriceAsc = false;
    private Boolean isSalesAsc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_cater);
        // Replaces the empty list with the groups passed by the caller, and initView reads it
        // throughout. Group position matters elsewhere: 0 is treated as category, 1 as type and 2
        // as order.
        filterBeanList = (List<FilterBean>) getIntent().getSerializableExtra("filterBeanList");
        initView();
    }

    private void initView() {
        txtTitle = (TextView) findViewById(R.id.good_cater_cur_title);
        goodCaterListView = (PullToRefreshListView) findViewById(R.id.good_cater_pull_refresh_list);
        // The adapter gets the shared goodBeanList itself, so notifyDataSetChanged after the
        // handler edits it is enough to redraw.
        dayRecomGoodAdapter = new DayRecomGoodAdapter(this, goodBeanList);
        goodCaterListView.setAdapter(dayRecomGoodAdapter);
        goodCaterListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the handler clear the old items before adding the new
                // ones.
                cur_page = 1;
                getGoodListByCateId();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // cur_page already points past the last loaded page, so a pull-up fetches the next
                // one and the handler appends it.
                getGoodListByCateId();
            }
        });
        goodCaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the AppGoodBean the row view holds as a tag under key_tag, not the position
                // argument.
                AppGoodBean appGoodBean = (AppGoodBean) view.getTag(R.string.key_tag);
                goGoodDetail(appGoodBean);
            }
        });

        // The grid is wired the same way as the list: the same refresh rules, the same tag lookup
        // on click.
        goodCaterGridView = (PullToRefreshGridView) findViewById(R.id.good_cater_pull_refresh_grid);
        goodCaterGridAdapter = new CaterGoodListAdapter(this, goodBeanList);
        goodCaterGridView.setAdapter(goodCaterGridAdapter);
        goodCaterGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                cur_page = 1;
                getGoodListByCateId();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getGoodListByCateId();
            }
        });
        goodCaterGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppGoodBean appGoodBean = (AppGoodBean) view.getTag(R.string.key_tag);
                goGoodDetail(appGoodBean);
            }
        });

        goodCaterDrawLayout = (DrawerLayout) findViewById(R.id.good_cater_drawlayout);
        drawLayoutContent = (RelativeLayout) findViewById(R.id.good_cater_drawer_content);



        // Back and view-switch clicks are dispatched by the switch in onClick.
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.good_cater_btn_change_view).setOnClickListener(this);
        // Apply: the selections are copied into the ids before the reload, so the request uses
        // them.
        findViewById(R.id.cater_btn_commit_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHasSelectFilter(); // 重置筛选值
                doRrefresh(); // 重置数据
                goodCaterDrawLayout.closeDrawer(drawLayoutContent);// 关闭筛选框

            }
        });
        // Reset: zeroes the three ids and clears every selection, then reloads with 0 sent for
        // cate_id, type and order. The title text is left unchanged.
        findViewById(R.id.cater_btn_reset_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectFilter();
                doRrefresh();
                goodCaterDrawLayout.closeDrawer(drawLayoutContent);
            }
        });

        // The list is the starting view; the view-switch button swaps the two.
        goodCaterGridView.setVisibility(View.GONE);

        // Order matters: the drawer adapters are created before getHasSelectFilter sets the title
        // and ids, and those ids must be set before the first fetch in getGoodListByCateId.
        initFilterTab();
        initFilterData();
        getHasSelectFilter();
        initPopupWindow();
        getGoodListByCateId();

    }

    /**
     * Requests page cur_page with the current filter ids and reports back only through the
     * handler, so callers must not expect goodBeanList to change when this returns.
     */
    private void getGoodListByCateId() {
        // A TreeMap keeps the parameters in alphabetical key order when HttpUtils iterates them.
        Map<String, String> params = new TreeMap<>();
        // Pages hold 10 items; nav is always sent as 0.
        params.put("size", "10");
        params.put("nav", "0");
        params.put("page", ""+cur_page);
        params.put("cate_id", ""+ caterId);
        params.put("order", ""+ sortId);
        params.put("type", ""+typeId);
        params.put("user_id", ""+ MelbeliaUtils.getUserId(this));
        Call call = HttpUtils.getOkRequest(params, "http://shop.example/api/quan/index");
        // enqueue runs these callbacks on an OkHttp worker thread, so the views and goodBeanList
        // are updated through the handler rather than here.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(GoodCaterActivity.this, "Post Parameter 失败");
                // On failure cur_page is unchanged, so the next pull-up asks for the same page
                // again.
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Compares the status code's text form with "200", which is the same as checking
                // for HTTP 200.
                if (String.valueOf(response.code()).equals("200")) {
                    // The body can be read as a string once, so the same text is used for the
                    // format check and the parse.
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    // Text that fails PersonalUtil.isGoodJson is not parsed at all; only the
                    // refresh indicators are stopped.
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(GoodCaterActivity.this, "错误的JSON格式！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    }else {
                        BaseBean baseBean = gson.fromJson(responseStr, BaseBean.class);
                        // A total of 0 shows a toast and only ends the refresh. The current list
                        // keeps its items and cur_page is not advanced.
                        if (baseBean.getData().getTotal() > 0) {
                            last_page = baseBean.getData().getLast_page();
                            // Writes the inner data back to JSON and parses it with a TypeToken,
                            // so the result is a List<AppGoodBean> whatever type Gson first gave
                            // the inner data.
                            String json = gson.toJson(baseBean.getData().getData());
                            jsonGoodList = gson.fromJson(json, new TypeToken<List<AppGoodBean>>(){}.getType());
                            // obtainMessage reuses a pooled Message that is already bound to this
                            // handler.
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            msg.obj = jsonGoodList;
                            handler.sendMessage(msg);
                        }else {
                            ToastUtil.showToast(GoodCaterActivity.this, "没有筛选商品！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                        }
                    }
                } else {
                    // A non-200 response is closed without reading its body.
                    response.close();
                    ToastUtil.showToast(GoodCaterActivity.this, "连接服务器失败，请稍后再试！");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }
            }
        });
    }

    /**
     * Builds three tabs (overall sort, price after coupon, sales) from tab_icon views. Tab 0 opens
     * the sort popup; tabs 1 and 2 set sortId and reload.
     */
    private void initFilterTab() {
        goodCaterTabs = (TabLayout) findViewById(R.id.good_cater_filter_tabs);
        // TabLayout selects the first tab added, before the listener below is attached, so no
        // popup opens at start; this is also why tab 0 starts pink.
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("综合排序", R.mipmap.good_cater_tab_zonghe, R.color.pink_light_font, 1)));
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("券后价", R.mipmap.good_cater_icon_sort_normal, R.color.gray_light_font, 2)));
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("销量", R.mipmap.good_cater_icon_sort_normal, R.color.gray_light_font, 2)));
        goodCaterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tint and icon changes go to the custom view from tab_icon, which has the text
                // and image ids used below.
                View view = goodCaterTabs.getTabAt(tab.getPosition()).getCustomView();
                TextView tx = (TextView) view.findViewById(R.id.good_cater_tab_text);
                tx.setTextColor(getResources().getColor(R.color.pink_light_font));
                int cur_pos = tab.getPosition();

                Log.e("testTab", cur_pos+"==");
                // Tab 0 keeps sortId as it is; the sort is chosen in the popup, which writes
                // sortId through getHasSelectFilter.
                if (cur_pos == 0) { // 综合排序--选择视图
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    Drawable icon = imgView.getDrawable();
                    Drawable tintIcon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTintList(tintIcon, getResources().getColorStateList(R.color.pink_light_font));
                    imgView.setImageDrawable(tintIcon);
                    // A rotation of 0 here and 180 on unselect makes the arrow point one way while
                    // tab 0 is active and the other way when it is not.
                    imgView.setRotation(0);
                    showPopupWindow(view);
                } else if (cur_pos == 1) { // 价格排序--价格递增或递减
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    // Example: the first tap on price finds isPriceAsc false, so it becomes true,
                    // sortId becomes 3 and the up icon shows; the next tap makes it false with
                    // sortId 2.
                    if (isPriceAsc) { // 价格升序
                        isPriceAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 2;// 价格降序
                    }else { // 价格降序
                        isPriceAsc = true;
                        sortId = 3;// 价格升序
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                    }
                    // The tabs and the order filter share sortId, so whichever sets it last
                    // decides the order value sent.
                    doRrefresh();
                } else if (cur_pos == 2) { // 销量排序--销量递增或递减
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    // The sales tab cycles the same way as price, between 4 (ascending) and 1
                    // (descending).
                    if (isSalesAsc) { // 销量升序
                        isSalesAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 1;// 销量降序
                    }else { // 销量降序
                        isSalesAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 4;// 销量升序
                    }
                    doRrefresh();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Every unselected tab gets gray text, but only tab 0 changes its icon; the price
                // and sales arrows keep the last direction shown.
                View view = goodCaterTabs.getTabAt(tab.getPosition()).getCustomView();
                TextView tx = (TextView) view.findViewById(R.id.good_cater_tab_text);
                tx.setTextColor(getResources().getColor(R.color.gray_light_font));
                int cur_pos = tab.getPosition();
                if (cur_pos == 0) { // 综合排序--选择视图
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    Drawable icon = imgView.getDrawable();
                    Drawable tintIcon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTintList(tintIcon, getResources().getColorStateList(R.color.gray_light_font));
                    imgView.setImageDrawable(tintIcon);
                    imgView.setRotation(180);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected repeats the selection logic, except the
                // text color: tab 0 toggles the popup, and tabs 1 and 2 flip their direction again
                // and reload.
                View view = goodCaterTabs.getTabAt(tab.getPosition()).getCustomView();
                int cur_pos = tab.getPosition();
                Log.e("testTab", cur_pos+"=="+String.valueOf(isPriceAsc));
                if (cur_pos == 0) { // 综合排序--选择视图
                    Log.e("testTab", tab.getPosition()+"==");
                    showPopupWindow(view);

                } else if (cur_pos == 1) { // 价格排序--价格递增或递减
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    if (isPriceAsc) { // 价格升序
                        isPriceAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 2;// 价格降序
                    }else { // 价格降序
                        isPriceAsc = true;
                        sortId = 3;// 价格升序
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                    }
                    doRrefresh();
                } else if (cur_pos == 2) { // 销量排序--销量递增或递减
                    ImageView imgView = (ImageView) view.findViewById(R.id.good_cater_tab_img);
                    if (isSalesAsc) { // 销量升序
                        isSalesAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 1;// 销量降序
                    }else { // 销量降序
                        isSalesAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 4;// 销量升序
                    }
                    doRrefresh();
                }
            }
        });
    }

 // 或得筛选的数据
    private void getHasSelectFilter() {
        // Groups are read by position, not by param. A group with no selected item leaves its id
        // as it was, and with several selected the last one wins. Example: if the selected
        // category item has id 5, caterId becomes 5 and the title shows that item's name.
        for(int i=0; i<filterBeanList.size(); i++) {
            FilterBean filterBean = filterBeanList.get(i);
            List<FilterItemBean> mFilterItemBeanList = filterBean.getItems();
            for(int j=0; j<mFilterItemBeanList.size(); j++) {
                FilterItemBean filterItemBean = mFilterItemBeanList.get(j);
                if (filterItemBean.getSelected()) {
                    if (i == 0) { // cate_id
                        txtTitle.setText(filterItemBean.getName());
                        caterId = filterItemBean.getId();
                    } else if (i == 1) { // type
                        typeId = filterItemBean.getId();
                    } else if (i == 2) { // order
                        sortId = filterItemBean.getId();
                    }
                }
            }
        }
        Log.e("testFilter", caterId +"=="+ typeId+"=="+ sortId);
    }

    /**
     * Matches groups by their param string, while getHasSelectFilter and setSelectFilter use
     * positions, so the two agree only when the groups come in the order cate_id, type, order.
     */
    private void initFilterData() {
        for (int i=0; i<filterBeanList.size(); i++) {
            FilterBean filterBean = filterBeanList.get(i);
            if ("cate_id".equals(filterBean.getParam())) {
                // The grids are looked up inside the drawer content view, where the three filter
                // sections sit.
                GridView caterGriew = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_cater);
                drawFilterItemAdapterCate = new DrawFilterItemAdapter(this, filterBean.getItems());

                caterGriew.setAdapter(drawFilterItemAdapterCate);
                caterGriew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position equals the item index in group 0, which is what
                        // setSelectFilter expects.
                        setSelectFilter(0, position);
                    }
                });
            } else if ("type".equals(filterBean.getParam())) {
                GridView tagGridView = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_tag);
                drawFilterItemAdapterType = new DrawFilterItemAdapter(this, filterBean.getItems());
                tagGridView.setAdapter(drawFilterItemAdapterType);
                tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setSelectFilter(1, position);
                    }
                });
            } else if ("order".equals(filterBean.getParam())) {
                GridView sortGridView = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_sort);
                drawFilterItemAdapterOrder = new DrawFilterItemAdapter(this, filterBean.getItems());
                sortGridView.setAdapter(drawFilterItemAdapterOrder);
                sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        setSelectFilter(2, position);
                    }
                });
            }
        }
    }

    private void initPopupWindow() {

        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_good_cater_filter, null);
        filterItemList = (ListView) popupView.findViewById(R.id.good_cater_filter_item_list);
        // Reads the third group by position, so filterBeanList needs at least three groups. The
        // popup shares the FilterItemBean objects of that group with the order grid, so a
        // selection shows in both.
        caterFilterItemAdapter = new CaterFilterItemAdapter(this, filterBeanList.get(2).getItems());
        filterItemList.setAdapter(caterFilterItemAdapter);

        filterItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mark the item, copy all selected ids into the query fields, reload from page 1,
                // then close the popup.
                setSelectFilter(2, position);
                getHasSelectFilter();
                doRrefresh();
                filterPopUlWindow.dismiss();
            }
        });

        // As wide as the screen and as tall as its list.
        filterPopUlWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterPopUlWindow.setContentView(popupView);
        // A background drawable lets the popup handle touches outside itself, so
        // setOutsideTouchable can dismiss it. The background is transparent.
        filterPopUlWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the popup close it.
        filterPopUlWindow.setOutsideTouchable(true);
        filterPopUlWindow.setAnimationStyle(R.style.popmenu_animation);
        filterPopUlWindow.setClippingEnabled(true);
        filterPopUlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }


        });
    }


    private void showPopupWindow(View v) {

        // A focusable popup takes input focus while it is showing, so the back key closes it
        // first.
        filterPopUlWindow.setFocusable(true);

        Log.e("testTab", "=="+filterPopUlWindow.isShowing());
        // Toggles: a second call while the popup is open closes it.
        if(filterPopUlWindow.isShowing()) {
            filterPopUlWindow.dismiss();
        } else {
            // Shown under the anchor tab view, 10 pixels lower.
            filterPopUlWindow.showAsDropDown(v, 0, 10);
        }


    }


    /**
     * Inflates one tab view, using the same color resource for the text and for the icon tint.
     */
    private View tab_icon(String name, int iconID, int color, int type) {
        View newtab = LayoutInflater.from(this).inflate(R.layout.item_good_cater_tab, null);
        TextView tv = (TextView) newtab.findViewById(R.id.good_cater_tab_text);
        tv.setTextColor(getResources().getColor(color));
        tv.setText(name);
        ImageView imageView = (ImageView) newtab.findViewById(R.id.good_cater_tab_img);
        Drawable icon = getResources().getDrawable(iconID);
        // Wrapping with DrawableCompat lets setTintList work on API levels before native drawable
        // tinting.
        Drawable tintIcon = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(tintIcon, getResources().getColorStateList(color));
        imageView.setImageDrawable(tintIcon);
        return newtab;
    }

    /**
     * setRefreshing only shows the views' refreshing state: the pull-to-refresh library calls the
     * pull-down listener after a pull gesture, not here. So cur_page goes back to 1 and the fetch
     * runs here, and the handler clears the old items before adding the first page.
     */
    private void doRrefresh() {
        goodCaterListView.setRefreshing(true);
        goodCaterGridView.setRefreshing(true);
        cur_page = 1;
        getGoodListByCateId();
    }


    /**
     * Sends the chosen bean to GoodDetailActivity as a Serializable extra under "appGoodBean".
     */
    private void goGoodDetail(AppGoodBean appGoodBean) {
        Intent intent = new Intent(this, GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appGoodBean", appGoodBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 选中筛选条件
    private void setSelectFilter(int group, int item) {

        // Single choice within a group: index item becomes selected and every other item in that
        // group is cleared. An index outside the group clears the whole group.
        List<FilterItemBean> filterItemBeanList = filterBeanList.get(group).getItems();
        for (int i=0; i<filterItemBeanList.size(); i++) {
            if (i == item) {
                filterBeanList.get(group).getItems().get(i).setSelected(true);
            } else {
                filterBeanList.get(group).getItems().get(i).setSelected(false);
            }
        }
        // Refreshes all four adapters, so the popup and the drawer grids all need to exist when
        // this runs.
        caterFilterItemAdapter.notifyDataSetChanged();
        drawFilterItemAdapterOrder.notifyDataSetChanged();
        drawFilterItemAdapterType.notifyDataSetChanged();
        drawFilterItemAdapterCate.notifyDataSetChanged();
    }

    // 清空所有筛选条件
    private void clearSelectFilter() {
        // Zero is the value sent for a cleared filter.
        caterId = 0;
        sortId = 0;
        typeId = 0;
        // Clears the selection in every item of every group, so a later getHasSelectFilter leaves
        // the ids at 0.
        for (int i=0; i<filterBeanList.size(); i++) {

            List<FilterItemBean> filterItemBeanList = filterBeanList.get(i).getItems();
            for (int j=0; j<filterItemBeanList.size(); j++) {
                    filterBeanList.get(i).getItems().get(j).setSelected(false);
            }


        }
        drawFilterItemAdapterOrder.notifyDataSetChanged();
        drawFilterItemAdapterType.notifyDataSetChanged();
        drawFilterItemAdapterCate.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.good_cater_btn_change_view:
                // Only visibility changes; both views already show the same data, so the switch
                // keeps the page and the items.
                if (goodCaterListView.getVisibility() == View.VISIBLE) {
                    goodCaterListView.setVisibility(View.GONE);
                    goodCaterGridView.setVisibility(View.VISIBLE);
                } else {
                    goodCaterListView.setVisibility(View.VISIBLE);
                    goodCaterGridView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * runs handleMessage on the main looper, where views and goodBeanList can be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_GOOD_LIST:
                    // A full reload (cur_page 1) replaces the old items; any later page is
                    // appended.
                    if (cur_page == 1) {
                        goodBeanList.clear();
                    }
                    goodBeanList.addAll((List<AppGoodBean>) msg.obj);
                    // Advanced only here, after items arrive, so failed or empty responses leave
                    // the page number unchanged.
                    cur_page ++;
                    dayRecomGoodAdapter.notifyDataSetChanged();
                    // The list and the grid are each completed, since doRrefresh started a refresh
                    // on both.
                    goodCaterListView.onRefreshComplete();
                    goodCaterGridAdapter.notifyDataSetChanged();
                    goodCaterGridView.onRefreshComplete();
                    break;
                case REFRESH_COMPLETE:
                    // Stops both indicators after a failure or an empty result, without touching
                    // the items.
                    goodCaterListView.onRefreshComplete();
                    goodCaterGridView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
