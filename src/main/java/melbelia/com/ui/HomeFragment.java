/*
 * Runs the shop's home screen: initView finds and wires the views, then starts OkHttp requests for
 * the top adverts, the middle banner and the first page of the paged goods list, while
 * getDataFromServer fetches the recommended goods and the filter groups. OkHttp callbacks run on
 * background threads, parse the JSON with Gson into fields or into a message, and post it to the
 * fragment's handler, which is the one place that updates lists and adapters. Paging is driven by
 * a touch listener on the scroll view, guarded by isLoadGoods and advanced by cur_page in the
 * handler. filterBeanList is shared by the filter request, the drawer grids, the selection methods
 * and the intent sent on commit. A login-status broadcast reloads the recommended goods; the
 * receiver is registered in initView and unregistered in onDestroy.
 */
package melbelia.com.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.DayRecomGoodAdapter;
import melbelia.com.adapter.DrawFilterItemAdapter;
import melbelia.com.adapter.GoodCaterAdapter;
import melbelia.com.adapter.HomeRecomGoodAdapter;
import melbelia.com.bean.AdvertBean;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.bean.BaseBean2;
import melbelia.com.bean.FilterBean;
import melbelia.com.bean.FilterItemBean;
import melbelia.com.bean.GoodCate;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.GridViewInScroller;
import melbelia.com.widgets.NoScrollListView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Each list shown here is bound to an adapter once and then refilled in place, so later updates
 * only change list contents and notify the adapter.
 */
public class HomeFragment extends BaseFragement {
    private   RollPagerView mRollViewPager;
    private TestNormalAdapter mAdvertAdapter;
    private DrawerLayout goodCaterDrawLayout;
    private GridViewInScroller menusGridView;
    private ImageView btnDrawLayoutContent;
    private RelativeLayout drawLayoutContent;
    private ScrollView mScrollView;
    private EditText searchContent;

