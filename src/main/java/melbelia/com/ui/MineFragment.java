/*
 * Renders the account page: a header built from the app user stored in preferences, a five-item
 * menu grid, a few action buttons, and a popup that shows a customer-service contact the user can
 * copy. User data moves from the server to preferences to the views. initUserMsg and
 * getCustomerContact fetch with OkHttp, write preferences or fields on the callback thread, then
 * post a message to handler, which runs initUserData or initPopupWindow on the main thread.
 * initUserData always re-reads the stored session, so a fetch must store its result before it
 * posts. Logging out clears both stored sessions and re-renders.
 */
package melbelia.com.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.adapter.GoodCaterAdapter;
import melbelia.com.bean.AppUserBean;
import melbelia.com.bean.BaseBean2;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.bean.TaoUserBean;
import melbelia.com.bean.UserContactBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.AppUpdate;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.PreferencesUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.GridViewInScroller;

import okhttp3.Call;
import okhttp3.Response;

public class MineFragment extends BaseFragement implements View.OnClickListener {
    /**
     * Replaced by each call to initPopupWindow, so the version on screen reflects whatever
     * userContactBeanList held when it was last rebuilt.
     */
    private PopupWindow wechatPopupWindow;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageView mineHeadImg;
    private TextView mineTxtNickName;
    private TextView txtCommission,txtJifen;
    private TextView txtAppVersion;
    private GridViewInScroller menusGridView;
    private GoodCaterAdapter menusAdapter;
    /**
     * Values for Message.what that tell handler whether to re-render the user header or rebuild
     * the contact popup.
     */
    private static final int UPDATE_USER_MSG = 1;
    private static final int UPDATE_WECHAT_CONTACT = 2;
    // 主菜单
    private int[] homeMenusLogo = {R.mipmap.mine_icon_partner,
            R.mipmap.mine_icon_share_app, R.mipmap.mine_icon_vedio,
            R.mipmap.mine_icon_contact_custom,
            R.mipmap.mine_icon_recom};
    /**
     * Kept parallel to homeMenusLogo, one entry per grid cell. The index of each entry is the
     * position that the grid's click switch handles, so a reorder here must be matched there.
     */
    private String[] homeMenusTitle = {"成为代理", "分享APP", "视频教程", "联系客服",
            "投诉建议"};
    /**
     * Written on the OkHttp callback thread in getCustomerContact and read on the main thread by
     * initPopupWindow, after handler delivers UPDATE_WECHAT_CONTACT.
     */
    private List<UserContactBean> userContactBeanList;
    /**
     * Set from stored preferences in initUserData or from the server in initUserMsg.
     * getCustomerContact and postUserMsg read its id.
     */
    private AppUserBean appUserBean;
    private AlibcLogin alibcLogin;
    /**
     * Binds the views and their listeners, then renders stored data and starts the user fetch. The
     * popup is built before any click can call showWechatPopUpWindow.
     */
    @Override
    protected void initView() {
        txtCommission = (TextView)mView.findViewById(R.id.mine_txt_commission);
        txtJifen = (TextView)mView.findViewById(R.id.mine_txt_jifen);
        mView.findViewById(R.id.mine_btn_tao_login).setOnClickListener(this);
        mView.findViewById(R.id.mine_btn_log_out).setOnClickListener(this);
        mView.findViewById(R.id.mine_btn_go_setting).setOnClickListener(this);
        mView.findViewById(R.id.linear_line_update_app).setOnClickListener(this);
        mView.findViewById(R.id.mine_btn_go_my_commission).setOnClickListener(this);
        mView.findViewById(R.id.mine_btn_go_my_point).setOnClickListener(this);
        // Calendar.MONTH counts from zero, so January gives 0 + 1 = 1 and the label reads with the
        // calendar month number.
        int curMont = Calendar.getInstance().get(Calendar.MONTH)+1;
        TextView txtMonthDesc = (TextView)mView.findViewById(R.id.mine_txt_cur_month_desc);
        txtMonthDesc.setText(curMont+"月赚到这么多啦");
        mineHeadImg = (ImageView)mView.findViewById(R.id.mine_img_head);
        mineTxtNickName = (TextView)mView.findViewById(R.id.mine_txt_nickname);
        txtAppVersion = (TextView)mView.findViewById(R.id.mine_txt_app_version);
        // Order matters. The text views must be looked up before initUserData writes to them, and
        // the popup must exist before the menu or buttons can show it.
        initPopupWindow();
        initUserData();
        initUserMsg();
        // 菜单数据初始化
        menusGridView = (GridViewInScroller) mView.findViewById(R.id.mineMenusGridView);
        // The adapter receives both parallel arrays, so five logos pair with five titles by index.
        menusAdapter = new GoodCaterAdapter(mContext, homeMenusLogo, homeMenusTitle);
        menusGridView.setAdapter(menusAdapter);
        // 菜单中监听
        menusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 4 open a screen only when a phone login exists. Otherwise
                // they toast and send the user to LoginActivity, and return before the target
                // screen is started.
                switch (position) {
                    case 0:
                        if(!MelbeliaUtils.isHasLogin(mContext)){
                            ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                            Intent intent_login = new Intent();
                            intent_login
                                    .setClass(getActivity(), LoginActivity.class);
                            startActivity(intent_login);
                            return;
                        }
                        Intent itent_agent = new Intent();
                        itent_agent.setClass(getActivity(), AgentActivity.class);
                        mContext.startActivity(itent_agent);
                        break;
                    case 1: // 分享APP
                        if(!MelbeliaUtils.isHasLogin(mContext)){
                            ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                            Intent intent_login = new Intent();
                            intent_login
                                    .setClass(getActivity(), LoginActivity.class);
                            startActivity(intent_login);
                            return;
                        }
                        Intent itent_app = new Intent();
                        itent_app.setClass(getActivity(), AppShareActivity.class);
                        mContext.startActivity(itent_app);
                        break;
                    // The video item only shows a not-yet-available toast.
                    case 2:
                        ToastUtil.showToast(getActivity(),"暂未开放，敬请期待！");
                        break;
                    // Contact customer service opens the popup without a login check, because the
                    // popup falls back to a built-in id when no contact list has loaded.
                    case 3:
                        showWechatPopUpWindow();
                        break;
                    case 4:
                        if(!MelbeliaUtils.isHasLogin(mContext)){
                            ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                            Intent intent_login = new Intent();
                            intent_login
                                    .setClass(getActivity(), LoginActivity.class);
                            startActivity(intent_login);
                            return;
                        }
                        Intent itent_proposal = new Intent();
                        itent_proposal
                                .setClass(getActivity(), ProposalActivity.class);
                        mContext.startActivity(itent_proposal);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_minev2;
    }

    @Override
    protected void getDataFromServer() {
    }

    /**
     * Dispatches on view id. The buttons registered in initView are setting, login, log-out,
     * commission, point and app update. Setting, commission and point use the same login gate as
     * the grid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_btn_go_setting:
                if(!MelbeliaUtils.isHasLogin(mContext)){
                    ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                    Intent intent_login = new Intent();
                    intent_login
                            .setClass(getActivity(), LoginActivity.class);
                    startActivity(intent_login);
                    return;
                }
                Intent itent_set = new Intent();
                itent_set.setClass(getActivity(), SettingActivity.class);
                mContext.startActivity(itent_set);
                break;
            // The login button opens LoginActivity without checking the session. initUserData
            // hides this button whenever an app session is stored.
            case R.id.mine_btn_tao_login:
                Intent itent = new Intent();
                itent.setClass(getActivity(),LoginActivity.class);
                mContext.startActivity(itent);
                break;
            // logOut handles both the app session and the Alibc session, and re-renders itself.
            case R.id.mine_btn_log_out :
                logOut();
                break;
            case R.id.mine_btn_go_my_commission :
                if(!MelbeliaUtils.isHasLogin(mContext)){
                    ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                    Intent intent_login = new Intent();
                    intent_login
                            .setClass(getActivity(), LoginActivity.class);
                    startActivity(intent_login);
                    return;
                }
                Intent itent_com = new Intent();
                itent_com.setClass(getActivity(), CommissionActivity.class);
                mContext.startActivity(itent_com);
                break;
            case R.id.relative_line_vedio_teach :
                ToastUtil.showToast(getActivity(), "视频在制作中...");
                break;
            case R.id.relative_line_contact_custmer :
                showWechatPopUpWindow();
                break;
            case R.id.linear_line_update_app :
                // Builds a new AppUpdate for the host activity on each click and runs its version
                // check.
                AppUpdate appUpdate = new AppUpdate(getActivity(),true);
                appUpdate.check_version();
                break;
            case R.id.mine_btn_go_my_point :
                if(!MelbeliaUtils.isHasLogin(mContext)){
                    ToastUtil.showToast(getActivity(),"请先进行手机登录！");
                    Intent intent_login = new Intent();
                    intent_login
                            .setClass(getActivity(), LoginActivity.class);
                    startActivity(intent_login);
                    return;
                }
                Intent itent_point = new Intent();
                itent_point.setClass(getActivity(), PointOrderActivity.class);
                mContext.startActivity(itent_point);
                break;
        }
    }
    /**
     * Opens an Alibc trade page natively for the host activity. The callback results are only
     * logged, so neither success nor failure changes any state here.
     */
    private void openAliPage(AlibcBasePage alibcBasePage,Map<String, String> exParams ){
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        AlibcTrade.show(getActivity(), alibcBasePage, showParams, null, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                Log.e("testLogin",tradeResult.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("testLogin",code+"==="+msg);
            }
        });
    }
    /**
     * Shows the Alibc login. On success it copies the session into a TaoUserBean, sends it to the
     * server through postUserMsg, then opens a page chosen by type: 1 for orders, 2 for carts. Any
     * other type only posts. A failure shows the error message in a long toast.
     */
    private void goTaoLogin(final int type){
        alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                //获取淘宝用户信息
                TaoUserBean taoUserBean = new TaoUserBean();
                // Each field is read from AlibcLogin.getInstance().getSession() right after the
                // login succeeds, so the bean mirrors the session that was just created.
                taoUserBean.setUserId(AlibcLogin.getInstance().getSession().userid);
                taoUserBean.setOpenId(AlibcLogin.getInstance().getSession().openId);
                taoUserBean.setAva(AlibcLogin.getInstance().getSession().avatarUrl);
                taoUserBean.setNickname(AlibcLogin.getInstance().getSession().nick);
                taoUserBean.setTopAccessToken(AlibcLogin.getInstance().getSession().topAccessToken);
                taoUserBean.setTopAuthCode(AlibcLogin.getInstance().getSession().topAuthCode);
                taoUserBean.setTopExpireTime(AlibcLogin.getInstance().getSession().topExpireTime);
                postUserMsg(taoUserBean);
                // The page opens at once, in parallel with the server post, and does not wait for
                // postUserMsg to finish.
                switch (type){
                    case 1:
                        Map<String, String> exParams = new HashMap<String, String>();
                        exParams.put("isv_code", "appisvcode");
                        AlibcBasePage ordersPage = new AlibcMyOrdersPage(0, true);
                        openAliPage(ordersPage,exParams);
                        break;
                    case 2:
                        Map<String, String> exParams_carts = new HashMap<String, String>();
                        exParams_carts.put("isv_code", "appisvcode");
                        AlibcBasePage myCartsPage = new AlibcMyCartsPage();
                        openAliPage(myCartsPage,exParams_carts);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int i, String s) {
                //登录失败
                Log.e("testTaoLogin",i+"=="+s);
                Toast.makeText(mContext, "登录失败 "+s, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Reports only whether a non-empty Alibc session string is stored under
     * key_taobao_user_session. It does not query the SDK.
     */
    private Boolean isHasTaoLogin(){
        String taoUser_json = PreferencesUtil.getInstance(mContext).getValue("key_taobao_user_session","");
        if(!taoUser_json.isEmpty()){
            return  true;
        }else{
            return  false;
        }
    }
    /**
     * Links the Alibc account to the current app user. It sends the open id, nickname and Alibc
     * user id together with appUserBean's id, so appUserBean must already be loaded. On success it
     * merges the server's fields into the bean and stores it.
     */
    private void postUserMsg(final TaoUserBean taoUserBean){
        // The TreeMap keeps keys in sorted order, so the parameters iterate as nick, open_id,
        // tao_user_id, user_id.
        Map<String, String> params_login = new TreeMap<>();
        Log.e("testLogin",taoUserBean.getOpenId()+"=="+taoUserBean.getNickname()+"=="+taoUserBean.getUserId());
        // Concatenating with "" turns a null getter result into the text "null" rather than a null
        // map value.
        params_login.put("open_id",""+taoUserBean.getOpenId());
        params_login.put("nick",""+taoUserBean.getNickname());
        params_login.put("tao_user_id",""+taoUserBean.getUserId());
        params_login.put("user_id",""+appUserBean.getId());
        Call call_login = HttpUtils.getOkRequest(params_login, "http://www.shop.example/api/user/taobao_login");
        // enqueue runs the request asynchronously, and OkHttp calls these callbacks on a
        // background thread, not the main thread.
        call_login.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(), "Post Parameter 失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an exact 200 counts as success. A 201 becomes "201", fails the comparison
                // and takes the connection-failure branch.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testUserLogin", responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    if(PersonalUtil.isGoodJson(responseStr)){
                        BaseBeanSingle baseBean = gson.fromJson(responseStr, BaseBeanSingle.class);
                        // "000000" is the server's success code. Any other code shows the
                        // server-failure toast and stores nothing.
                        if ("000000".equals(baseBean.getCode())) {
                            //登录成功，保存用户信息
                            String json_str = gson.toJson(baseBean.getData());
                            TaoUserBean jsonTaoUser = gson.fromJson(json_str,new TypeToken<TaoUserBean>() {}.getType());
                            // Only the server-assigned fields are copied in. The session fields
                            // set in goTaoLogin, such as tokens, open id and avatar, stay as they
                            // were.
                            taoUserBean.setId(jsonTaoUser.getId());
                            taoUserBean.setUsername(jsonTaoUser.getUsername());
                            taoUserBean.setType(jsonTaoUser.getType());
                            taoUserBean.setMobile(jsonTaoUser.getMobile());
                            taoUserBean.setRule(jsonTaoUser.getRule());
                            // The bean is stored before the message is sent, so anything read on
                            // the main thread afterwards sees the linked account.
                            PreferencesUtil.getInstance(getContext()).setValue("key_taobao_user_session",gson.toJson(taoUserBean));
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_USER_MSG;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showToast(getActivity(), "登录失败：示例商城服务器失败!");
                        }
                    }else{
                        ToastUtil.showToast(getActivity(), "错误的JSON格式！");
                    }
                } else {
                    // On a non-200 reply the body is never read, so the response is closed here to
                    // release its connection.
                    response.close();
                    ToastUtil.showToast(getActivity(), "连接服务器失败，请稍后再试！");
                }
            }

        });
    }
    /**
     * 初始化用户的基本信息
     */
    private void initUserData(){
        // Renders from preferences, not from the appUserBean field, and can be called repeatedly
        // from initView, onResume, handler and logOut. The version label is set first so it shows
        // whether or not anyone is logged in.
        txtAppVersion.setText(PersonalUtil.getPackageInfo(getActivity()).versionName);
        String json_str = PreferencesUtil.getInstance(getContext()).getValue("key_app_user_session", "");
        // An empty stored string means logged out. Otherwise the session is parsed into
        // appUserBean, the header replaces the login button, and getCustomerContact starts a fresh
        // contact fetch on every render.
        if (!json_str.isEmpty()) {
            Gson gson = new Gson();
            appUserBean = gson.fromJson(json_str, new TypeToken<AppUserBean>() {}.getType());
            mView.findViewById(R.id.mine_linear_head).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.mine_btn_tao_login).setVisibility(View.GONE);
            imageLoader.displayImage(appUserBean.getAva(), mineHeadImg, Constants.IMAGE_OPTIONS, animateFirstListener);
            mineTxtNickName.setText(appUserBean.getUsername());
            // The commission value is shown as stored with the 元 suffix appended, with no number
            // formatting.
            txtCommission.setText(appUserBean.getCommission()+"元");
            txtJifen.setText(appUserBean.getJifen());
            Log.e("testRule",appUserBean.getRule()+"==");
            // Only rule 1 shows the commission block. Any other rule value hides it.
            if(1==appUserBean.getRule()){
                mView.findViewById(R.id.mine_linear_commis_wrap).setVisibility(View.VISIBLE);
            }else{
                mView.findViewById(R.id.mine_linear_commis_wrap).setVisibility(View.GONE);
            }
            // 获取专属客服联系方式
            getCustomerContact();
        } else {
            // In the logged-out state the header is hidden, the login button is shown, and zero
            // placeholders fill the money and point labels.
            mView.findViewById(R.id.mine_linear_head).setVisibility(View.GONE);
            mView.findViewById(R.id.mine_btn_tao_login).setVisibility(View.VISIBLE);
            txtCommission.setText("0.00"+"元");
            txtJifen.setText("0");
        }
    }

    /**
     * 注销账号
     */
    private void logOut(){
        // Read before the clear below. json_str keeps the state at entry so the later else-if can
        // tell whether an app session existed.
        String json_str = PreferencesUtil.getInstance(mContext).getValue("key_app_user_session", "");
        if (! json_str.isEmpty()) {
            // An empty string is the logged-out marker that initUserData and isHasLogin checks
            // rely on.
            PreferencesUtil.getInstance(mContext).setValue(
                    "key_app_user_session", "");
            ToastUtil.showToast(getActivity(),"注销账号成功!");
            // Broadcasts the login-state change so other registered receivers can refresh.
            // initUserData then re-renders this page in its logged-out state.
            Intent intent = new Intent("com.melbelia.login.status.change");
            getActivity().sendBroadcast(intent);
            initUserData();
        }else{
            ToastUtil.showToast(getActivity(),"亲，您还没登录呢！");
        }
        // The Alibc session is handled on its own, so a user logged in only through Alibc still
        // gets logged out there.
        String taoUser_json = PreferencesUtil.getInstance(mContext).getValue("key_taobao_user_session","");
        if(!taoUser_json.isEmpty()){
            alibcLogin = AlibcLogin.getInstance();
            alibcLogin.logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i) {
                    ToastUtil.showToast(getActivity(),"注销淘宝账号成功!");
                    PreferencesUtil.getInstance(mContext).setValue("key_taobao_user_session","");
                    initUserData();
                }

                @Override
                public void onFailure(int i, String s) {
                    ToastUtil.showToast(getActivity(),"注销淘宝账号失败，错误信息："+s);
                }
            });
        }else if (json_str.isEmpty()){
            // Runs only when no Alibc session is stored and no app session existed at entry.
            ToastUtil.showToast(getActivity(),"亲，您还没登录呢！");
        }
    }

    /**
     * Fetches the contact list for appUserBean's id, stores it in userContactBeanList, and asks
     * handler to rebuild the popup so the next open shows the user's own contact.
     */
    @SuppressWarnings("unchecked")
    private void getCustomerContact() {
        Map<String, String> params_contact = new TreeMap<>();
        params_contact.put("user_id",""+appUserBean.getId());
        Call call_contact = HttpUtils.getOkRequest(params_contact,
                "http://www.shop.example/api/service/index");
        call_contact.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(), "访问网络失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only an exact 200 is accepted, and on code "000000" the data is parsed as a
                // list. Every other path shows a toast and leaves the previous list and popup in
                // place.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testUserLogin", responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    if(PersonalUtil.isGoodJson(responseStr)){
                        BaseBean2 baseBean = gson.fromJson(responseStr, BaseBean2.class);
                        if ("000000".equals(baseBean.getCode())) {
                            String json_str = gson.toJson(baseBean.getData());
                            // The list is converted through JSON with a TypeToken so its elements
                            // become UserContactBean objects.
                            userContactBeanList = gson.fromJson(json_str,new TypeToken<List<UserContactBean>>() {}.getType());
                            // The popup is rebuilt on the main thread through handler, because
                            // this callback runs on an OkHttp background thread.
                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_WECHAT_CONTACT;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtil.showToast(getActivity(), "获取专属客服失败!");
                        }
                    }else{
                        ToastUtil.showToast(getActivity(), "错误的JSON格式！");
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(), "连接服务器失败，请稍后再试！");
                }
            }

        });
    }
    /**
     * Refreshes the stored app user from the server, using the id that MelbeliaUtils.getUserId
     * returns for the activity.
     */
    private void initUserMsg() {
        Map<String, String> params_user = new TreeMap<>();
        params_user.put("user_id",""+ MelbeliaUtils.getUserId(getActivity()));
        Call call_user = HttpUtils.getOkRequest(params_user,
                "http://www.shop.example/api/user/index");
        call_user.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(getActivity(), "访问网络失败");
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("userMsg", responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    // Returns early on a body that PersonalUtil.isGoodJson rejects, before Gson
                    // parses it.
                    if(!PersonalUtil.isGoodJson(responseStr)){
                        ToastUtil.showToast(getActivity(), "错误的JSON格式！");
                        return;
                    }
                    BaseBeanSingle baseBean = gson.fromJson(responseStr, BaseBeanSingle.class);
                    // Both a success code and non-null data are required. A "000000" reply with no
                    // data still shows the failure toast and keeps the previous stored session.
                    if ("000000".equals(baseBean.getCode()) && baseBean.getData()!=null) {
                        String json_str = gson.toJson(baseBean.getData());
                        appUserBean = gson.fromJson(json_str,new TypeToken<AppUserBean>() {}.getType());
                        // The session must be stored before UPDATE_USER_MSG is sent, because
                        // initUserData renders from preferences and would otherwise show the old
                        // user.
                        PreferencesUtil.getInstance(mContext).setValue("key_app_user_session", gson.toJson(appUserBean));
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_USER_MSG;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(getActivity(), "获取用户信息失败！");
                    }

                } else {
                    response.close();
                    ToastUtil.showToast(getActivity(), "连接服务器失败，请稍后再试！");
                }
            }
        });

    }
    /**
     * Re-renders each time the fragment resumes, for example when the user comes back from
     * LoginActivity or SettingActivity, so a login or logout made there appears here.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserData();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Posting
     * to it moves view updates off the OkHttp threads.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_USER_MSG:
                    initUserData();
                    break;
                case UPDATE_WECHAT_CONTACT:
                    initPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Builds a fresh popup each call, filling the read-only text with the contact id. Each popup
     * gets its own views and listeners, and the old window is not dismissed.
     */
    private  void initPopupWindow(){
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_customer_contact, null);
        final EditText wechatEditText = (EditText)popupView.findViewById(R.id.mine_customer_wechat_contact);
        TextView txtCopyWechat = (TextView)popupView.findViewById(R.id.mine_customer_copy_wechat);
        String wechat_Str = "demo_wechat_id";
        // Every entry of type 0 overwrites wechat_Str, so the last one wins. For a list of
        // (1,"a"), (0,"b"), (0,"c") the popup shows "c", and with no type-0 entry it keeps the
        // built-in id.
        if(userContactBeanList!=null&&userContactBeanList.size()>0){
            for (int i=0;i<userContactBeanList.size();i++){
                UserContactBean userContactBean = userContactBeanList.get(i);
                if(userContactBean.getType()==0){
                    wechat_Str = userContactBean.getContent();
                }
            }
        }
        wechatEditText.setText(wechat_Str);
        // Disabled so the id can be shown and copied but not edited.
        wechatEditText.setEnabled(false);
        // Both copy controls put the current text on the system clipboard and confirm with a
        // toast.
        txtCopyWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本放到系统剪贴板里。
                cm.setText(wechatEditText.getText().toString());
                ToastUtil.showToast(getActivity(),"复制成功！");
            }
        });
        popupView.findViewById(R.id.mine_copy_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本放到系统剪贴板里。
                cm.setText(wechatEditText.getText().toString());
                ToastUtil.showToast(getActivity(),"复制成功！");
            }
        });
        // Full screen width, and only as tall as the content.
        wechatPopupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wechatPopupWindow.setContentView(popupView);
        // 0xFFFFFF as an ARGB color has a zero alpha byte, so the background is fully transparent.
        wechatPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        wechatPopupWindow.setOutsideTouchable(true);
        wechatPopupWindow.setAnimationStyle(R.style.popmenu_animation);
        wechatPopupWindow.setClippingEnabled(true);
        // Restores the full window alpha when the popup closes, undoing the dimming applied in
        // showWechatPopUpWindow.
        wechatPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
    /**
     * Toggles the popup. If it is already showing it is dismissed, and its dismiss listener
     * restores the brightness. Otherwise the window is dimmed and the popup is centred on the
     * decor view.
     */
    private void showWechatPopUpWindow() {
        // A focusable PopupWindow takes input focus, so the back key and touches go to the popup
        // while it is open.
        wechatPopupWindow.setFocusable(true);
        if(wechatPopupWindow.isShowing()){
            wechatPopupWindow.dismiss();
        } else {
            //弹出时调暗背景
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Sets the host window's alpha to 0.7 while the popup is open.
            lp.alpha = 0.7f;
            getActivity().getWindow().setAttributes(lp);
            wechatPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

}
