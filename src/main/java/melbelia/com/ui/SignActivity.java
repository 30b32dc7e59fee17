/*
 * Shows the current user's nickname, points and avatar, and lets them submit a sign-in whose
 * earned points appear in a popup. Both network calls use OkHttp's enqueue, so their callbacks run
 * on a background thread. Each callback stores its parsed result in a field (appUserBean or
 * cur_sign_scrore) and posts a message to handler, which updates the views on the main thread.
 * After a successful sign-in the handler shows the popup and reloads the user data so the point
 * total refreshes. initPopupWindow runs in onCreate, before the commit button can be tapped, so
 * mPopupWindow exists by the time a sign-in result arrives.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppUserBean;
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

public class SignActivity extends Activity implements View.OnClickListener{
    /**
     * Message codes for handler: UPDATE_USER_MSG refreshes the profile views, and
     * COMMIT_SIGN_SUCCESS shows the success popup.
     */
    private static final int UPDATE_USER_MSG = 1;
    private static final int COMMIT_SIGN_SUCCESS = 2;

    private PopupWindow mPopupWindow;
    private ImageView signHeadImg;
    /**
     * Points returned by the last successful sign-in, written on the OkHttp thread just before
     * COMMIT_SIGN_SUCCESS is sent and read by the handler to fill the popup.
     */
    private String cur_sign_scrore;

    /**
     * Assigned in initUserMsg's callback before UPDATE_USER_MSG is posted, so it is set by the
     * time the handler reads it for that message.
     */
    private AppUserBean appUserBean;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initView();
        // This only starts the request; the profile views fill in later, when the handler receives
        // UPDATE_USER_MSG.
        initUserMsg();
        initPopupWindow();
    }

    private void initView(){
        signHeadImg = (ImageView)findViewById(R.id.sign_img_head);

        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.sign_img_commit_sign).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_back:
                finish();
                break;
            case R.id.sign_img_commit_sign:
                commitSign();
                break;
        }
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow(){
        // 加载布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_sign_success, null);
        // 设置按钮事件
        popupView.findViewById(R.id.sing_success_commit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });

        /**
         * 设置弹窗
         */
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(popupView);
        // Touching outside dismisses the popup, and every way of dismissing it goes through the
        // listener below, which restores full window alpha.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.popmenu_animation);

        mPopupWindow.setClippingEnabled(true);

        // Undoes the 0.7 dimming from showPopUpWindow, whether the popup closed through the cancel
        // button, an outside touch or a repeat call to showPopUpWindow.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 显示弹窗
     */
    private void showPopUpWindow(){
        // Focusable so the popup receives key events such as back; calling this while it is
        // showing closes it instead of reopening it.
        mPopupWindow.setFocusable(true);
        if(mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }else{
            // Dims the activity to 70% opacity behind the popup until onDismiss sets it back to
            // 1.0.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,  0,  0);
        }
    }

    /**
     * 提交签到
     */
    private void commitSign(){
        final Map<String,String> params_user = new TreeMap<>();
        params_user.put("act","save");
        params_user.put("user_id",MelbeliaUtils.getUserId(this)+"");

        final Call call_sign = HttpUtils.getOkRequest(params_user, "http://www.mall.example/api2/jifen/signin");

        call_sign.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(SignActivity.this,"访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 bodies are parsed; any other status closes the response and shows
                // a connection error.
                if("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("userSign",responseStr+"=="+response.code());

                    // The body must pass isGoodJson and be non-empty before parsing. A success
                    // needs code "000000", and the earned points are read from data.jifen; any
                    // other code shows the server's msg.
                    if(PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()) {
                        JsonParser parser = new JsonParser();
                        JsonObject returnData = parser.parse(responseStr).getAsJsonObject();
                        String code = returnData.get("code").getAsString();

                        if("000000".equals(code)) {
                            // 签到成功
                            cur_sign_scrore = returnData.get("data").getAsJsonObject().get("jifen").getAsString();
                            // Views cannot be touched from this OkHttp thread, so the result is
                            // passed to handler, which runs on the main thread.
                            Message msg = handler.obtainMessage();
                            msg.what=COMMIT_SIGN_SUCCESS;
                            handler.sendMessage(msg);
                        }else{
                            ToastUtil.showToast(SignActivity.this, "签到失败：" + returnData.get("msg").getAsString());
                        }
                    }else{
                        ToastUtil.showToast(SignActivity.this,"错误的JSON格式！");
                    }
                }else{
                    response.close();
                    ToastUtil.showToast(SignActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * 初始化用户信息
     */
    private void initUserMsg(){
        final Map<String,String> params_user = new TreeMap<>();
        params_user.put("user_id",MelbeliaUtils.getUserId(this)+"");

        final Call call_user = HttpUtils.getOkRequest(params_user, "http://www.mall.example/api/user/index");

        call_user.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(SignActivity.this,"访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("userMsg",responseStr+"=="+response.code());
                    Gson gson = new Gson();

                    // Malformed JSON stops here with a toast. Valid JSON is first read as
                    // BaseBeanSingle, then its data is serialized and parsed again as AppUserBean
                    // to turn the generic payload into a typed bean.
                    if(!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(SignActivity.this,"错误的JSON格式！");
                        return;
                    }
                    BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                    // A missing data field counts as a failure and leaves appUserBean unchanged.
                    if(b.getData() != null){
                        String json = gson.toJson(b.getData());
                        appUserBean = gson.fromJson(json,new TypeToken<AppUserBean>(){}.getType());
                        Message msg = handler.obtainMessage();
                        msg.what=UPDATE_USER_MSG;
                        handler.sendMessage(msg);
                    }else{
                        ToastUtil.showToast(SignActivity.this,"获取用户信息失败！");
                    }
                }else{
                    response.close();
                    ToastUtil.showToast(SignActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and can update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                case UPDATE_USER_MSG:
                    ((TextView)findViewById(R.id.sign_txt_nickname)).setText(appUserBean.getNickname());
                    ((TextView)findViewById(R.id.sign_txt_score)).setText("积分："+appUserBean.getJifen());

                    // Loads the avatar URL asynchronously with the shared display options and the
                    // fade-in listener.
                    imageLoader.displayImage(appUserBean.getAva(), signHeadImg, Constants.IMAGE_OPTIONS,animateFirstListener);
                    break;
                case COMMIT_SIGN_SUCCESS:
                    // 已离开签到页面时不再弹窗
                    if(isFinishing() || isDestroyed()){
                        break;
                    }
                    // The popup text shows the points from cur_sign_scrore inside an HTML font
                    // tag. initUserMsg then fetches the profile again so the page's point total
                    // reflects the sign-in.
                    TextView txtView = mPopupWindow.getContentView().findViewById(R.id.sign_txt_content);
                    txtView.setText(Html.fromHtml("恭喜你<br>获得<font color='#fe7672'>"+cur_sign_scrore+"</font>积分"));
                    showPopUpWindow();
                    initUserMsg();
                    break;
            }
        }
    };
}
