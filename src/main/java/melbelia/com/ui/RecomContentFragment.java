/*
 * Fragment that shows one category's goods as a paged pull-to-refresh list; tapping a row opens
 * the goods detail screen. getLayoutId, initView and getDataFromServer override BaseFragement
 * hooks, and getDataFromServer starts the first load. The query state (category, keyword, sort,
 * nav and platform) lives in fields. getGoodListByCateId reads these fields each time it builds a
 * request, and putParams and refreshList change them from outside. OkHttp callbacks only post
 * messages; handler updates goodBeanList, advances cur_page and stops the spinner.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.DayRecomGoodAdapter;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RecomContentFragment extends BaseFragement {

    private static final int UPDATE_GOOD_LIST = 1;
    private static final int REFRESH_COMPLETE = 2;

    private PullToRefreshListView mPullRefreshListView;
    private int mItemCount = 9;
    /**
     * Next page to request. Pull-down and refreshList reset it to 1, and the handler advances it
     * after each delivered page.
     */
    private int cur_page = 1;
    private DayRecomGoodAdapter dayRecomGoodAdapter;
    /**
     * Backing list of dayRecomGoodAdapter, changed only inside handler on the main thread.
     */
    private List<AppGoodBean> goodBeanList = new LinkedList<>();
    /**
     * Query defaults until getInstance, putParams or refreshList set other values; each request
     * sends them unchanged.
     */
    private String cate_id = "0";
    private String search_str = "";
    private String sortId = "0";
    private String nav = "0";
    private int last_page;

    /**
     * Sets only the category; keyword, sort, nav and platform keep their defaults until putParams
     * or refreshList change them.
     */
    public static RecomContentFragment getInstance(String cate_id) {
        RecomContentFragment mf = new RecomContentFragment();
        mf.cate_id = cate_id;
        return mf;
    }

    @Override
    protected void initView() {

        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.pull_refresh_list);
        dayRecomGoodAdapter = new DayRecomGoodAdapter(mContext, goodBeanList);
        mPullRefreshListView.setAdapter(dayRecomGoodAdapter);

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Resetting to page 1 makes the handler replace the rows rather than
                        // append to them.
                        cur_page = 1;
                        getGoodListByCateId();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                            // Keeps cur_page, so this loads the page after the last one delivered.
                            getGoodListByCateId();
                    }
                });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked bean comes from the row view's tag under key_tag, not from position,
                // so the row view must carry its AppGoodBean there.
                AppGoodBean appGoodBean = (AppGoodBean) view.getTag(R.string.key_tag);
                goGoodDetail(appGoodBean);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recom_content;
    }

    @Override
    protected void getDataFromServer() {
        getGoodListByCateId();
    }

    private List<AppGoodBean> jsonGoodList = new LinkedList<>();
    /**
     * Platform sent with every request; only putParams and refreshList change it.
     */
    private String curPlat = "tb";
    /**
     * Built on the main thread with the default looper, so the list, adapter and spinner are only
     * touched here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case UPDATE_GOOD_LIST:
                    // For example, after refreshList sets cur_page to 1, the next delivered page
                    // clears the old rows, adds the new items and moves cur_page to 2.
                    if (cur_page == 1) {
                        goodBeanList.clear();
                    }
                    goodBeanList.addAll((List<AppGoodBean>) message.obj);
                    cur_page++;
                    dayRecomGoodAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case REFRESH_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    private void getGoodListByCateId() {

        // Every query field is read at call time, so values set by putParams or refreshList apply
        // to the next request built here.
        final Map<String, String> params_recom = new TreeMap<>();
        params_recom.put("size", "10");
        params_recom.put("nav",nav);
        params_recom.put("page", "" + cur_page);
        params_recom.put("cate", cate_id);
        params_recom.put("sort",sortId);
        params_recom.put("keyword",search_str);
        params_recom.put("platform",curPlat);
        params_recom.put("user_id", "" + MelbeliaUtils.getUserId(mContext));


        Call call_recom = HttpUtils.getOkRequest(params_recom, "http://www.shop.example/api2/goods/app");
        call_recom.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(), "请检查您的网络！");
                // A network failure still posts REFRESH_COMPLETE, so the pull spinner stops.
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only an HTTP 200 body is parsed; other statuses close the response, show a toast
                // and stop the spinner.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testGoodList", responseStr);
                    Gson gson = new Gson();
                    if (PersonalUtil.isGoodJson(responseStr)) {
                        // good json
                        BaseBean baseBean = gson.fromJson(responseStr, BaseBean.class);
                        // A total of zero leaves the current rows as they are and only stops the
                        // spinner.
                        if (baseBean.getData().getTotal() > 0) {
                            last_page = baseBean.getData().getLast_page();
                            // The inner data is written back to JSON and parsed again with a
                            // TypeToken, which turns it into a typed list of AppGoodBean.
                            String json = gson.toJson(baseBean.getData().getData());
                            jsonGoodList = gson.fromJson(json, new TypeToken<List<AppGoodBean>>() {
                            }.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            // The parsed page is handed to the main thread in msg.obj and copied
                            // into goodBeanList there.
                            msg.obj = jsonGoodList;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showToast(getActivity(), "没有商品结果！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "错误的JSON格式！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(), "连接服务器失败，请稍后再试！");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }
            }
        });
    }

    /**
     * 前往商品详情
     * @param appGoodBean
     */
    private void goGoodDetail(AppGoodBean appGoodBean) {
        // The bean is passed as a Serializable extra under the key appGoodBean.
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appGoodBean",appGoodBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //设置查询参数
    public void putParams(String cate_id,String search_str,String sort,String nav,String platform) {
        // Only stores the values and starts no request; the next load, by pull or by
        // getDataFromServer, uses them.
        this.cate_id = cate_id;
        this.search_str = search_str;
        this.sortId = sort;
        this.nav = nav;
        this.curPlat = platform;

    }

    //刷新商品列表
    public void refreshList(String search_str,String sort,String platform) {
        // Unlike putParams, this keeps cate_id and nav, changes only keyword, sort and platform,
        // and then reloads at once.
        this.search_str = search_str;
        this.sortId = sort;
        this.curPlat = platform;

        // Back to page 1, so the reply replaces the shown rows instead of being appended after
        // them.
        cur_page = 1;

        if (!jsonGoodList.isEmpty())
            jsonGoodList.clear();

        // setRefreshing only shows the refreshing state; the library calls the refresh listener
        // after a pull gesture, not here, so the list is fetched here.
        mPullRefreshListView.setRefreshing(true);
        getGoodListByCateId();
    }
}
