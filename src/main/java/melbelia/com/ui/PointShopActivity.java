/*
 * Shows a paged list of point-priced goods, with the current user's nickname, score and avatar
 * shown above it. When the activity is created, goodBeanList is bound to pointGoodAdapter and two
 * OkHttp requests start: one for a page of goods and one for the user's profile. Their callbacks
 * run on network threads, so they only parse the JSON and post a what-code to handler. The handler
 * is the only place that touches the views and the shared list. cur_page is shared by the pull
 * listeners, the request builder and the handler: a pull-down resets it to 1, and each delivered
 * page advances it by one.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.PointGoodAdapter;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.AppUserBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PointShopActivity extends Activity{



    /**
     * What-codes for handler: a parsed page of goods in msg.obj, a loaded profile in appUserBean,
     * and stopping the refresh spinner without new data.
     */
    private static final int UPDATE_GOOD_LIST = 1;
    private static final int UPDATE_USER_MSG = 2;
    private static final int REFRESH_COMPLETE = 3;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Next page to request, starting at 1. When a page arrives while this is still 1, the handler
     * replaces the rows instead of appending them.
     */
    private int cur_page = 1;
    private ImageView pointHeadImg;
    private PointGoodAdapter pointGoodAdapter;
    /**
     * Backing list handed to pointGoodAdapter. It is changed only inside handler, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<AppGoodBean> goodBeanList = new LinkedList<>();
    private int last_page;
    /**
     * Written by the profile callback on a network thread before UPDATE_USER_MSG is posted, so the
     * handler never reads it before it is set.
     */
    private AppUserBean appUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_shop);
        initView();
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pointGoodAdapter = new PointGoodAdapter(this,goodBeanList);
        mPullRefreshListView.setAdapter(pointGoodAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset so that the request asks for page 1 and the handler clears the old rows
                // instead of appending to them.
                cur_page = 1;
                getJifenGoodList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull-up keeps cur_page, so it fetches the page after the last one
                    // delivered; after pages 1 and 2 have arrived, cur_page is 3.
                    getJifenGoodList();
            }
        });
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pointHeadImg = (ImageView) findViewById(R.id.point_shop_img_head);
        // Both requests start without waiting for each other, and they may finish in any order
        // because each posts its own message.
        getJifenGoodList();
        initUserMsg();

    }

    private List<AppGoodBean> jsonGoodList = new LinkedList<>();
    /**
     * Created during field initialisation on the main thread, so messages are handled on the main
     * looper, where the list and views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case UPDATE_GOOD_LIST:
                    // For example, on the first load cur_page is 1, so the rows are cleared, page
                    // 1's items are added and cur_page becomes 2; a later pull-up then requests
                    // page 2 and appends it.
                    if (cur_page == 1){
                        goodBeanList.clear();
                    }
                    goodBeanList.addAll((List<AppGoodBean>) message.obj);
                    cur_page++;
                    pointGoodAdapter.notifyDataSetChanged();
                    // Ends the pull animation whether the load came from a gesture or from the
                    // initial call in initView.
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case UPDATE_USER_MSG:
                    ((TextView) findViewById(R.id.point_shop_txt_nickname)).setText(appUserBean.getNickname());
                    ((TextView) findViewById(R.id.point_shop_txt_score)).setText(appUserBean.getJifen());
                    // The avatar URL loads asynchronously into pointHeadImg, using the shared
                    // image options and the display listener.
                    imageLoader.displayImage(appUserBean.getAva(), pointHeadImg, Constants.IMAGE_OPTIONS, animateFirstListener);
                    break;
                // Posted by each failure path of the goods request, so the spinner stops even when
                // no rows arrive.
                case REFRESH_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    private void getJifenGoodList() {
        // TreeMap iterates its keys in sorted order; size fixes each page at 10 items.
        final Map<String, String> params_good = new TreeMap<>();
        params_good.put("size", "10");
        params_good.put("page",""+cur_page);
        params_good.put("user_id","" + MelbeliaUtils.getUserId(this));

        // The page number is read when the request is built; cur_page only advances later, in
        // handler, once a page has been parsed.
        Call call_good = HttpUtils.getOkRequest(params_good,"http://www.shop.example/api2/goods/jifen");
        call_good.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(PointShopActivity.this, "访问网络失败");
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("tesPointGoods",params_good.toString() + response.toString());
                // Only HTTP 200 bodies are read and parsed; any other status closes the response,
                // shows an error toast and stops the spinner.
                if ("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    if (PersonalUtil.isGoodJson(responseStr)){
                        // good json
                        BaseBean baseBean = gson.fromJson(responseStr,BaseBean.class);
                        // A total of zero means no goods matched, so the shown rows stay as they
                        // are and only the spinner stops.
                        if (baseBean.getData().getTotal() > 0){
                            last_page = baseBean.getData().getLast_page();
                            // The inner data is written back to JSON and parsed again with a
                            // TypeToken, which turns it into AppGoodBean objects.
                            String json = gson.toJson(baseBean.getData().getData());
                            jsonGoodList  = gson.fromJson(json,new TypeToken<List<AppGoodBean>>(){}.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            // The parsed list travels to the main thread in msg.obj and is copied
                            // into goodBeanList there.
                            msg.obj = jsonGoodList;
                            handler.sendMessage(msg);
                        }else {
                            ToastUtil.showToast(PointShopActivity.this,"没有商品结果！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                        }
                    }else {

                        ToastUtil.showToast(PointShopActivity.this,"错误的JSON格式！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    }
                }else {
                    response.close();
                    ToastUtil.showToast(PointShopActivity.this,"连接服务器失败，请稍后再试！");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }
            }
        });
    }

    private void initUserMsg() {

        final Map<String, String> params_user = new TreeMap<>();
        params_user.put("user_id", "" + MelbeliaUtils.getUserId(this));




        Call call_user = HttpUtils.getOkRequest(params_user, "http://www.shop.example/api/user/index");
        call_user.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(PointShopActivity.this,"访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same status gate as the goods request, but these failure paths only show a toast
                // and leave the spinner alone.
                if ("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();
                    Log.e("userMsg",responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)){
                        ToastUtil.showToast(PointShopActivity.this,"错误的JSON格式！");
                        return;
                    }
                    BaseBeanSingle baseBeanSingle = gson.fromJson(responseStr,BaseBeanSingle.class);
                    // If data is null, no message is posted, so the header views keep whatever the
                    // layout gave them.
                    if (baseBeanSingle.getData() != null){

                        String json = gson.toJson(baseBeanSingle.getData());
                        // Assigned before the message is sent, so the handler reads the new
                        // profile.
                        appUserBean = gson.fromJson(json,new TypeToken<AppUserBean>(){}.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_USER_MSG;
                        handler.sendMessage(msg);
                    }else {
                        ToastUtil.showToast(PointShopActivity.this,"获取用户信息失败！");
                    }
                }else {
                    response.close();
                    ToastUtil.showToast(PointShopActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });

    }
}
