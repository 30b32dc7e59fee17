/*
 * Shows a user's commission summary and a paged list of commission orders for one of two
 * platforms, and lets the user ask for a cash withdrawal. Three OkHttp requests run on background
 * threads: one fetches an order page with the header statistics, one fetches the withdrawable
 * amount and its status, and one submits a withdrawal. The callbacks store their parsed results in
 * fields and post a message code to the handler, which updates the list and header views from
 * those fields. cur_page and cur_commis_type decide which page and platform the next order request
 * asks for.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.OrderListAdapter;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.bean.CommissionOrderBean;
import melbelia.com.bean.OrderBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The pull-to-refresh list owns the header view, so every summary, tab and withdraw view here is
 * found through headerView and not through the activity layout.
 */
public class CommissionActivity extends Activity {
	private TextView txtCurMonth;
	private TextView txtPreMonth;
	private TextView txtTodayClick;
	private TextView txtTodayPayCount;
	private TextView txtTodayJihuaIn;
	private TextView txtParnerClick;
	private TextView txtParnerPayCount;
	private TextView txtParnerJihuaIn;
	private TextView nextLevelParner;
	private TextView txtAccountAmount;
	private TextView btnWithDrawCash;

	private View headerView;
	private PullToRefreshListView orderListView;
	private OrderListAdapter mOrderListAdapter;
	/**
	 * The adapter receives this same list instance, so the handler changes it in place and then
	 * calls notifyDataSetChanged; replacing the reference would leave the adapter showing the old
	 * list.
	 */
	private List<OrderBean> mOrderList = new LinkedList<>();
	/**
	 * Written by the order callback on a background thread just before UPDATE_ORDER_LIST is
	 * posted, and read by the handler when it runs.
	 */
	private List<OrderBean> jsonOrderList;
	
	/**
	 * Message codes posted from the network callbacks to the handler.
	 */
	private final static int UPDATE_ORDER_LIST = 1;
	private final static int UPDATE_MONEY_STATUS = 2;
	private final static int NO_MORE_ORDER = 3;
	private final static int REFRESH_COMPLETE = 4;
	
	/**
	 * Advanced only after a non-empty page has been shown; for example, after the first load
	 * cur_page is 2, and a pull-up that finds no orders leaves it at 2, so the next pull-up asks
	 * for page 2 again.
	 */
	private int cur_page = 1; //当前页码
	private String cur_commis_type = "tb"; //tb--淘宝  pdd--拼多多
	
	/**
	 * Stays null until the first non-empty order page arrives; the tab listener and
	 * commitWithDrawCash both check for null before using it.
	 */
	private CommissionOrderBean commissionOrderBean;
	private String cur_money = "0";
	private String cur_money_status;

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper; this is
	 * where the network results reach the views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_ORDER_LIST:
				// Page 1 means a pull-down, a platform switch or the first load, so the old rows
				// are dropped before the new ones are added; later pages are appended.
				if (cur_page == 1) {
					mOrderList.clear();
				}
				mOrderList.addAll(jsonOrderList);
				cur_page++;
				mOrderListAdapter.notifyDataSetChanged();
				// Stops the pull-to-refresh indicator; each message case calls this so no request
				// path leaves the list spinning.
				orderListView.onRefreshComplete();
				nextLevelParner.setText(Html.fromHtml("下级合伙人<font color='red'>"+
							commissionOrderBean.getPartner_count()+"</font>人"));
				txtCurMonth.setText("￥"+commissionOrderBean.getCommission_amount_yugu());
				txtPreMonth.setText("￥"+commissionOrderBean.getCommission_amount_real());

				// Shows the day that the header's day tab currently selects, where position 1 is
				// yesterday, so a new page does not reset a day the user already picked.
				if (((TabLayout) headerView.findViewById(R.id.commssion_top_tab)).getSelectedTabPosition() == 1) {
					txtTodayClick.setText(commissionOrderBean.getYestoday_click());
					txtTodayPayCount.setText(commissionOrderBean.getYestoday_pay());
					txtTodayJihuaIn.setText(commissionOrderBean.getYestoday_yugu());
				} else {
					txtTodayClick.setText(commissionOrderBean.getToday_click());
					txtTodayPayCount.setText(commissionOrderBean.getToday_pay());
					txtTodayJihuaIn.setText(""+commissionOrderBean.getToday_yugu());
				}

