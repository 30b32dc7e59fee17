/*
 * Shows the current user's invite count from the server and, once it reaches four, turns the agent
 * text into a trigger for a popup form that submits an agent application. onCreate calls initView,
 * which wires the back icon, gives the agent text a default click that opens AppShareActivity,
 * builds the popup and starts getUserMsg. Both network calls run on OkHttp worker threads;
 * getUserMsg stores the parsed user in appUserBean and posts UPDATE_USER_MSG so the handler
 * updates views on the main thread. A successful application from commitToBeAgent calls getUserMsg
 * again to refresh the screen. Showing the popup dims the window to 0.7 alpha, and its dismiss
 * listener restores 1.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppUserBean;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AgentActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txtBeAgent, txtHasInvite;
    private Button btnCommitAgent;
    private EditText editUsername, editContact, editEmail, editAlipay, editBankAccount;
    private PopupWindow invitePopupWindow;

    /**
     * Written by the getUserMsg callback before UPDATE_USER_MSG is sent, and read only in the
     * handler, so it is null until the first successful fetch.
     */
    private AppUserBean appUserBean;
    private static final int UPDATE_USER_MSG = 1;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views; the network callbacks reach the UI only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_USER_MSG:
                    txtHasInvite.setText("已邀请" + appUserBean.getInvite_num() + "人");
                    // A view holds one click listener, so this replaces the share-screen listener
                    // from initView: with 3 invites the text still opens AppShareActivity, with 4
                    // or more it opens the application popup.
                    if (appUserBean.getInvite_num() >= 4) {
                        txtBeAgent.setText("确认成为代理");
                        txtBeAgent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showPopUpWindow();
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);
        initView();
    }

    private void initView() {

        findViewById(R.id.icon_back).setOnClickListener(this);

        txtBeAgent = (TextView) findViewById(R.id.agent_btn_show_invite_code);
        txtHasInvite = (TextView) findViewById(R.id.agent_txt_has_invite);
        // Default action until user data arrives and shows at least four invites.
        txtBeAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itent_app = new Intent();
                itent_app.setClass(AgentActivity.this, AppShareActivity.class);
                startActivity(itent_app);
            }
        });

        // The popup is built before the fetch starts, so it exists by the time the handler can
        // enable it.
        initPopupWindow();

        getUserMsg();
    }

    private void getUserMsg() {
        // TreeMap keeps the request parameters ordered by key.
        Map<String, String> params_user = new TreeMap<>();
        params_user.put("user_id", "" + MelbeliaUtils.getUserId(this));
        Call call_user = HttpUtils.getOkRequest(params_user, "http://www.shop-api.example/api/user/index");
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
        // thread.
        call_user.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(AgentActivity.this, "访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is parsed; any other code closes the unread response and shows a
                // connection error.
                if ("200".equals(String.valueOf(response.code()))) {
                    // string() reads the whole body and can be called only once per response.
                    String responseStr = response.body().string();
                    Log.e("userMsg", responseStr + "==" + response.code());
                    Gson gson = new Gson();
                    // Stops before Gson parsing when PersonalUtil.isGoodJson rejects the body.
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(AgentActivity.this, "错误的JSON格式！");
                        return;
                    }
                    BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                    if (b.getData() != null) {
                        // data is serialised back to JSON and parsed again so that whatever Gson
                        // built for it becomes a typed AppUserBean.
                        String json = gson.toJson(b.getData());
                        appUserBean = gson.fromJson(json, new TypeToken<AppUserBean>() {
                        }.getType());
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATE_USER_MSG;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(AgentActivity.this, "获取用户信息失败！");
                    }
                } else {
                    // The body was never read on this path, so closing it releases the connection.
                    response.close();
                    ToastUtil.showToast(AgentActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_invite_code, null);
        btnCommitAgent = (Button) popupView.findViewById(R.id.agent_btn_commit_msg);
        editUsername = (EditText) popupView.findViewById(R.id.agent_edit_username);
        editContact = (EditText) popupView.findViewById(R.id.agent_edit_contact);
        editEmail = (EditText) popupView.findViewById(R.id.agent_edit_email);
        editAlipay = (EditText) popupView.findViewById(R.id.agent_edit_alipay);
        editBankAccount = (EditText) popupView.findViewById(R.id.agent_edit_bank_account);

        btnCommitAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitToBeAgent();
            }
        });

        // Full width, height sized to the form's content.
        invitePopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        invitePopupWindow.setContentView(popupView);
        //点击空白处时，隐藏掉pop窗口
        invitePopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        invitePopupWindow.setOutsideTouchable(true);
        invitePopupWindow.setAnimationStyle(R.style.popmenu_animation);
        invitePopupWindow.setClippingEnabled(true);
        //关闭弹窗时恢复窗口亮度
        invitePopupWindow.setOnDismissListener(new popupDismissListener());
    }

    /**
     * Runs on every dismissal, whether from an outside tap or the toggle in showPopUpWindow,
     * undoing the 0.7 dimming.
     */
    private class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Toggles the popup: a second call while it is showing dismisses it, which triggers the alpha
     * restore; otherwise it dims the activity and centres the form on the decor view. Focusable is
     * set before showing so the EditText fields can take keyboard input.
     */
    private void showPopUpWindow() {
        //使其聚集
        invitePopupWindow.setFocusable(true);
        if (invitePopupWindow.isShowing()) {
            invitePopupWindow.dismiss();
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            invitePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Sends the five form fields with the user id exactly as typed; this method does no
     * validation, so empty fields go out as empty strings.
     */
    private void commitToBeAgent() {
        Map<String, String> params_user = new TreeMap<>();
        params_user.put("user_id", "" + MelbeliaUtils.getUserId(this));
        params_user.put("alipay_account", editAlipay.getText().toString());
        params_user.put("alipay_name", editUsername.getText().toString());
        params_user.put("email", editEmail.getText().toString());
        params_user.put("contact", editContact.getText().toString());
        params_user.put("bank_account", editBankAccount.getText().toString());
        Call call_ask = HttpUtils.getOkRequest(params_user, "https://www.shop-api.example/api/user/ask");
        call_ask.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(AgentActivity.this, "访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(AgentActivity.this, "错误的JSON格式！");
                    } else {
                        BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                        // "000000" is the success code; on success the user data is fetched again
                        // so the invite text and click action refresh, while the popup stays open.
                        if ("000000".equals(b.getCode())) {
                            ToastUtil.showToast(AgentActivity.this, "你已成功申请成为代理，请等待审核！");
                            getUserMsg();
                        } else {
                            // Appends the server's own message to the failure toast.
                            ToastUtil.showToast(AgentActivity.this, "申请成为代理失败，错误信息：" + b.getMsg());
                        }
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(AgentActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }
}
