/*
 * Lets the user send a question and a suggestion, together with their user id, in one OkHttp
 * request. The activity is its own click listener: the back icon finishes it and the commit button
 * calls commitProposal. The reply is parsed as a JSON object whose code field decides between
 * success and failure. On success, both input boxes are emptied on the UI thread.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class ProposalActivity extends Activity implements View.OnClickListener {

    private EditText questionEdit;
    private EditText proposalEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_proposal);
        initView();
    }

    private void initView() {
        findViewById(R.id.mine_btn_commit_proposal).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);

        questionEdit = (EditText) findViewById(R.id.mine_proposal_edit_question);
        proposalEdit = (EditText) findViewById(R.id.mine_proposal_edit_proposal);
    }

    /**
     * Reads both boxes at click time. A request is made only when both are non-empty; for example,
     * a filled question with an empty suggestion only shows a toast.
     */
    private void commitProposal(){


        String question_str = questionEdit.getText().toString();
        String proposal_str = proposalEdit.getText().toString();

        if (!TextUtils.isEmpty(question_str) && !TextUtils.isEmpty(proposal_str)){
            Map<String, String> params = new TreeMap<>();
            params.put("user_id", "" + MelbeliaUtils.getUserId(this));
            params.put("question", question_str);
            params.put("content", proposal_str);
            Log.e("testModifyPwd",params.toString());
            // The request is sent asynchronously, and the method returns right away; the result
            // arrives only through the callback.
            Call call = HttpUtils.getOkRequest(params, "http://www.shop.example/api2/suggest/index");

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.showToast(ProposalActivity.this,"请检查您的网络！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("userProposal",response.toString()+ "==" + response.code());
                    if ("200".equals(String.valueOf(response.code()))){
                        String responseStr = response.body().string();

                        // The body is checked with isGoodJson and for emptiness before JsonParser
                        // sees it; a failing body only shows an error toast.
                        if (PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()){
                            JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
                            // The reply must hold a code field, read as a string; success is
                            // decided by comparing that string below.
                            String code = returnData.get("code").getAsString();

                            // Success only when code equals this literal string. Any other value
                            // shows a toast that includes the server's msg field.
                            if ("000000".equals(code)){
                                ToastUtil.showToast(ProposalActivity.this,"您的问题以及建议已提交成功，感谢您的反馈！");
                                // onResponse runs on an OkHttp thread, so clearing the EditText
                                // views is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        questionEdit.setText("");
                                        proposalEdit.setText("");
                                    }
                                });

                            }else {
                                ToastUtil.showToast(ProposalActivity.this,"提交建议失败，错误信息：" + returnData.get("msg").getAsString());
                            }

                        }else {
                            ToastUtil.showToast(ProposalActivity.this,"错误的JSON格式！");
                        }
                    }else {
                        // Any status other than 200 closes the response without reading it and
                        // shows a connection error toast.
                        response.close();
                        ToastUtil.showToast(ProposalActivity.this,"连接服务器失败，请稍后再试！");
                    }
                }
            });
        }else
            ToastUtil.showToast(this,"问题以及建议不能为空！");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.icon_back:
                finish();
                break;
            case R.id.mine_btn_commit_proposal:
                commitProposal();
                break;
        }
    }
}