				txtParnerClick.setText(commissionOrderBean.getPartner_order_today());
				txtParnerPayCount.setText(""+commissionOrderBean.getPartner_yugu_today());
				txtParnerJihuaIn.setText(""+commissionOrderBean.getPartner_yugu_month());
				break;

			// Sent when the server replies with success but no orders for the requested page.
			case NO_MORE_ORDER:
				//切换平台后第一页没有订单时，清空上一个平台的订单
				if (cur_page == 1) {
					mOrderList.clear();
					mOrderListAdapter.notifyDataSetChanged();
				}
				orderListView.onRefreshComplete();
				break;

			case REFRESH_COMPLETE:
				orderListView.onRefreshComplete();
				break;
				
			case UPDATE_MONEY_STATUS:
				txtAccountAmount.setText("￥"+cur_money);
				// Only the "-1" status attaches a click listener; "0" and "1" disable clicks, and
				// any other value leaves the button text and clickability as they were.
				if ("-1".equals(cur_money_status)) {
					btnWithDrawCash.setText("提现");
					btnWithDrawCash.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							commitWithDrawCash();
						}
					});
				}else if ("0".equals(cur_money_status)) {
					btnWithDrawCash.setText("已申请");
					btnWithDrawCash.setClickable(false);
				} else if ("1".equals(cur_money_status)) {
					btnWithDrawCash.setText("已通过");
					btnWithDrawCash.setClickable(false);
				}
				
				break;
			}	
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission);
		
		initView();
	}
	
	/**
	 * The order in this method matters: the adapter and refresh listener are set, the header is
	 * inflated and wired, the header is attached, and only then are the first requests sent.
	 */
	private void initView() {
		orderListView = (PullToRefreshListView) findViewById(R.id.commsission_orders_pull_refresh_list);
		//为ListView设置适配器
		mOrderListAdapter = new OrderListAdapter(CommissionActivity.this, 
				mOrderList,cur_commis_type);
		orderListView.setAdapter(mOrderListAdapter);
		//为ListView设置刷新监听器
		orderListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down goes back to page 1 so the handler replaces the list instead of
				// appending to it.
				cur_page = 1;
				getCommissionDetail();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up keeps cur_page, which already points at the next page that has not
				// been loaded.
				getCommissionDetail();
			}
		});

		//初始化头部信息
		headerView = getLayoutInflater().inflate(R.layout.commsission_listview_header, 
				orderListView, false);
		txtCurMonth = (TextView) headerView.findViewById(R.id.commis_msg_cur_month_in);
		txtPreMonth = (TextView) headerView.findViewById(R.id.commis_msg_pre_month_in);
		txtTodayClick = (TextView) headerView.findViewById(R.id.commis_msg_day_click);
		txtTodayPayCount = (TextView) headerView.findViewById(R.id.commis_msg_day_pay_count);
		txtTodayJihuaIn = (TextView) headerView.findViewById(R.id.commis_msg_jihua_in);
		nextLevelParner = (TextView) headerView.findViewById(R.id.commis_msg_next_parner);
		txtParnerClick = (TextView) headerView.findViewById(R.id.commis_msg_parner_click);
		txtParnerPayCount = (TextView) headerView.findViewById(R.id.commis_msg_parner_pay_count);
		txtParnerJihuaIn = (TextView) headerView.findViewById(R.id.commis_msg_parner_in);
		
		txtAccountAmount = (TextView) headerView.findViewById(R.id.commis_account_amount);
		btnWithDrawCash = (TextView) headerView.findViewById(R.id.btn_commis_widthdraw_cash);
		
		TabLayout mTabLayout = (TabLayout) headerView.findViewById(R.id.commssion_top_tab);
		// The tabs are added before the listener is set, so selecting the first tab at this point
		// fires no callback.
		mTabLayout.addTab(mTabLayout.newTab().setText("今日"));
		mTabLayout.addTab(mTabLayout.newTab().setText("昨日"));
		mTabLayout.setOnTabSelectedListener(new OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(Tab tab) {
			}
			
			@Override
			public void onTabSelected(Tab tab) {
				// Redraws only the three day figures from the stored bean; no request is sent, so
				// switching days costs no network call.
				if (tab.getPosition() == 1) {
					if (commissionOrderBean != null) {
						txtTodayClick.setText(commissionOrderBean.getYestoday_click());
						txtTodayPayCount.setText(commissionOrderBean.getYestoday_pay());
						txtTodayJihuaIn.setText(commissionOrderBean.getYestoday_yugu());
					}
				}else {
					if (commissionOrderBean != null) {
						txtTodayClick.setText(commissionOrderBean.getToday_click());
						txtTodayPayCount.setText(commissionOrderBean.getToday_pay());
						txtTodayJihuaIn.setText(""+commissionOrderBean.getToday_yugu());
					}
				}
			}
			
			@Override
			public void onTabReselected(Tab tab) {
			}
		});
		
		TabLayout mTabPlatform = (TabLayout) headerView.findViewById(R.id.commssion_top_commission_type_tab);
		mTabPlatform.addTab(mTabPlatform.newTab().setText("淘宝"));
		mTabPlatform.addTab(mTabPlatform.newTab().setText("拼多多"));
		// Set after addTab for the same reason as the day tabs; the first load is started
		// explicitly further down, so it does not run twice.
		mTabPlatform.setOnTabSelectedListener(new OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(Tab tab) {
			}
			
			@Override
			public void onTabSelected(Tab tab) {
				if (tab.getPosition() == 1) {
					cur_commis_type = "pdd";
				}else {
					cur_commis_type = "tb";
				}
				// The adapter is told the new platform before the request is sent, so rows added
				// by the reply are drawn as that platform.
				mOrderListAdapter.setOrderType(cur_commis_type);
				
				// Resets to page 1 so that the reply, or an empty first page, clears the previous
				// platform's orders.
				cur_page = 1;
				getCommissionDetail();
			}
			
			@Override
			public void onTabReselected(Tab tab) {
			}
		});
		
		// Attached after all header views are found and wired, so a reply cannot reach the handler
		// before the views it updates exist.
		orderListView.getRefreshableView().addHeaderView(headerView);

		getCommissionDetail();
		getCurMoney();
		
		findViewById(R.id.icon_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The amount sent comes from the order bean's withdraw_amount and not from cur_money.
	 */
	private void commitWithDrawCash() {
		//订单数据尚未加载时无可提现金额
		if (commissionOrderBean == null) {
			return;
		}
		// A TreeMap keeps the request parameters in key order.
		Map<String,String> params_withdraw = new TreeMap<String,String>();
		params_withdraw.put("user_id",""+MelbeliaUtils.getUserId(CommissionActivity.this));
		params_withdraw.put("money", ""+commissionOrderBean.getWithdraw_amount());
		Call call_withdraw = HttpUtils.getOkRequest(params_withdraw, "https://www.rebate-shop.example/api/withdraw/submit");
		call_withdraw.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if ("200".equals(String.valueOf(response.code()))) {
					String responseStr = response.body().string();
					Log.e("testCommission", responseStr);
					Gson gson = new Gson();
					if (PersonalUtil.isGoodJson(responseStr)) {
						BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
						// "000000" is the success code that all three responses in this activity
						// check.
						if ("000000".equals(b.getCode())) {
							ToastUtil.showToast(CommissionActivity.this, "申请提现成功！");
							// Fetches the amount and status again, so the button can move from
							// "-1" to a disabled state.
							getCurMoney();
						}else{
							ToastUtil.showToast(CommissionActivity.this, "申请提现失败，错误信息："+b.getMsg());
						}
					}else {
						ToastUtil.showToast(CommissionActivity.this, "错误的JSON格式！");
					}
				}else {
					response.close();
					ToastUtil.showToast(CommissionActivity.this, "连接服务器失败，请稍后再试！");
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.showToast(CommissionActivity.this, "请检查您的网络！");
			}
		});
	}
	
	/**
	 * The reply's data object must contain withdraw_amount and withdraw_status; both are read as
	 * strings into fields that the handler reads.
	 */
	private void getCurMoney() {
		Map<String,String> params_user = new TreeMap<String,String>();
		params_user.put("user_id", ""+MelbeliaUtils.getUserId(CommissionActivity.this));
		Call call_money = HttpUtils.getOkRequest(params_user, "https://www.rebate-shop.example/api2/withdraw/index");
		call_money.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if ("200".equals(String.valueOf(response.code()))) {
					String responseStr = response.body().string();
					if (PersonalUtil.isGoodJson(responseStr)) {
						// Reached only after the JSON check, so an empty body at this point shows
						// no message and triggers no UI update.
						if (!responseStr.isEmpty()) {
							JsonParser parser = new JsonParser();
							JsonObject returnData = parser.parse(responseStr).getAsJsonObject();
							String code = returnData.get("code").getAsString();
							if ("000000".equals(code)) {
								cur_money = returnData.get("data").getAsJsonObject().get("withdraw_amount").getAsString();
								cur_money_status = returnData.get("data").getAsJsonObject().get("withdraw_status").getAsString();
								Message msg = handler.obtainMessage();
								msg.what = UPDATE_MONEY_STATUS;
								handler.sendMessage(msg);
							}
						}
					}else {
						ToastUtil.showToast(CommissionActivity.this, "错误的JSON格式！");
					}
				}else {
					response.close();
					ToastUtil.showToast(CommissionActivity.this, "连接服务器失败，请稍后再试！");
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.showToast(CommissionActivity.this, "访问网络失败");
			}
		});
	}
	
	/**
	 * Sends the current cur_page and cur_commis_type. Every outcome posts a message, so the
	 * refresh indicator always stops: an order list, NO_MORE_ORDER, or REFRESH_COMPLETE.
	 */
	private void getCommissionDetail() {
		Map<String,String> params_order = new TreeMap<String,String>();
		params_order.put("user_id",""+MelbeliaUtils.getUserId(CommissionActivity.this));
		params_order.put("page", ""+cur_page); 
		params_order.put("platform", cur_commis_type);
		Log.e("testCommission", params_order.toString());
		Call call_order = HttpUtils.getOkRequest(params_order, "https://www.rebate-shop.example/api2/orders/index");
		call_order.enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if ("200".equals(String.valueOf(response.code()))) {
					String responseStr = response.body().string();
					Log.e("testCommission", responseStr);
					Gson gson = new Gson();
					if (PersonalUtil.isGoodJson(responseStr)) {
						CommissionOrderBean b = gson.fromJson(responseStr, CommissionOrderBean.class);
						if ("000000".equals(b.getCode())) {
							//返回的订单列表
							List<OrderBean> orderBeans = b.getData().getData();
							// A null or empty list is treated as no more orders; the header
							// statistics in this reply are then discarded and the previous bean is
							// kept.
							if (orderBeans!=null && orderBeans.size()>0) {
								jsonOrderList = orderBeans;
								// The whole reply is kept so that the day tabs and the withdraw
								// request can use it later without sending another request.
								commissionOrderBean = b; //备份一下当前的数据，以供多次复用
								
								Message msg = handler.obtainMessage();
								msg.what = UPDATE_ORDER_LIST;
								handler.sendMessage(msg);
							}else {
								ToastUtil.showToast(CommissionActivity.this, "没有更多的订单！");
								handler.sendEmptyMessage(NO_MORE_ORDER);
							}
						}else {
							ToastUtil.showToast(CommissionActivity.this, b.getMsg());
							handler.sendEmptyMessage(REFRESH_COMPLETE);
						}
					}else {
						ToastUtil.showToast(CommissionActivity.this, "错误的JSON格式！");
						handler.sendEmptyMessage(REFRESH_COMPLETE);
					}
				}else {
					response.close();
					ToastUtil.showToast(CommissionActivity.this, "连接服务器失败，请稍后再试！");
					handler.sendEmptyMessage(REFRESH_COMPLETE);
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtil.showToast(CommissionActivity.this, "请检查您的网络！");
				handler.sendEmptyMessage(REFRESH_COMPLETE);
			}
		});
	}
}
