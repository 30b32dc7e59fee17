/*
 * Runs a search screen with two modes chosen by a top tab: mode 1 hands the typed text to
 * TimeKillActivity, and mode 2 shows a drop-down popup list filled page by page from a goods
 * endpoint, for the platform picked in the popup's own tab. Network calls finish in OkHttp
 * callbacks off the UI thread and report back by message code to the handler, which after setup is
 * where the result list, adapter and tag views change. cur_page, cur_search_string, curPlat and
 * the static goodId are shared by the click listeners, the request builder and the handler, so
 * each request reads whatever they hold when it is built. initView must run before setCurSearch,
 * which uses the views it creates.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nex3z.flowlayout.FlowLayout;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.R;
import melbelia.com.adapter.DayRecomGoodAdapter;
import melbelia.com.adapter.TaoGoodListAdapter;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.bean.BaseBean2;
import melbelia.com.bean.FilterItemBean;
import melbelia.com.bean.TaoGoodBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.SupportPopupWindow;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchFragment extends BaseFragement {

    private FlowLayout searchTagFlow;
    /**
     * Most recent page parsed by getSearchGoodList; each response overwrites it and passes the
     * same list to the handler in Message.obj.
     */
    private List<AppGoodBean> jsonGoodList;
    private List<TaoGoodBean> jsonTaoGoodBean;
    /**
     * Backing list of dayRecomGoodAdapter; the handler clears and refills this same instance, so
     * assigning a new list to the field would detach it from the adapter.
     */
    private List<AppGoodBean> goodBeanList = new LinkedList<>();
    private List<TaoGoodBean> taoGoodBeanList = new LinkedList<>();
    private DayRecomGoodAdapter dayRecomGoodAdapter;
    private TaoGoodListAdapter taoGoodListAdapter;
    private PullToRefreshListView searchResultListView;
    /**
     * Next page to request; starts at 1, is reset to 1 by a new web search or a platform switch,
     * and advances only after a page of goods arrives.
     */
    private int cur_page = 1;
    private TextView txtIsLoading;
    private SupportPopupWindow searchResultWindow;
    /**
     * Text captured at the last commit click; pull-up paging and platform switches reuse it rather
     * than rereading the edit box.
     */
    private String cur_search_string = "";
    private EditText searchEditText;
    /**
     * Message codes the network callbacks send to handler; REFRESH_COMPLETE only stops the
     * pull-to-refresh indicator.
     */
    private static final int UPDATE_GOOD_LIST = 1;
    private static final int UPDATE_SEARCH_TAG = 2;
    private static final int NOTHING_UPDATE_TAG = 3;
    private static final int REFRESH_COMPLETE = 4;
    /**
     * Filled on an OkHttp callback thread by getSearchTag and read on the handler's thread when
     * UPDATE_SEARCH_TAG arrives.
     */
    private List<FilterItemBean> filterItemBeansList = new LinkedList<>();
    //cur_search_type：1表示APP内搜索，2表示全网搜索
    private int cur_search_type = 1;
    /**
     * Sent as the platform parameter; the popup's tabs set it to "tb" or "pdd".
     */
    private String curPlat = "tb";
    private int last_page;
    private TabLayout tabLayout;
    /**
     * Static, so it is shared by every instance; once setCurSearch stores a non-empty id, later
     * web searches send it as goods_id until setCurSearch stores another.
     */
    public static String goodId = "";

    /**
     * Builds the mode tabs, hint, popup and commit button, then starts the tag request; the popup
     * is created before the button listener is set, since the click handler uses
     * searchResultWindow.
     */
    @Override
    protected void initView() {
        tabLayout = (TabLayout) mView.findViewById(R.id.search_top_tab);
        tabLayout.addTab(tabLayout.newTab().setText("搜APP"));
        tabLayout.addTab(tabLayout.newTab().setText("搜全网"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the second tab added above, so it selects web search; any other
                // position falls back to in-app search.
                if(tab.getPosition()==1){
                    cur_search_type=2;
                }else{
                    cur_search_type=1;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        searchEditText = (EditText) mView.findViewById(R.id.search_edit_text_content);

        // The hint is wrapped in a span so it draws at 15 with the true flag making the unit dp,
        // without changing the size of typed text.
        SpannableString ss = new SpannableString(" 请输入需要搜索的关键词");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEditText.setHint(new SpannedString(ss));
        searchTagFlow = (FlowLayout) mView.findViewById(R.id.search_tag_flow);
        initReultWindow();

        mView.findViewById(R.id.search_btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before branching so later pages and platform switches search the same
                // text.
                cur_search_string = searchEditText.getText().toString();
                // Web search restarts at page 1 so the handler replaces rather than appends to the
                // current results; empty text is still sent, with the keyword parameter left out.
                if(cur_search_type==2){
                    cur_page=1;
                    // An already visible window is not shown again; the popup drops 10 pixels
                    // below the button.
                    if (!searchResultWindow.isShowing()) {
                        searchResultWindow.showAsDropDown(v,0,10);
                    }
                    getSearchGoodList(cur_search_string);
                }else{
                    // In-app mode needs text and opens TimeKillActivity with it under the
                    // search_content extra instead of querying here.
                    if(TextUtils.isEmpty(cur_search_string)){
                        ToastUtil.showToast(getActivity(),"请输入需要搜索的内容！");
                    }else {
                        Intent intent = new Intent(getActivity(), TimeKillActivity.class);
                        intent.putExtra("search_content", cur_search_string);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        // Tags are fetched once per initView call; their views appear when the handler receives
        // UPDATE_SEARCH_TAG.
        getSearchTag();
    }

    /**
     * Inflates the results popup and wires its platform tabs, list and paging; the adapter is
     * built over goodBeanList, which the handler later mutates in place.
     */
    public void initReultWindow() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_search_good, null);
        txtIsLoading = (TextView) popupView.findViewById(R.id.txt_is_loading);
        TabLayout palTabLayout = (TabLayout) popupView.findViewById(R.id.search_top_platform_tab);
        palTabLayout.addTab(palTabLayout.newTab().setText("淘宝"));
        palTabLayout.addTab(palTabLayout.newTab().setText("拼多多"));
        palTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching platform restarts at page 1 and reruns the captured text, so the
                // handler clears the old platform's results before adding the new page.
                if(tab.getPosition()==0){
                    curPlat="tb";
                }else if(tab.getPosition()==1){
                    curPlat="pdd";
                }
                cur_page=1;
                getSearchGoodList(cur_search_string);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        searchResultListView = (PullToRefreshListView) popupView.findViewById(R.id.good_search_pull_refresh_list);
        // Only pulling up from the end is enabled, so the pull-down callback stays empty; each
        // pull-up requests cur_page, which the handler already advanced, e.g. after the first page
        // arrives cur_page is 2, so the first pull-up asks for page 2 and appends it.
        searchResultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        dayRecomGoodAdapter = new DayRecomGoodAdapter(mContext, goodBeanList);
        searchResultListView.setAdapter(dayRecomGoodAdapter);
        dayRecomGoodAdapter.notifyDataSetChanged();
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The raw list position is passed on; goGoodDetail subtracts one from it.
                goGoodDetail(i);
            }
        });
        searchResultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSearchGoodList(cur_search_string);
            }
        });

        // The popup height is the screen height minus 213dp in pixels; for example, a
        // 1920-pixel-high screen where dip2px returns 639 gives a 1281-pixel window.
        float screenHeigh = getResources().getDisplayMetrics().heightPixels;
        float dipOther= PersonalUtil.dip2px(mContext,213);
        Log.e("testHeight",screenHeigh+"=="+dipOther);

        searchResultWindow = new SupportPopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, Math.round(screenHeigh - dipOther));
        // These keyboard settings let the popup take input focus for the soft keyboard and resize
        // alongside it.
        searchResultWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        searchResultWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        searchResultWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFF));
        // Touches outside the popup can dismiss it; the dismiss listener does nothing, so the
        // results, cur_page and platform remain for the next time the window is shown.
        searchResultWindow.setOutsideTouchable(true);
        searchResultWindow.setAnimationStyle(R.style.pop_search_result);
        searchResultWindow.setClippingEnabled(true);
        searchResultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Opens GoodDetailActivity for the tapped result, passing the bean and the current search mode
     * in a Bundle.
     */
    private void goGoodDetail(int pos) {
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        // The position is shifted down by one before indexing, so list position 1 opens
        // goodBeanList index 0.
        AppGoodBean appGoodBean = goodBeanList.get(pos - 1);

        bundle.putSerializable("appGoodBean", appGoodBean);
        bundle.putInt("cur_search_type",cur_search_type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Requests one page of ten goods for curPlat and the given text and sends the outcome to
     * handler; network failures, rejected bodies and non-200 replies post REFRESH_COMPLETE so the
     * pull-up indicator stops.
     */
    private void getSearchGoodList(String search_content) {
        // The loading label appears only for a first page; later pages rely on the pull-to-refresh
        // indicator.
        if (cur_page == 1) {
            txtIsLoading.setVisibility(View.VISIBLE);
        }

        // A TreeMap keeps keys sorted, so the logged parameters appear in alphabetical order.
        Map<String, String> params_search = new TreeMap<String, String>();
        params_search.put("size", "10");
        params_search.put("nav", "0");
        params_search.put("page", "" + cur_page);
        // The emptiness test reads the field while the value comes from the argument; the commit
        // click, platform switch and pull-up all pass that same field.
        if (cur_search_string != null && !cur_search_string.isEmpty()) {
            params_search.put("keyword", "" + search_content);
        }
        params_search.put("user_id", "" + MelbeliaUtils.getUserId(mContext));
        params_search.put("platform", curPlat);
        // goods_id is added only when the static goodId is non-empty.
        if(!TextUtils.isEmpty(goodId)){
            params_search.put("goods_id", goodId);
        }
        Log.e("testSearch",params_search.toString());

        Call call_search = HttpUtils.getOkRequest(params_search, "http://www.app-server.example/api2/goods/www");
        // OkHttp runs these callbacks off the UI thread, so results go through the handler rather
        // than touching views directly.
        call_search.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(),"请检查您的网络！");
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is compared as text; anything but 200 closes the response, shows a
                // server error and stops the refresh.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testSearch",responseStr);
                    Gson gson = new Gson();
                    // isGoodJson screens the body before Gson parses it; a rejected body ends here
                    // after releasing the refresh indicator.
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                        return;
                    }
                    BaseBean b = gson.fromJson(responseStr, BaseBean.class);
                    // The nested data list is serialized back to JSON and reparsed with a
                    // TypeToken so its elements become AppGoodBean objects; an empty list sends
                    // NOTHING_UPDATE_TAG instead.
                    if (b.getData().getData().size() > 0) {
                        String json = gson.toJson(b.getData().getData());
                        jsonGoodList = gson.fromJson(json, new TypeToken<List<AppGoodBean>>() {
                        }.getType());
                        if (jsonGoodList.size() > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            msg.obj = jsonGoodList;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = NOTHING_UPDATE_TAG;
                        handler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }

            }
        });
    }

    /**
     * Builds the same paging and keyword parameters as getSearchGoodList, without platform or
     * goods_id, for a different endpoint, and parses results as TaoGoodBean into jsonTaoGoodBean.
     */
    private void getGoodListByTaoBao(String search_content) {
        Map<String, String> params_search = new TreeMap<String, String>();
        params_search.put("size", "10");
        params_search.put("nav", "0");
        params_search.put("page", "" + cur_page);
        if (cur_search_string != null && !cur_search_string.isEmpty()) {
            params_search.put("keyword", "" + search_content);
        }
        params_search.put("user_id", "" + MelbeliaUtils.getUserId(mContext));
        Log.e("testSearch",params_search.toString());
        Call call_search = HttpUtils.getOkRequest(params_search, "http://www.app-server.example/api/taobao/index");
        call_search.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(),"请检查您的网络！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("testTaoSearch",String.valueOf(response.code()));
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testTaoSearch",responseStr);
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                        return;
                    }
                    BaseBean b = gson.fromJson(responseStr, BaseBean.class);
                    Log.e("testSearch",responseStr);
                    if (b.getData().getData().size() > 0) {
                        String json = gson.toJson(b.getData().getData());
                        Log.e("testTaoSearch",json);
                        jsonTaoGoodBean = gson.fromJson(json, new TypeToken<List<TaoGoodBean>>() {
                        }.getType());
                        if (jsonTaoGoodBean.size() > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Log.e("testSearch","2222");
                        Message msg = handler.obtainMessage();
                        msg.what = NOTHING_UPDATE_TAG;
                        handler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }

            }
        });
    }

    /**
     * Fetches up to ten suggestion tags and hands them to the handler; an empty tag list sends
     * nothing, leaving the flow layout unchanged.
     */
    private void getSearchTag() {
        Map<String, String> params_tag = new TreeMap<String, String>();
        params_tag.put("size", "10");
        Call call_tag = HttpUtils.getOkRequest(params_tag, "http://www.app-server.example/api/tag/index");
        call_tag.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(),"请检查您的网络！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(getActivity(),"错误的JSON格式！");
                        return;
                    }
                    BaseBean2 b = gson.fromJson(responseStr, BaseBean2.class);
                    Log.e("testSearch",responseStr);
                    if (b.getData().size() > 0) {
                        String json = gson.toJson(b.getData());
                        List<FilterItemBean> jsonTagList = gson.fromJson(json, new TypeToken<List<FilterItemBean>>() {
                        }.getType());
                        // The shared list is replaced in place before the message is posted, so
                        // the handler sees the complete new set.
                        filterItemBeansList.clear();
                        filterItemBeansList.addAll(jsonTagList);
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_SEARCH_TAG;
                        handler.sendMessage(msg);
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(),"连接服务器失败，请稍后再试！");
                }

            }
        });
    }

    @Override
    protected void getDataFromServer() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Starts a web search from outside the fragment with preset text and goods id; it uses
     * tabLayout, searchEditText and mView, so initView must already have run.
     */
    public void setCurSearch(String content,String curGoodId){
        tabLayout.getTabAt(1).select();
        searchEditText.setText(content);
        // Assigned directly because selecting a tab that is already selected does not call
        // onTabSelected, so the listener alone would not switch to web mode.
        cur_search_type=2;
        goodId=curGoodId;
        // The programmatic click reuses the commit path: the text is captured, cur_page reset, the
        // popup shown and the first page requested.
        mView.findViewById(R.id.search_btn_commit).performClick();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; every network result reaches
     * the views through this switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case UPDATE_GOOD_LIST:
                    // Page 1 hides the loading label and replaces the results, later pages append;
                    // cur_page then advances, e.g. from 1 to 2 after the first ten goods arrive.
                    if (cur_page == 1) {
                        txtIsLoading.setVisibility(View.GONE);
                    }
                    if(cur_page==1){
                        goodBeanList.clear();
                    }
                    goodBeanList.addAll((List<AppGoodBean>) message.obj);
                    cur_page++;
                    dayRecomGoodAdapter.notifyDataSetChanged();
                    searchResultListView.onRefreshComplete();
                    break;
                case UPDATE_SEARCH_TAG:
                    // Each pass appends tag views without clearing searchTagFlow, so a second tag
                    // response adds to those already shown.
                    for (int i = 0; i < filterItemBeansList.size(); i++) {
                        FilterItemBean filterItemBean = filterItemBeansList.get(i);
                        TextView tv = new TextView(mContext);

                        tv.setText(filterItemBean.getName());
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tv.setTextColor(mContext.getResources().getColor(R.color.gray_light_font));
                        tv.setBackgroundResource(R.drawable.search_tag_background);

                        // A tag click only copies its text into the search box; the commit button
                        // still has to be pressed to search.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TextView tv = (TextView) v;
                                String h = (String) tv.getText();
                                searchEditText.setText(h);
                            }
                        });
                        searchTagFlow.addView(tv);
                    }
                    break;
                // A no-result reply stops the refresh but leaves the current list and cur_page as
                // they were.
                case NOTHING_UPDATE_TAG:
                    ToastUtil.showToast(getActivity(),"没有商品结果！");
                    searchResultListView.onRefreshComplete();
                    break;
                case REFRESH_COMPLETE:
                    searchResultListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