    private GoodCaterAdapter menusAdapter;
    private DrawFilterItemAdapter drawFilterItemAdapterOrder;
    private DrawFilterItemAdapter drawFilterItemAdapterType;
    private DrawFilterItemAdapter drawFilterItemAdapterCate;
    private NoScrollListView goodGoodListView;
    private DayRecomGoodAdapter dayRecomGoodAdapter;
    /**
     * Backs TestNormalAdapter: getView and getCount read this list directly, so it is replaced
     * only on the handler thread, just before a new adapter is set.
     */
    private List<AdvertBean> mAdvertBeanList = new LinkedList<>();
    /**
     * Written by the paged-goods callback and read by the UPDATE_GOOD_LIST case. Unlike the other
     * results, this list travels in a field rather than in msg.obj.
     */
    private List<AppGoodBean> jsonGoodList;
    private GridView hRecomGoodList;
    private HomeRecomGoodAdapter hGoodAdapter;
    private LinearLayout btnChangeLinear;
    /**
     * Created in initView and given to hGoodAdapter, so the handler must clear and refill this
     * same object rather than assign a new list.
     */
    private List<AppGoodBean> mAppGoodList;
    private List<GoodCate> goodTypeList;
    private ImageView serachCommit;
    /**
     * Zero until the first recommended-goods response, which makes the first request ask for page
     * 1.
     */
    private int recomLastPage = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private static final int UPDATE_TYPE_IMAGE = 1;
    private static final int UPDATE_RECOM_GOOD_LIST = 2;
    private static final int UPDATE_GOOD_CATER = 3;
    private static final int UPDATE_FILTER_LIST = 4;
    private static final int UPDATE_ADVERT_LIST = 5;
    private static final int UPDATE_GOOD_LIST = 6;
    private static final int UPDATE_MIDDLE_ADVERT = 7;
    private MyApp mAPP = null;
    /**
     * MainActivity's handler, obtained from the application object; the search entry sends it
     * MainActivity.CHANGED.
     */
    private MainActivity.MyHandler mHandler = null;
    /**
     * One entry per filter group. setSelectFilter looks groups up by position in this list, while
     * initFilterData matches them to grids by their param name.
     */
    private List<FilterBean> filterBeanList = new LinkedList<>();
    /**
     * Parallel to homeMenusTitle: the same index gives one menu cell's icon and title, and the
     * menu click handler acts on that index.
     */
    private int[] homeMenusLogo = {R.mipmap.icon_home_menu_range,R.mipmap.icon_home_menu_sign,R.mipmap.icon_home_menu_hongbao,R.mipmap.icon_home_menu_yaoqing,R.mipmap.icon_home_menu_jifen};
    private String[] homeMenusTitle = {"疯抢排行","签到","红包赚","邀请赚","积分商城"};
    private ImageView middleBanner;
    private View mFooterView;
    /**
     * Page number the next paged-goods request asks for. It starts at 1 and only the handler
     * advances it, after a page has been merged.
     */
    private int cur_page = 1;
    /**
     * Stored from each paged-goods response.
     */
    private int last_page;
    /**
     * Backs dayRecomGoodAdapter. Page 1 replaces its contents and later pages append to it.
     */
    private List<AppGoodBean> goodBeanList = new LinkedList<>();
    /**
     * True while a paged-goods request is in flight. The touch listener reads it so a scroll at
     * the bottom does not start a second request.
     */
    private Boolean isLoadGoods = false;
    /**
     * Set by the middle-advert callback before it posts UPDATE_MIDDLE_ADVERT, so the handler can
     * read it when that message arrives.
     */
    private AdvertBean middleAdvert;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment and
     * handleMessage runs there. OkHttp callbacks run on background threads, so they only store
     * results in fields or in the message and post it here; every view and adapter update happens
     * in this switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The list is cleared and refilled rather than replaced, because hGoodAdapter
                // holds this exact list object.
                case UPDATE_RECOM_GOOD_LIST:
                    mAppGoodList.clear();
                    mAppGoodList.addAll((List<AppGoodBean>) msg.obj);
                    hGoodAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_ADVERT_LIST:
                    // A new adapter is set instead of notifying the old one. The slides are
                    // rebuilt from mAdvertBeanList, replaced here by the adverts in the message.
                    mAdvertBeanList.clear();
                    mAdvertBeanList.addAll((List<AdvertBean>) msg.obj);
                    mAdvertAdapter = new TestNormalAdapter();
                    mRollViewPager.setAdapter(mAdvertAdapter);
                    break;
                // Page 1 replaces the list and later pages append. Example: cur_page 1 clears and
                // adds 5 goods, then cur_page becomes 2; the next load asks for page 2 and adds 5
                // more.
                case UPDATE_GOOD_LIST:
                    if (cur_page == 1){
                        goodBeanList.clear();
                    }
                    goodBeanList.addAll(jsonGoodList);
                    dayRecomGoodAdapter.notifyDataSetChanged();
                    // The flag is cleared only after the page is merged and before cur_page moves
                    // on. This lets the touch listener request the next page.
                    isLoadGoods = false;
                    cur_page++;
                    // Hides the footer that the touch listener showed when the load began.
                    mFooterView.setVisibility(View.GONE);
                    break;
                case UPDATE_MIDDLE_ADVERT:
                    imageLoader.displayImage(middleAdvert.getPic(), middleBanner, Constants.IMAGE_OPTIONS, animateFirstListener);
                    middleBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only url_type 2 leads anywhere: the advert's url is used as the
                            // goods id and the detail page opens with jump type 2. Other types do
                            // nothing on click.
                            if (2 == middleAdvert.getUrl_type()) {
                                AppGoodBean appGoodBean = new AppGoodBean();
                                appGoodBean.setGoods_id(middleAdvert.getUrl());
                                goGoodDetail(appGoodBean,2);
                            }
                        }
                    });
                    break;
                case UPDATE_GOOD_CATER:
                    menusAdapter.notifyDataSetChanged();
                    break;
                // Filter groups changed, so the three drawer grids get new adapters.
                case UPDATE_FILTER_LIST:
                    initFilterData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        mScrollView = (ScrollView) mView.findViewById(R.id.home_scrollview);
        // This listener is what loads further pages of the goods list.
        mScrollView.setOnTouchListener(new TouchListenerImpl());

        // 筛选抽屉：确定后带着选中的筛选条件打开商品分类页
        goodCaterDrawLayout = (DrawerLayout) mView.findViewById(R.id.good_cater_drawlayout);
        drawLayoutContent = (RelativeLayout) mView.findViewById(R.id.good_cater_drawer_content);
        // On commit, the whole filterBeanList is sent to the category page, with each item's
        // selected flag as the user left it. The cast holds because the field is created as a
        // LinkedList, which is Serializable.
        drawLayoutContent.findViewById(R.id.cater_btn_commit_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodCaterDrawLayout.closeDrawer(drawLayoutContent);
                Intent intent = new Intent(getActivity(), GoodCaterActivity.class);
                intent.putExtra("filterBeanList", (LinkedList<FilterBean>) filterBeanList);
                mContext.startActivity(intent);
            }
        });
        drawLayoutContent.findViewById(R.id.cater_btn_reset_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelectFilter();
            }
        });

        // Inflated with no parent. It stays hidden until the touch listener shows it during a page
        // load.
        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_listview_footer, null);

        goodGoodListView = (NoScrollListView) mView.findViewById(R.id.home_good_goods_list);
        // The footer is added before setAdapter, which older ListView versions require.
        goodGoodListView.addFooterView(mFooterView);
        dayRecomGoodAdapter = new DayRecomGoodAdapter(mContext,goodBeanList);
        goodGoodListView.setAdapter(dayRecomGoodAdapter);
        goodGoodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The good is read from the row view's tag stored under R.string.key_tag, not
                // looked up in goodBeanList by position.
                final AppGoodBean appGoodBean = (AppGoodBean) view.getTag(R.string.key_tag);
                goGoodDetail(appGoodBean);
            }
        });


        mRollViewPager = (RollPagerView) mView.findViewById(R.id.roll_view_pager);
        // 设置播放时间间隔
        mRollViewPager.setPlayDelay(2000);
        // Slides change every 2000 ms, and each slide transition takes 500 ms.
        mRollViewPager.setAnimationDurtion(500);
        // The dots use a semi-transparent tint with alpha 150, against white.
        mRollViewPager.setHintView(new ColorPointHintView(getContext(), Color.argb(150,255,104,100), Color.WHITE));

        menusGridView = (GridViewInScroller) mView.findViewById(R.id.homeMenusGridView);
        menusAdapter = new GoodCaterAdapter(mContext,homeMenusLogo,homeMenusTitle);
        menusGridView.setAdapter(menusAdapter);
        // Indices follow homeMenusTitle. 0 opens the category page with nav "5", 1 opens sign-in,
        // 2 shows a not-yet-open toast, 3 opens app sharing and 4 opens the points shop.
        menusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 2){
                    ToastUtil.showToast(getActivity(),"暂未开放，敬请期待...");
                } else if (i == 3){
                    Intent intent_app = new Intent();
                    intent_app.setClass(getActivity(),AppShareActivity.class);
                    mContext.startActivity(intent_app);
                } else if (i == 0){
                    goCaterPage("5");
                }else if (i == 1){
                    Intent intent_sign = new Intent();
                    intent_sign.setClass(getActivity(),SignActivity.class);
                    mContext.startActivity(intent_sign);
                }else if (i == 4){
                    Intent intent_shop = new Intent();
                    intent_shop.setClass(getActivity(),PointShopActivity.class);
                    mContext.startActivity(intent_shop);
                }
            }
        });

        middleBanner = (ImageView) mView.findViewById(R.id.home_middle_banner);

        serachCommit = (ImageView) mView.findViewById(R.id.search_btn_commit);
        searchContent = (EditText) mView.findViewById(R.id.search_edit_text_content);
        // The search button and the keyboard's search action both check for empty text. Each sends
        // a non-empty query to TimeKillActivity as search_content.
        serachCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchStr = searchContent.getText().toString();
                if(TextUtils.isEmpty(searchStr)) {
                    ToastUtil.showToast(getActivity(),"请输入需要搜索的内容！");
                } else {
                    Intent intent = new Intent(getActivity(), TimeKillActivity.class);
                    intent.putExtra("search_content",searchStr);
                    mContext.startActivity(intent);
                }
            }
        });
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The handler returns true only when a search is started. An empty query returns
                // false after the toast.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = searchContent.getText().toString();
                    if(TextUtils.isEmpty(searchStr)) {
                        ToastUtil.showToast(getActivity(),"请输入需要搜索的内容！");
                    } else {
                        Intent intent = new Intent(getActivity(), TimeKillActivity.class);
                        intent.putExtra("search_content",searchStr);
                        mContext.startActivity(intent);
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only after a search has started.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                }
                return false;
            }
        });

        // The four areas open the same category page as menu index 0, with nav values "1" to "4".
        mView.findViewById(R.id.home_linear_area01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goCaterPage("1");
            }
        });
        mView.findViewById(R.id.home_linear_area02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goCaterPage("2");
            }
        });
        mView.findViewById(R.id.home_linear_area03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goCaterPage("3");
            }
        });
        mView.findViewById(R.id.home_linear_area04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goCaterPage("4");
            }
        });
        hRecomGoodList = (GridView) mView.findViewById(R.id.home_list_recom_goods);
        mAppGoodList = new LinkedList<>();
        hGoodAdapter = new HomeRecomGoodAdapter(getContext(), mAppGoodList);
        hRecomGoodList.setAdapter(hGoodAdapter);
        hRecomGoodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final AppGoodBean goodBean = (AppGoodBean) view.getTag(R.string.key_tag);
                goGoodDetail(goodBean,1);
            }
        });
        btnChangeLinear = (LinearLayout) mView.findViewById(R.id.home_linear_btn_change_recom);
        // Each tap requests a new random page of recommended goods; see getRecomGoodList.
        btnChangeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRecomGoodList();
            }
        });


        // Goods types list; it is created here and not read again in this fragment.
        goodTypeList = new LinkedList<>();


        mAPP = (MyApp)mContext.getApplicationContext();
        mHandler = mAPP.getHandler();

        mView.findViewById(R.id.home_btn_go_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity's handler switches to the search page.
                mHandler.sendEmptyMessage(MainActivity.CHANGED);
            }
        });
        // The three requests run at the same time, and each updates its own views whenever its
        // response arrives, in no fixed order.
        getTopAdvertList();
        getMiddleAdvert();
        getGoodListByCateId();
        // Registered here and unregistered in onDestroy, so this call must stay paired with that
        // one.
        registerLoginChange();
    }

    /**
     * Requests page cur_page of the goods list, 5 goods per page with nav 6. On success it stores
     * last_page and jsonGoodList, then posts UPDATE_GOOD_LIST. Every failure path clears
     * isLoadGoods so a later scroll can try again.
     */
    private void getGoodListByCateId() {
        Map<String,String> params_good = new TreeMap<>();
        params_good.put("size","5");
        params_good.put("nav","6");
        params_good.put("page",""+cur_page);
        params_good.put("user_id",""+ MelbeliaUtils.getUserId(mContext));
        // Set before the request is queued, so touch moves that arrive while it is in flight do
        // not start another one. Every path that brings no page clears it again.
        isLoadGoods = true;
        Call call_good = HttpUtils.getOkRequest(params_good,"http://www.shop-api.example/api2/goods/app");
        call_good.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("testGoodCate",params_good.toString()+"失败！！"+e.getMessage());
                isLoadGoods = false;
                ToastUtil.showToast(getActivity(),"访问网络超时！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.e("testGoodCate",params_good.toString());
                // The status is compared as the string "200", so any other code, including other
                // 2xx codes, takes the failure branch.
                if ("200".equals(String.valueOf(response.code())))
                {
                    // Reading the body with string() consumes and closes it, so only the non-200
                    // branch closes the response itself.
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        isLoadGoods = false;
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                    } else {
                        BaseBean b = gson.fromJson(responseStr, BaseBean.class);
                        // A total of 0 shows a toast and leaves the current list and page number
                        // unchanged.
                        if (b.getData().getTotal() > 0) {
                            // Stored here but not used to stop paging. A request past the last
                            // page depends on the server reporting a total of 0 to show the toast.
                            last_page = b.getData().getLast_page();
                            String json = gson.toJson(b.getData().getData());
                            jsonGoodList = gson.fromJson(json,new TypeToken<List<AppGoodBean>>(){}.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            handler.sendMessage(msg);
                        } else {
                            isLoadGoods = false;
                            ToastUtil.showToast(getActivity(),"没有商品结果！");
                        }
                    }
                } else {
                    response.close();
                    isLoadGoods = false;
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void getDataFromServer() {
        getRecomGoodList();
        getFilterList();
    }

    /**
     * Loads the filter groups for the drawer. A non-empty result replaces filterBeanList.
     * UPDATE_FILTER_LIST is posted even when the result is empty, so the grids are rebuilt from
     * the list as it was. A network failure leaves the drawer unchanged.
     */
    private void getFilterList() {
        Map<String,String> params_filter = new TreeMap<>();
        params_filter.put("size","");
        final Call call_filter = HttpUtils.getOkRequest(params_filter,"http://www.shop-api.example/api/filter/index");
        call_filter.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("testServer",response.toString());
                if ("200".equals(String.valueOf(response.code())))
                {
                    String responseStr = response.body().string();
                    Log.e("goodFilter",responseStr+"=="+response.code());
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                        return;
                    }
                    // BaseBean2's data is turned back into JSON and parsed again with a TypeToken,
                    // so Gson yields typed FilterBean objects.
                    BaseBean2 b = gson.fromJson(responseStr,BaseBean2.class);
                    String json = gson.toJson(b.getData());
                    List<FilterBean> jsonFilerBean = gson.fromJson(json,new TypeToken<List<FilterBean>>(){}.getType());
                    if (jsonFilerBean.size() > 0) {
                        filterBeanList.clear();
                        filterBeanList.addAll(jsonFilerBean);
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = UPDATE_FILTER_LIST;
                    handler.sendMessage(msg);
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * Each group whose param is cate_id, type or order gets a new adapter on its grid, and any
     * other param is skipped. Clicks pass fixed group numbers to setSelectFilter: 0 for cate_id, 1
     * for type, 2 for order. These numbers are positions in filterBeanList.
     */
    private void initFilterData() {
        for (int i=0; i < filterBeanList.size(); i++){
            final FilterBean filterBean = filterBeanList.get(i);
            if ("cate_id".equals(filterBean.getParam())){
                GridView caterGriew = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_cater);
                drawFilterItemAdapterCate = new DrawFilterItemAdapter(mContext,filterBean.getItems());
                caterGriew.setAdapter(drawFilterItemAdapterCate);
                caterGriew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        setSelectFilter(0,i);
                    }
                });
            } else if ("type".equals(filterBean.getParam())){
                GridView tagGridView = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_tag);
                drawFilterItemAdapterType = new DrawFilterItemAdapter(mContext,filterBean.getItems());
                tagGridView.setAdapter(drawFilterItemAdapterType);
                tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        setSelectFilter(1,i);
                    }
                });
            } else if ("order".equals(filterBean.getParam())){
                GridView sortGridView = (GridView) drawLayoutContent.findViewById(R.id.grid_view_filter_sort);
                drawFilterItemAdapterOrder = new DrawFilterItemAdapter(mContext,filterBean.getItems());
                sortGridView.setAdapter(drawFilterItemAdapterOrder);
                sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        setSelectFilter(2,i);
                    }
                });
            }
        }
    }

    /**
     * Picks a random page once the last page is known. Example: with recomLastPage 4,
     * Math.random()*4 lies in [0,4), the cast gives 0 to 3, and +1 gives page 1 to 4. Before any
     * response it asks for page 1. Each page holds 6 goods with nav 2.
     */
    private void getRecomGoodList(){
        Map<String,String> params_recom = new TreeMap<>();
        params_recom.put("size","6");
        params_recom.put("nav","2");
        int page = 1;
        if (this.recomLastPage > 0) {
            page = ((int)(Math.random() * recomLastPage)) + 1;
        }
        params_recom.put("page",""+page);
        // user_id is part of the request, which is why a login-status change triggers a reload.
        params_recom.put("user_id",""+MelbeliaUtils.getUserId(mContext));
        Call call_recom = HttpUtils.getOkRequest(params_recom,"http://www.shop-api.example/api/quan/index");
        call_recom.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code())))
                {
                    String responseStr = response.body().string();
                    Log.e("goodList",responseStr+"=="+response.code());
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                    } else {
                        BaseBean b = gson.fromJson(responseStr,BaseBean.class);
                        if (b.getData().getTotal() > 0) {
                            // Updated on each success, so the next random page is drawn from the
                            // latest page count.
                            recomLastPage = b.getData().getLast_page();
                            String json = gson.toJson(b.getData().getData());
                            // This local list shadows the field of the same name and travels to
                            // the handler in msg.obj. A total of 0 posts nothing and leaves the
                            // current goods on screen.
                            List<AppGoodBean> jsonGoodList = gson.fromJson(json,new TypeToken<List<AppGoodBean>>(){}.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_RECOM_GOOD_LIST;
                            msg.obj = jsonGoodList;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * Requests the adverts for position 3. Only the first one is kept, as middleAdvert, and shown
     * by the handler. An empty list leaves the banner unchanged.
     */
    private void getMiddleAdvert(){
        Map<String,String> params_advert = new TreeMap<>();
        params_advert.put("position","3");
        Call call_advert = HttpUtils.getOkRequest(params_advert,"http://www.shop-api.example/api/ad/index");
        call_advert.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code())))
                {
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    // An empty body is treated as malformed, the same as text that fails
                    // isGoodJson.
                    if (!PersonalUtil.isGoodJson(responseStr)|| responseStr.isEmpty()) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                    } else {
                        BaseBean2 b = gson.fromJson(responseStr,BaseBean2.class);
                        if (b.getData().size() > 0) {
                            String json = gson.toJson(b.getData());
                            List<AdvertBean> jsonAdvertList = gson.fromJson(json,new TypeToken<List<AdvertBean>>(){}.getType());
                            middleAdvert = jsonAdvertList.get(0);
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_MIDDLE_ADVERT;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * Requests the adverts for position 1 and sends the whole list to the handler for the top
     * pager. An empty list posts nothing, so the current slides stay.
     */
    private void getTopAdvertList(){
        Map<String,String> params_advert = new TreeMap<>();
        params_advert.put("position","1");
        Call call_advert = HttpUtils.getOkRequest(params_advert,"http://www.shop-api.example/api/ad/index");
        call_advert.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code())))
                {
                    String responseStr = response.body().string();
                    Log.e("advertList",responseStr+"=="+response.code());
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)|| responseStr.isEmpty()) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                    } else {
                        BaseBean2 b = gson.fromJson(responseStr,BaseBean2.class);
                        if (b.getData().size() > 0) {
                            String json = gson.toJson(b.getData());
                            List<AdvertBean> jsonAdvertList = gson.fromJson(json,new TypeToken<List<AdvertBean>>(){}.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_ADVERT_LIST;
                            msg.obj = jsonAdvertList;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * The category and search pages both use TimeKillActivity. This call sends nav_str, and search
     * sends search_content instead.
     */
    private void goCaterPage(String nav) {
        Intent intent = new Intent(getActivity(), TimeKillActivity.class);
        intent.putExtra("nav_str", nav);
        mContext.startActivity(intent);
    }

    /**
     * Keeps one selected item per group. Example: group 1, item 2 sets item 2's flag to true and
     * every other item in that group to false. Other groups are left alone. It then notifies all
     * three drawer adapters, which initFilterData must already have created.
     */
    private void setSelectFilter(int group, int item) {
        List<FilterItemBean> filterItemBeanList = filterBeanList.get(group).getItems();
        for (int j = 0; j < filterItemBeanList.size(); j++)
        {
            if (j == item) {
                FilterItemBean filterItemBean = filterBeanList.get(group).getItems().get(j);
                filterItemBean.setSelected(true);
            } else {
                FilterItemBean filterItemBean = filterBeanList.get(group).getItems().get(j);
                filterItemBean.setSelected(false);
            }
        }
        drawFilterItemAdapterOrder.notifyDataSetChanged();
        drawFilterItemAdapterType.notifyDataSetChanged();
        drawFilterItemAdapterCate.notifyDataSetChanged();
    }

    /**
     * Clears every selected flag in every group, then notifies the three drawer adapters like
     * setSelectFilter.
     */
    private void clearSelectFilter() {
        for (int i = 0; i < filterBeanList.size(); i ++){
            List<FilterItemBean> filterItemBeanList = filterBeanList.get(i).getItems();
            for (int j = 0; j < filterItemBeanList.size(); j++)
            {
                FilterItemBean filterItemBean = filterBeanList.get(i).getItems().get(j);
                filterItemBean.setSelected(false);
            }
        }
        drawFilterItemAdapterOrder.notifyDataSetChanged();
        drawFilterItemAdapterType.notifyDataSetChanged();
        drawFilterItemAdapterCate.notifyDataSetChanged();
    }

    /**
     * Type 2, used for advert jumps, adds cur_jump_type 2 to the bundle. Any other type, such as 1
     * from the recommended grid, gives the same extras as the one-argument overload.
     */
    private void goGoodDetail(AppGoodBean appGoodBean,int type){
        Intent intent= new Intent(getActivity(),GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        if (type == 2){
            bundle.putInt("cur_jump_type", 2);
        }
        bundle.putSerializable("appGoodBean",appGoodBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void goGoodDetail(AppGoodBean appGoodBean){
        Intent intent= new Intent(getActivity(),GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appGoodBean",appGoodBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds one full-size ImageView per advert in mAdvertBeanList. The handler sets a new
     * instance whenever that list is refilled.
     */
    private class TestNormalAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            // The position is copied into a final local so the click listener can find the same
            // advert later.
            final int cur_pos = position;
            ImageView view = new ImageView(container.getContext());
            imageLoader.displayImage(mAdvertBeanList.get(position).getPic(), view, Constants.IMAGE_OPTIONS, animateFirstListener);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("testAdvert",mAdvertBeanList.get(cur_pos).getUrl()+"=="+mAdvertBeanList.get(cur_pos).getUrl_type());
                    if (2 == mAdvertBeanList.get(cur_pos).getUrl_type()) {
                        // A url_type 2 advert opens a detail page only when its url is non-null
                        // and numeric. Otherwise the user gets an invalid-goods-id toast.
                        if (mAdvertBeanList.get(cur_pos).getUrl() != null && PersonalUtil.isNumeric(mAdvertBeanList.get(cur_pos).getUrl())){
                            AppGoodBean appGoodBean = new AppGoodBean();
                            appGoodBean.setGoods_id(mAdvertBeanList.get(cur_pos).getUrl());
                            goGoodDetail(appGoodBean,2);
                        } else {
                            ToastUtil.showToast(getActivity(), "非法的商品ID!");
                        }
                    }
                }
            });
            return view;
        }


        @Override
        public int getCount() {
            return mAdvertBeanList.size();
        }
    }

    /**
     * Registers on the host activity, not on the fragment, so the receiver stays active until
     * onDestroy unregisters it.
     */
    private void registerLoginChange() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbelia.login.status.change");
        getActivity().registerReceiver(loginChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(loginChangeReceiver);
    }

    /**
     * Any broadcast with the login-status action resends the recommended-goods request, which
     * carries the current user id.
     */
    private BroadcastReceiver loginChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getRecomGoodList();
        }
    };

    /**
     * On each move event it checks whether the scroll view has reached the bottom. Example:
     * scrollY 1200 and height 800 reach a child measured at 2000 px, since 2000 ≥ 2000, so the
     * next page loads if none is loading.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = v.getScrollY();
                    //控件高度
                    int height = v.getHeight();
                    //滚动的view高度
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    //若滚动到底部，加载下一页
                    if ((scrollY + height) >= scrollViewMeasuredHeight && !isLoadGoods) {
                       mFooterView.setVisibility(View.VISIBLE);
                        getGoodListByCateId();
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the ScrollView, so normal scrolling continues.
            return false;
        }
    }
}
