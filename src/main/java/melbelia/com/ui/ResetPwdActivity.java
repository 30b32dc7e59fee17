/*
 * Drives the forgotten-password screen: the user requests an SMS code for a mobile number, then
 * submits a new password with that code. The send-code button first checks the number, then starts
 * a 60-second TimeCount that disables the button and shows a countdown. It then posts the number
 * with type 1 to the send_code endpoint. Submitting checks the password fields locally and posts
 * mobile, password and code to reset_pwd. The activity closes when the JSON reply's code is
 * 000000. initView creates the timer and binds the button, so it must run before clicks or
 * onDestroy.
 */
package melbelia.com.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.InputMethodUtil;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 忘记密码重置
 */
public class ResetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Inputs bound in initView; the layout reuses the regis_ view IDs.
     */
    private EditText mobileEdit, pwdEdit, confirmPwdEdit, codeEdit;
    private Button btnSendCode;
    /**
     * Shared between onClick (start), TimeCount (label and clickability) and onDestroy (cancel).
     */
    private TimeCount timeSendCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick or onFinish calls touching btnSendCode once the screen
        // is gone.
        timeSendCode.cancel();
    }

    private void initView() {
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.regis_btn_send_code).setOnClickListener(this);
        findViewById(R.id.regis_btn_commit_msg).setOnClickListener(this);
        mobileEdit = (EditText) findViewById(R.id.regis_edit_mobile);
        pwdEdit = (EditText) findViewById(R.id.regis_edit_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.regis_edit_confirm_pwd);
        codeEdit = (EditText) findViewById(R.id.regis_edit_code);
        btnSendCode = (Button) findViewById(R.id.regis_btn_send_code);
        // 60000 ms total, ticking every 1000 ms, gives a 60-second lock on resending.
        timeSendCode = new ResetPwdActivity.TimeCount(60000, 1000);//构造CountDownTimer对象
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.regis_btn_send_code:
                String mobile = mobileEdit.getText().toString();
                // A rejected number leaves the timer idle, so the user can correct it and press
                // again at once.
                if (!InputMethodUtil.isMobileNum(mobile)) {
                    ToastUtil.showToast(ResetPwdActivity.this, "请输入合法的手机号码！");
                    return;
                }
                // The timer starts before the request is even queued, so the lock holds even if
                // the request fails.
                timeSendCode.start();
                sendMsgCode(mobile);
                break;
            case R.id.regis_btn_commit_msg:
                commitResetPwd();
                break;
        }
    }

    private void commitResetPwd() {
        String pwd = pwdEdit.getText().toString();
        String confirm_pwd = confirmPwdEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        // New password, confirmation and SMS code are required; mobile is read but only checked
        // when sending the code.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirm_pwd) || TextUtils.isEmpty(code)) {
            ToastUtil.showToast(ResetPwdActivity.this, "必填项没填全！");
            return;
        } else if (pwd.length() < 6 || !pwd.equals(confirm_pwd)) {
            Log.e("userRegister", pwd.length() + "==" + confirm_pwd.length());
            ToastUtil.showToast(ResetPwdActivity.this, "密码须为6位以上且确认密码须与密码一致！");
            return;
        } else {
            // TreeMap orders keys alphabetically: code, mobile, pwd.
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", mobile);
            params.put("pwd", pwd);
            params.put("code", code);
            okhttp3.Call call = HttpUtils.getOkRequest(params, "https://www.appserver.example/api/user/reset_pwd");
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    ToastUtil.showToast(ResetPwdActivity.this, "Post Parameter 失败");
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // The status is matched as the string "200", so every other status goes to the
                    // connection-failure branch.
                    if ("200".equals(String.valueOf(response.code()))) {
                        // Consumes the body; a second string() call on this response would not
                        // return it again.
                        String responseStr = response.body().string();
                        Log.e("userRegister", responseStr + "==" + response.code());
                        // Stops before parsing when PersonalUtil.isGoodJson rejects the text or it
                        // is empty.
                        if (!PersonalUtil.isGoodJson(responseStr) || responseStr.isEmpty()) {
                            ToastUtil.showToast(ResetPwdActivity.this, "错误的JSON格式！");
                            return;
                        } else {
                            JsonParser parser = new JsonParser();
                            JsonObject returnData = parser.parse(responseStr).getAsJsonObject();
                            // The code field decides the outcome: 000000 means success, and
                            // anything else shows the server's msg.
                            String code = returnData.get("code").getAsString();
                            if ("000000".equals(code)) {
                                ToastUtil.showToast(ResetPwdActivity.this, "重置密码成功！");
                                // Closing the activity after a successful reset returns to the
                                // previous screen.
                                ResetPwdActivity.this.finish();
                            } else {
                                ToastUtil.showToast(ResetPwdActivity.this, "重置密码失败，错误信息：" + returnData.get("msg").getAsString());
                            }
                        }
                    } else {
                        // Closed here because the body was not consumed on this path.
                        response.close();
                        ToastUtil.showToast(ResetPwdActivity.this, "连接服务器失败，请稍后再试！");
                    }
                }
            });
        }
    }

    //获取手机验证码
    private void sendMsgCode(String mobile) {
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", mobile);
        // Sends type 1 alongside the number; the registration screen calls the same endpoint
        // without a type.
        params.put("type", "1");
        okhttp3.Call call = HttpUtils.getOkRequest(params, "https://www.appserver.example/api/user/send_code");
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ToastUtil.showToast(ResetPwdActivity.this, "Post Parameter 失败");
            }

            // Send-code outcome is only toasted; the countdown already running is not stopped on
            // failure.
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("userRegister", responseStr + "==" + response.code());
                    if (!PersonalUtil.isGoodJson(responseStr) || responseStr.isEmpty()) {
                        ToastUtil.showToast(ResetPwdActivity.this, "错误的JSON格式！");
                        return;
                    } else {
                        JsonParser parser = new JsonParser();
                        JsonObject returnData = parser.parse(responseStr).getAsJsonObject();
                        String code = returnData.get("code").getAsString();
                        if ("000000".equals(code)) {
                            ToastUtil.showToast(ResetPwdActivity.this, "发送验证码成功！");
                        } else {
                            ToastUtil.showToast(ResetPwdActivity.this, "发送验证码失败，错误信息：" + returnData.get("msg").getAsString());
                        }
                    }
                } else {
                    response.close();
                    ToastUtil.showToast(ResetPwdActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    //时间计数器内部类
    class TimeCount extends CountDownTimer {
        /**
         * Forwards total duration and tick interval unchanged to CountDownTimer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Resets the label to the send-code text and re-enables the button.
            btnSendCode.setText("发送验证码");
            btnSendCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Sets the label to whole seconds left, e.g. 12900 ms shows 12, and keeps the button
            // unclickable for each tick.
            btnSendCode.setClickable(false);
            btnSendCode.setText("再次发送(" + millisUntilFinished / 1000 + ")");
        }
    }
}
