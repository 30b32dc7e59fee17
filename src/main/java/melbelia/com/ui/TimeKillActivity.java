/*
 * Shows a shopping screen where each goods category from the server becomes a RecomContentFragment
 * page in a ViewPager, with a row of sort tabs, a two-tab platform switch and a search box above
 * it. onCreate builds the sort tabs, starts the category request and wires up the controls. The
 * OkHttp callback parses the categories on a background thread and posts a message, so the handler
 * builds the pages on the main thread. The fields search_str, sortId and curPlat hold the current
 * query, sort order and platform; every control that changes one of them calls refreshCurFragment,
 * which passes all three to the page the adapter last marked as primary.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.BaseBean2;
import melbelia.com.bean.GoodCate;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class TimeKillActivity extends FragmentActivity {
    private ViewPager viewPager ;
    private  TabLayout goodCaterTabs;
    private String[] mTitles;
    private SlidingTabLayout tablayout;
    /**
     * One fragment per category, in the same order as mTitles; the handler appends to it and the
     * pager adapter reads its size and items from it.
     */
    private ArrayList<RecomContentFragment> mFagments = new ArrayList<>() ;
    private MyPagerAdapter adapter ;
    private EditText searchEdit;

    private TabLayout  tabLayoutPlat;
    /**
     * Per-column direction flags for the sort tabs; each tap on a column flips its flag, and the
     * flag keeps its value when another tab is selected, so coming back to a column continues the
     * alternation.
     */
    private Boolean isPriceAsc = false ;//定义成员变量
    private Boolean isSalesAsc = false ;
    private Boolean isCommissionAsc = false ;//定义成员变量
    private String search_str = "" ; //初始没有搜索字段
    /**
     * Read from the "nav_str" extra in onCreate and handed to each category fragment only when the
     * handler creates it, so later changes would not reach existing pages.
     */
    private String nav = "0";//标识当前是0-导购，1-超级会员
    private String curPlat = "tb";//当前平台-默认是淘宝
    private int sortId;//排序方式 1：销量降序 2：销量升序 3：：价格降序 4：价格升序 5：收入降序 6：收入升序 0：综合排序
    private int caterId;
    private List<GoodCate> jsonGoodCateList;
    private  int typeId;

    private static final int UPDATE_GOOD_CATER_LIST = 0x02;

    /**
     * Created on the main thread as the activity is constructed, so messages run on the main
     * looper; the network callback uses it to get back onto the UI thread before touching views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_GOOD_CATER_LIST:
                    // Builds titles and fragments in one pass so index i of mTitles names page i;
                    // for example three categories give a three-element title array and three
                    // pages, each created with its category id as a string plus the current query,
                    // nav and platform.
                    if(jsonGoodCateList.size()>0){
                        mTitles = new String[ jsonGoodCateList.size() ];
                        for (int i=0; i<jsonGoodCateList.size(); i++){
                            GoodCate goodCate = jsonGoodCateList.get(i);
                            RecomContentFragment recomContentFragment=RecomContentFragment.getInstance(""+ goodCate.getId());
                            recomContentFragment.putParams(""+ goodCate.getId(), search_str, "0", nav, curPlat);
                            mFagments.add(recomContentFragment);
                            mTitles[i] = goodCate.getName();
                        }
                        // The adapter is only created here, so refreshCurFragment returns without
                        // doing anything until this runs.
                        adapter =new MyPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }
                            //使用页面平台切换时，切换到默认的状态
                            @Override
                            public void onPageScrollStateChanged(int state) {
                                // Any change of scroll state, even a drag that settles on the same
                                // page, selects the first platform tab; if that tab is already
                                // selected, TabLayout reports a reselection, which the listener in
                                // initPlatTab ignores, so no refresh happens in that case.
                                tabLayoutPlat.getTabAt(0).select();
                            }
                        });
                        // Gives the sliding title strip the pager and the category names, so its
                        // tabs match the pages one to one.
                        tablayout.setViewPager(viewPager,mTitles);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kill_time_good);
        viewPager = findViewById(R.id.view_pager) ;
        tablayout = findViewById(R.id.tablayout);
        searchEdit = findViewById(R.id.search_edit_text_content);
        initFilterTab();//优选排序-综合排序
        // The request is asynchronous and its result comes back through the handler. So
        // initPlatTab below still runs before the pager and its page-change listener exist.
        getGoodCaterList();//请求商品类别

        //返回键点击事件
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.search_btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the keyboard search action below, the button accepts an empty box, which
                // clears the query for the refreshed page.
                search_str = searchEdit.getText().toString();
                refreshCurFragment();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if( actionId == EditorInfo.IME_ACTION_SEARCH ){
                    String searchStr = searchEdit.getText().toString();
                    // An empty query only shows a toast and falls through to return false, leaving
                    // the keyboard open and search_str unchanged.
                    if(TextUtils.isEmpty(searchStr))
                    {
                        ToastUtil.showToast(TimeKillActivity.this, "请输入需要搜索的内容！");
                    }else{
                        search_str = searchStr;
                        refreshCurFragment();
                        //隐藏软键盘
                        InputMethodManager imm =( InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);
                        // Returning true marks the search action as handled.
                        imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    }
                }
                return false;
            }
        });
        //获取intent方法
        Intent intent = getIntent();
        // Both extras are optional; when absent, the defaults declared with the fields stay. The
        // handler message cannot run before onCreate returns, since both run on the main thread,
        // so values read here are already in place when the category fragments are created.
        String searchContent = intent.getStringExtra("search_content");
        if( !TextUtils.isEmpty(searchContent)){
            //如果搜索字符串不为空
            search_str = searchContent;
            searchEdit.setText(search_str);
        }
        String nav_str = intent.getStringExtra("nav_str");
        if( !TextUtils.isEmpty(nav_str)){
            //如果nav字符串不为空
            nav = nav_str;
        }
        // curPlat keeps "tb" until the user picks another platform tab.
        initPlatTab();

    }

    /*
    * 初始化平台切换的双Tab
    * */
    private void initPlatTab(){
        tabLayoutPlat = findViewById(R.id.good_cater_top_tab);
        // TabLayout selects the first tab added before the listener below is attached, so the
        // start-up selection triggers no refresh.
        tabLayoutPlat.addTab(tabLayoutPlat.newTab().setText("淘宝"));
        tabLayoutPlat.addTab(tabLayoutPlat.newTab().setText("拼多多"));

        // Positions map to the platform codes sent to the fragments: 0 is "tb", 1 is "pdd".
        tabLayoutPlat.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    curPlat = "tb";
                }else if( tab.getPosition() == 1){
                    curPlat = "pdd";
                }
                refreshCurFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /*
    * 获取商品类别的列表
    * */
    private void getGoodCaterList(){
        // TreeMap keeps the parameters ordered by key, so they are iterated as size then user_id
        // whatever the insertion order.
        Map<String,String> params_cate = new TreeMap<>();
        params_cate.put("size", "10");

        params_cate.put("user_id", "" + MelbeliaUtils.getUserId(this));
        //请求获取商品类别列表
        Call call_cate = HttpUtils.getOkRequest(params_cate, "http://www.shop.example/api2/goods/category");

        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // which is why results go through the handler.
        call_cate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(TimeKillActivity.this, "访问网络失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("testGoodCater", response.toString());
                // Only status 200 is parsed; any other code closes the response and shows a
                // connection toast.
                if( "200".equals(String.valueOf(response.code()))) {
                    //返回成功，解析数据
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    // The body is checked before Gson parses it, so malformed text gets a toast
                    // instead of a parsing attempt.
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(TimeKillActivity.this, "错误的JSON格式！");
                    } else {
                        BaseBean2 b = gson.fromJson(responseStr, BaseBean2.class);
                        //显示并更新数据
                        if (b.getData().size() > 0) {
                            // Converts the parsed data back to JSON and reads it again with a
                            // TypeToken to get a typed List<GoodCate>; the field is assigned
                            // before the message is sent, so the handler reads the new list.
                            String json = gson.toJson(b.getData());
                            jsonGoodCateList = gson.fromJson(json, new TypeToken<List<GoodCate>>() {
                            }.getType());
                            
                            //通知更新列表
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_CATER_LIST;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showToast(TimeKillActivity.this, "没有筛选商品！");
                        }
                    }
                }else{
                    response.close();
                    ToastUtil.showToast(TimeKillActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    //刷新当前页面的列表
    private void refreshCurFragment(){
        Log.e("testCater", curPlat);
        //类别列表尚未加载完成时没有可刷新的页面
        if (adapter == null || adapter.currentFragment == null) {
            return;
        }
        // The sort id travels as a string, for example sortId 4 is sent as "4"; query and platform
        // are the latest values, so each control change resends all three.
        adapter.currentFragment.refreshList(search_str, ""+ sortId, curPlat);
    }

    /*
    * 初始化优选排序的初始化Tab
    * */
    private void initFilterTab(){
        //为优选排序初始化tab
        goodCaterTabs = findViewById(R.id.good_cater_filter_tabs);
        // Only the first tab passes type 3, which hides its icon, and its text starts pink as the
        // default selection; the other three start grey with the neutral sort icon.
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("综合排序", R.mipmap.good_cater_icon_sort_normal, R.color.pink_light_font, 3)));
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("销量排序",R.mipmap.good_cater_icon_sort_normal, R.color.gray_light_font, 2)));
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("价格优先",R.mipmap.good_cater_icon_sort_normal, R.color.gray_light_font, 2)));
        goodCaterTabs.addTab(goodCaterTabs.newTab().setCustomView(tab_icon("收入优先", R.mipmap.good_cater_icon_sort_normal, R.color.gray_light_font, 2)));

        // The listener is attached after the tabs exist, so the initial selection of the first tab
        // causes no refresh.
        goodCaterTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //当前tab选中
                View view = goodCaterTabs.getTabAt(tab.getPosition()).getCustomView();
                TextView tx =  view.findViewById(R.id.good_cater_tab_text);
                tx.setTextColor(getResources().getColor(R.color.pink_light_font));
                int cur_pos = tab.getPosition();
                Log.e("testTab", cur_pos + "==");
                //点击综合排序的时候，不需要切换
                ImageView imgView;
                if( cur_pos == 0 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    //隐藏图标
                    imgView.setVisibility(View.GONE);
                    sortId = 0;//综合排序
                }else if( cur_pos == 1 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    //使升序和降序切换，使用标记位控制
                    if(isSalesAsc){
                        isSalesAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 1;//销量排序-降序
                    }else{
                        isSalesAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 2;//销量排序——升序
                    }
                }else if( cur_pos == 2 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    if(isPriceAsc){
                        isPriceAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 3;//价格优先-降序
                    }else {
                        isPriceAsc = true;
                        sortId = 4;//价格优先-升序
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                    }
                }else if( cur_pos == 3 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    if(isCommissionAsc){
                        isCommissionAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 5;//5：收入优先-降序
                    }else{
                        isCommissionAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 6;//6：收入优先——升序
                    }
                }
                //刷新当前页面的商品列表,参数搜索的字段，排序方式，平台
               refreshCurFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Greys the text and resets the icon to the neutral image; the direction flag is
                // left untouched.
                View view =goodCaterTabs.getTabAt( tab.getPosition() ).getCustomView();
                TextView tx =  view.findViewById(R.id.good_cater_tab_text);
                tx.setTextColor(getResources().getColor(R.color.gray_light_font));
                // Only the image is reset, not the visibility, so the first tab's icon, hidden at
                // creation and on selection, stays hidden.
                ImageView imgView = view.findViewById(R.id.good_cater_tab_img);
                //所有的tab图标采用统一的normal图标，故此
                imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_normal));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A tap on the tab that is already selected lands here instead of in
                // onTabSelected, so the same steps are repeated to let repeated taps keep flipping
                // the direction and refresh the page.
                View view = goodCaterTabs.getTabAt( tab.getPosition() ).getCustomView();
                TextView tx =  view.findViewById(R.id.good_cater_tab_text);
                tx.setTextColor(getResources().getColor(R.color.pink_light_font));
                int cur_pos = tab.getPosition();
                Log.e("testTab", cur_pos + "==");
                //点击综合排序的时候，不需要切换
                ImageView imgView;
                if( cur_pos == 0 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    //隐藏图标
                    imgView.setVisibility(View.GONE);
                    sortId = 0;//综合排序
                }else if( cur_pos == 1 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    //使升序和降序切换，使用标记位控制
                    if(isSalesAsc){
                        isSalesAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 1;//销量排序-降序
                    }else{
                        isSalesAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 2;//销量排序——升序
                    }
                }else if( cur_pos == 2 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    if(isPriceAsc){
                        isPriceAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 3;//价格优先-降序
                    }else {
                        isPriceAsc = true;
                        sortId = 4;//价格优先-升序
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                    }
                }else if( cur_pos == 3 ){
                    imgView = view.findViewById(R.id.good_cater_tab_img);
                    if(isCommissionAsc){
                        isCommissionAsc = false;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_desc));
                        sortId = 5;//5：收入优先-降序
                    }else{
                        isCommissionAsc = true;
                        imgView.setImageDrawable(getResources().getDrawable(R.mipmap.good_cater_icon_sort_asc));
                        sortId = 6;//6：收入优先——升序
                    }
                }
                //刷新当前页面的商品列表,参数搜索的字段，排序方式，平台
                refreshCurFragment();
            }
        });
    }

    /*
    * 创建优选排序Tab的视图（文字和图标使用传入的颜色）
    * */
    private  View  tab_icon(String name , int iconID, int color, int type){

        // Inflated without a parent, since the view is handed to the tab as its custom view.
        View  newtab =  LayoutInflater.from(this).inflate(R.layout.item_good_cater_tab, null);
        TextView tv = newtab.findViewById(R.id.good_cater_tab_text);
        tv.setTextColor(getResources().getColor(color));
        tv.setText(name);

        ImageView imageView = newtab.findViewById(R.id.good_cater_tab_img);
        // The icon is wrapped and tinted with the colour-state list of the same colour resource as
        // the text, so icon and label start in the same colour.
        Drawable icon = getResources().getDrawable(iconID);
        //修改tab图像的的颜色，定义图像的ColorStateList
        Drawable tintIcon = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(tintIcon, getResources().getColorStateList(color));
        imageView.setImageDrawable(tintIcon);
        // Only type 3 is tested; any other value keeps the icon visible.
        if(type == 3){
            imageView.setVisibility(View.GONE);
        }
        return  newtab;
    }


    //商品类别Fragment列表的Adapter内部类
    private class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The page the pager last made primary, which is the one on screen; null until the pager
         * first sets a primary page.
         */
        RecomContentFragment currentFragment;
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return mFagments.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
        @Override
        public Fragment getItem( int position) {
            return mFagments.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recording the object before delegating keeps refreshCurFragment aimed at the visible
            // page after every swipe.
            currentFragment = (RecomContentFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
