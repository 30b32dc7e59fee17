/*
 * Lets the user change their password: the three text fields are read when the commit button is
 * tapped, and the new password is checked locally. The old and new values and the stored user id
 * are then posted to the server. The request runs asynchronously through OkHttp, and its callback
 * checks the HTTP status and then the JSON "code" field, showing a toast for each outcome. The
 * screen closes only when the code is "000000". The back icon and the commit button share one
 * click handler that dispatches on view id.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ModifyPwdActivity extends Activity implements View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmNewPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find nothing to
        // bind.
        setContentView(R.layout.activity_modify_pwd);
        oldPwdEdit = (EditText) findViewById(R.id.modify_pwd_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.modify_pwd_new_pwd);
        confirmNewPwdEdit = (EditText) findViewById(R.id.modify_pwd_confirm_new_pwd);

        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.setting_btn_commit_modify_pwd).setOnClickListener(this);
    }

    //提交修改密码
    private void commitModifyPwd(){
        final String old_pwd = oldPwdEdit.getText().toString();
        final String new_pwd = newPwdEdit.getText().toString();
        final String confirm_new_pwd = confirmNewPwdEdit.getText().toString();

        // For example "abc12" typed in both fields still fails on length, and no request is sent;
        // the old password gets no local check and is passed to the server as typed, even if
        // empty.
        if (new_pwd.length() < 6 || !new_pwd.equals(confirm_new_pwd)){
            ToastUtil.showToast(this,"密码须为6位以上且确认密码须与密码一致！");
        }else{
            // TreeMap keeps the keys sorted, so HttpUtils always receives them in the order
            // pwd_new, pwd_old, user_id.
            Map<String, String> params = new TreeMap<String, String>();
            params.put("user_id", MelbeliaUtils.getUserId(this)+"");
            params.put("pwd_old", old_pwd);
            params.put("pwd_new", new_pwd);

            Call call = HttpUtils.getOkRequest(params, "https://www.shop-api.example/api/user/edit_pwd");
            // enqueue returns at once; the result arrives later in this callback, off the calling
            // method.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached when no HTTP response was received at all, as opposed to a non-200
                    // status.
                    ToastUtil.showToast(ModifyPwdActivity.this,"请检查您的网络！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 reads the body; any other status falls to the else branch
                    // below.
                    if ("200".equals(String.valueOf(response.code()))) {
                        // string() consumes the body, so it is read exactly once and kept in
                        // responseStr.
                        String responseStr = response.body().string();
                        if (!PersonalUtil.isGoodJson(responseStr) || responseStr.isEmpty()) {
                            ToastUtil.showToast(ModifyPwdActivity.this, "错误的JSON格式！");
                        } else {
                            JsonParser jsonParser = new JsonParser();
                            JsonObject returnData = jsonParser.parse(responseStr).getAsJsonObject();
                            // This is the server's own result code, separate from the HTTP status;
                            // any value other than "000000" is reported together with the server's
                            // "msg" text.
                            String code =returnData.get("code").getAsString();
                            if ("000000".equals(code)){
                                ToastUtil.showToast(ModifyPwdActivity.this,"修改密码成功！");
                                // The screen closes only on success, so after a failure the typed
                                // values stay for a retry.
                                finish();
                            }else {
                                ToastUtil.showToast(ModifyPwdActivity.this,"修改密码失败，错误信息："+returnData.get("msg").getAsString());
                            }

                        }
                    } else {
                        // The body is never read on this path, so the response is closed
                        // explicitly.
                        response.close();
                        ToastUtil.showToast(ModifyPwdActivity.this, "连接服务器失败，请稍后再试！");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_back:
                finish();
                break;
            case R.id.setting_btn_commit_modify_pwd:
                commitModifyPwd();
                break;
            default:
                break;
        }
    }
}
