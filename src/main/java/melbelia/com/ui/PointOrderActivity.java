/*
 * Shows the user's points-exchange orders in a pull-to-refresh list, with a header holding the
 * points balance and an order-number field. onCreate binds the views, then starts two independent
 * requests: one for the user profile and one for the first page of orders. Both callbacks run on
 * OkHttp threads and pass results to the handler, which updates views on the thread that created
 * the activity. cur_page is the shared paging cursor: pull-down and a successful exchange reset it
 * to 1, and the handler advances it after each page it appends. Submitting an order number with
 * platform "tb" or "pdd" reloads the list from page 1 on success.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.JifenOrderListAdapter;
import melbelia.com.bean.AppUserBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.bean.PointOrderBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PointOrderActivity extends Activity {

    /**
     * Message codes for the handler: append a page of orders, show the fetched points balance, or
     * just stop the refresh spinner.
     */
    private static final int UPDATE_ORDER_LIST = 1;
    private static final int UPDATE_USER_MSG =2;
    private static final int REFRESH_COMPLETE = 3;
    private PullToRefreshListView orderListView;
    private JifenOrderListAdapter mOrderListAdapter;
    /**
     * This is the adapter's backing list; it is changed only inside the handler, and
     * notifyDataSetChanged follows each change.
     */
    private List<PointOrderBean> mOrderList = new LinkedList<>();
    /**
     * The page the next list request will ask for, starting at 1.
     */
    private int cur_page = 1;
    /**
     * The most recently parsed page; the handler receives it as msg.obj.
     */
    private List<PointOrderBean> jsonOrderList;

    private EditText editOrderNum;
    private TextView txtBtnTao;
    private TextView txtBtnPin;
    private AppUserBean appUserBean;
    private LinearLayout linearLayoutHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_order_list);
        initView();
        initUserMsg();
        getPointOrderList();
    }


    private void initView(){
        orderListView = (PullToRefreshListView) findViewById(R.id.jifen_orders_pull_refresh_list);
        // The adapter shares mOrderList by reference, so later clear and addAll calls are seen
        // after notifyDataSetChanged.
        mOrderListAdapter = new JifenOrderListAdapter(this,mOrderList);
        orderListView.setAdapter(mOrderListAdapter);

        //下拉刷新和上滑加载
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the handler clear the list before appending, so a pull-down
                // replaces rather than extends the data.
                cur_page = 1;
                getPointOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests whatever page cur_page holds, with no reset, so it continues
                // after the last page appended.
                getPointOrderList();
            }
        });

        // 头部
        linearLayoutHeader = (LinearLayout) getLayoutInflater().inflate(
                R.layout.jifen_listview_header, orderListView, false);
        // The header is inflated with the list as parent for layout params but not attached;
        // addHeaderView below attaches it.
        editOrderNum = (EditText) linearLayoutHeader.findViewById(R.id.point_order_edit_order_num);
        txtBtnTao = (TextView) linearLayoutHeader.findViewById(R.id.point_order_btn_get_tao);
        txtBtnPin = (TextView) linearLayoutHeader.findViewById(R.id.point_order_btn_get_pin);


        // The header becomes the list's first row, scrolling with the orders and taking position 0
        // in the inner ListView.
        orderListView.getRefreshableView().addHeaderView(linearLayoutHeader);

        txtBtnPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button fixes the platform value sent with the order number: "pdd" here,
                // "tb" below.
                commitExchange("pdd");
            }
        });
        txtBtnTao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitExchange("tb");
            }
        });

        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //提交订单号兑换积分
    private void commitExchange(String type){
        String order_num = editOrderNum.getText().toString();
        // An empty order number sends no request; other text is sent unchecked.
        if (TextUtils.isEmpty(order_num)){
            ToastUtil.showToast(this,"请输入订单号");
        }else {
            Map<String, String> params_user = new TreeMap<String, String>();
            params_user.put("platform", type);
            params_user.put("order_sn", order_num);
            params_user.put("user_id", MelbeliaUtils.getUserId(this) + "");
            // Keys go out sorted by TreeMap: order_sn, platform, user_id.
            Call call_exchange = HttpUtils.getOkRequest(params_user, "http://www.shop-api.example/api2/jifen/exchange");
            call_exchange.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.showToast(PointOrderActivity.this, "访问网络失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if ("200".equals(String.valueOf(response.code()))) {
                        String responseStr = response.body().string();
                        Log.e("userSign", responseStr + "==" + response.code());
                        if (!PersonalUtil.isGoodJson(responseStr) || responseStr.isEmpty()) {
                            ToastUtil.showToast(PointOrderActivity.this, "错误的JSON格式！");
                        } else {
                            JsonParser jsonParser = new JsonParser();
                            JsonObject returnData = jsonParser.parse(responseStr).getAsJsonObject();
                            String code =returnData.get("code").getAsString();
                            if ("000000".equals(code)){
                                ToastUtil.showToast(PointOrderActivity.this,"兑换积分成功！");
                                // After a successful exchange the list is reloaded from page 1, so
                                // the new entry appears and earlier pages are replaced.
                                cur_page = 1;
                                getPointOrderList();
                            }else {
                                // The server's "msg" text is shown for any code other than
                                // "000000".
                                ToastUtil.showToast(PointOrderActivity.this,"兑换积分失败："+returnData.get("msg").getAsString());
                            }

                        }
                    } else {
                        response.close();
                        ToastUtil.showToast(PointOrderActivity.this, "连接服务器失败，请稍后再试！");
                    }
                }
            });
        }
    }

    //获取兑换积分列表
    private void getPointOrderList(){
        Map<String, String> params_order = new TreeMap<String, String>();

        params_order.put("user_id", MelbeliaUtils.getUserId(this)+"");
        // For example, after page 1 has been appended cur_page is 2, so a pull-up sends page "2".
        params_order.put("page", cur_page + "");
        Call call_order = HttpUtils.getOkRequest(params_order, "http://www.shop-api.example/api2/jifen/exchange_list");
        call_order.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(PointOrderActivity.this, "请检查您的网络！");
                // Every failure path sends REFRESH_COMPLETE, so the pull-to-refresh spinner stops
                // even though no data changed.
                handler.sendEmptyMessage(REFRESH_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testCommission", responseStr);
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(PointOrderActivity.this, "错误的JSON格式！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    } else {
                        BaseBean b = gson.fromJson(responseStr, BaseBean.class);
                        // A total of 0 is treated as the end of the data: a toast is shown and
                        // cur_page is not advanced, so the next pull-up asks for the same page
                        // again.
                        if (b.getData().getTotal() > 0) {
                            // The data is written back to JSON and parsed again with a TypeToken,
                            // so Gson yields a typed List<PointOrderBean> whatever form the
                            // generic BaseBean held it in.
                            String json = gson.toJson(b.getData().getData());
                            jsonOrderList = gson.fromJson(json, new TypeToken<List<PointOrderBean>>() {
                            }.getType());
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_ORDER_LIST;
                            msg.obj = jsonOrderList;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showToast(PointOrderActivity.this, "没有更多的订单！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                        }
                    }

                } else {
                    response.close();
                    ToastUtil.showToast(PointOrderActivity.this, "连接服务器失败，请稍后再试！");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to that
     * thread's looper; all list and header view updates go through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ORDER_LIST:
                    // Page 1 means a fresh load, so old rows are dropped before the new ones are
                    // added; later pages are appended.
                    if (cur_page == 1) {
                        mOrderList.clear();
                    }
                    mOrderList.addAll((List<PointOrderBean>) msg.obj);
                    // The cursor advances only after a page is actually appended; for example,
                    // loading page 1 leaves cur_page at 2 for the next pull-up.
                    cur_page++;
                    mOrderListAdapter.notifyDataSetChanged();
                    // Ends the refresh spinner started by either pull direction.
                    orderListView.onRefreshComplete();

                    break;

                case UPDATE_USER_MSG:
                    // The score view is found inside the header layout, not in the activity
                    // layout.
                    TextView txtScore = (TextView) linearLayoutHeader.findViewById(R.id.point_order_txt_score);
                    // appUserBean is set by the profile callback just before this message is sent.
                    txtScore.setText(appUserBean.getJifen());
                    break;
                case REFRESH_COMPLETE:
                    orderListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    //获取用户信息
    private void initUserMsg(){
        Map<String, String> params_user = new TreeMap<String, String>();

        params_user.put("user_id", MelbeliaUtils.getUserId(this)+"");
        Call call_user = HttpUtils.getOkRequest(params_user, "http://www.shop-api.example/api/user/index");
        call_user.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(PointOrderActivity.this, "访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("userMsg", responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(PointOrderActivity.this, "错误的JSON格式！");
                        return;
                    }
                    // The profile comes wrapped in BaseBeanSingle; a null data field counts as
                    // failure and leaves the header score unchanged.
                    BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                    if (b.getData() != null) {
                        String json = gson.toJson(b.getData());
                        // The same JSON round trip as the order list, turning the generic data
                        // into a typed AppUserBean.
                        appUserBean = gson.fromJson(json, new TypeToken<AppUserBean>() {
                        }.getType());
                        // The message carries no payload; the handler reads appUserBean directly.
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_USER_MSG;
                        handler.sendMessage(msg);

                    } else {
                        ToastUtil.showToast(PointOrderActivity.this, "获取用户信息失败！");
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(PointOrderActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }


}
