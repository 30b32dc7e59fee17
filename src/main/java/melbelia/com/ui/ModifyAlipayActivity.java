/*
 * Form for editing the user's Alipay account and name. It fills the two fields from the session
 * saved at login and posts the edited values with the user id. initUserData must run after the
 * EditTexts are looked up, since it writes into them. A reply counts as success only with HTTP
 * 200, valid non-empty JSON and code "000000", which closes the screen; any other outcome shows a
 * toast and keeps the form open.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppUserBean;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.PreferencesUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ModifyAlipayActivity extends Activity implements View.OnClickListener{

    private EditText accountEdit;
    private EditText nameEdit;

    /**
     * Set only when a saved session exists; otherwise it stays null.
     */
    private AppUserBean appUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_alipay);

        findViewById(R.id.setting_btn_commit_modify_alipay).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.modify_alipay_account);
        nameEdit = (EditText) findViewById(R.id.modify_alipay_name);

        // 初始化用户信息
        initUserData();
    }

    // 提交修改支付宝信息
    private void commitModifyAlipay() {

        String account = accountEdit.getText().toString();
        String name = nameEdit.getText().toString();

        Map<String,String> params = new TreeMap<>();
        // The user id is appended to an empty string so it can go into the String map.
        params.put("user_id" , MelbeliaUtils.getUserId(ModifyAlipayActivity.this)+"");
        params.put("alipay_account" , account);
        params.put("alipay_name" , name);
        // Logs only key names, not the account or name.
        Log.e("testModifyPwd" ,params.keySet().toString());

        Call call = HttpUtils.getOkRequest(params, "https://www.shop.example/api/user/edit_info");

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(ModifyAlipayActivity.this, "请检查您的网络！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();

                    if(PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()) {

                        // Parsed as a raw JsonObject rather than a bean, so only the code and msg
                        // fields are read.
                        JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
                        String code = returnData.get("code").getAsString();
                        if("000000".equals(code)){
                            ToastUtil.showToast(ModifyAlipayActivity.this,"修改支付宝信息成功！");
                            finish();
                        }
                        else{
                            // msg is read only on this branch, for a reply whose code is not
                            // "000000".
                            ToastUtil.showToast(ModifyAlipayActivity.this,"修改支付宝信息失败，错误信息：" + returnData.get("msg").getAsString());
                        }
                    }else {
                        ToastUtil.showToast(ModifyAlipayActivity.this,"错误的JSON格式！");
                    }
                }
                else{
                    // Non-200 responses are closed here; on the 200 path, body().string() already
                    // closes the body.
                    response.close();
                    ToastUtil.showToast(ModifyAlipayActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    // 初始化用户信息
    private void initUserData() {
        // An empty default means no saved session: the fields stay empty and appUserBean stays
        // null.
        String json_str = PreferencesUtil.getInstance(this).getValue("key_app_user_session", "");
        if(!json_str.isEmpty()){
            Gson gson = new Gson();
            // The TypeToken yields the same AppUserBean type that LoginActivity wrote as JSON.
            appUserBean = gson.fromJson(json_str,
                    new TypeToken<AppUserBean>() {}.getType());

            accountEdit.setText(appUserBean.getAlipay_account());
            nameEdit.setText(appUserBean.getAlipay_name());

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_back:
                finish();
                break;
            case R.id.setting_btn_commit_modify_alipay:
                commitModifyAlipay();
                break;
        }
    }
}
