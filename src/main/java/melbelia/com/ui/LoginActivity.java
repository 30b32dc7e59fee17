/*
 * Login screen that posts the entered mobile number and password. On success it saves the returned
 * user as JSON in preferences and broadcasts a login status change before closing. onClick routes
 * the four buttons: back, go to registration, go to password reset, or commitLogin. A reply is
 * accepted only when the HTTP status is 200, the body is valid non-empty JSON and its code field
 * is "000000"; every other case ends in a toast and the screen stays open. The stored session is
 * read back by ModifyAlipayActivity under the key key_app_user_session.
 */
package melbelia.com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppUserBean;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.PreferencesUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText pwdEdit;
    private EditText mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    /**
     * Must run after setContentView, since each findViewById looks in the inflated layout.
     */
    private void initView() {

        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.login_btn_go_register).setOnClickListener(this);
        findViewById(R.id.login_btn_commit_login).setOnClickListener(this);
        findViewById(R.id.login_btn_go_resetpwd).setOnClickListener(this);
        pwdEdit = (EditText) findViewById(R.id.login_edit_pwd);
        mobileEdit = (EditText) findViewById(R.id.login_edit_phone);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_back:
                finish();
                break;

            case R.id.login_btn_commit_login:
                commitLogin();
                break;
            case R.id.login_btn_go_register:
                Intent intent_regis = new Intent();
                intent_regis.setClass(this, RegisterActivity.class);
                startActivity(intent_regis);
                break;
            case R.id.login_btn_go_resetpwd:
                Intent intent_reset_pwd = new Intent();
                intent_reset_pwd.setClass(this, ResetPwdActivity.class);
                startActivity(intent_reset_pwd);
                break;
        }
    }

    // 提交用户登录
    private void commitLogin() {

        // There is no client-side check; empty fields are sent as empty strings and left to the
        // server to reject.
        String pwd = pwdEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        // TreeMap keeps the parameters sorted by key, so mobile comes before pwd whatever the
        // insertion order.
        Map<String,String> params = new TreeMap<>();
        params.put("mobile" , mobile);
        params.put("pwd" , pwd);
        Log.e("userRegister" ,mobile);

        Call call = HttpUtils.getOkRequest(params, "https://www.shop.example/api/user/common_login");

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(LoginActivity.this, "请检查网络连接情况！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();

                    Gson gson = new Gson();
                    if(PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()) {

                        BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                        if("000000".equals(b.getCode())){
                            ToastUtil.showToast(LoginActivity.this,"用户登录成功！");

                            // getData is re-serialized and parsed as AppUserBean, turning the
                            // generic data object into a typed bean before it is saved.
                            String json = gson.toJson(b.getData());

                            AppUserBean appUserBean = gson.fromJson(json,
                                    new TypeToken<AppUserBean>() {}.getType());

                            // 保存到本地配置文件
                            PreferencesUtil.getInstance(LoginActivity.this).setValue("key_app_user_session", gson.toJson(appUserBean));

                            // 发送登录状态切换的广播
                            Intent intent = new Intent("com.melbelia.login.status.change");
                            sendBroadcast(intent);
                            // The screen closes only after the session is saved and the broadcast
                            // sent; a failed login keeps the user here to retry.
                            finish();
                        }
                        else{
                            // getMsg carries the server's text for a reply whose code is not
                            // "000000".
                            ToastUtil.showToast(LoginActivity.this,"用户登录失败，错误信息：" + b.getMsg());
                        }
                    }else {
                        ToastUtil.showToast(LoginActivity.this,"错误的JSON格式！");
                    }
                }
                else{
                    // Non-200 responses are closed explicitly; on the 200 path, reading
                    // body().string() already closes the body.
                    response.close();
                    ToastUtil.showToast(LoginActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });

    }
}
