/*
 * Shows a splash screen for 2.5 seconds and then opens MainActivity. Meanwhile it fetches an
 * advert list in the background and draws the first advert's picture on the splash image if it
 * arrives in time. getLaunchAdvert runs the request on an OkHttp worker thread, stores the chosen
 * AdvertBean in a field and posts UPDATE_LAUNCH_IAMGE to the handler, so the image load happens on
 * the main thread, where the ImageView may be touched. The delayed Runnable from onCreate finishes
 * the activity whether or not the advert ever loaded.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AdvertBean;
import melbelia.com.bean.BaseBean2;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LaunchActivity extends Activity{

    private static final int UPDATE_LAUNCH_IAMGE = 1;
    private AdvertBean advertBean;

    private ImageView launchImg;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Created on the main thread, so handleMessage runs there; it reads advertBean, which the
     * network callback sets before sending the message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_LAUNCH_IAMGE:
                    // 加载启动页广告图片
                    imageLoader.displayImage(advertBean.getPic(), launchImg, Constants.IMAGE_OPTIONS_02, animateFirstListener);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The request starts before launchImg is looked up. This works because the image is only
        // touched in handleMessage, which cannot run until onCreate has returned and launchImg is
        // set.
        getLaunchAdvert();

        launchImg = (ImageView) findViewById(R.id.launch_img_advert);

        Integer time = 2500;
        // A local Handler, separate from the advert handler field; it only schedules the timed
        // switch to MainActivity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        }, time);

    }

    // 获得启动页广告
    private void getLaunchAdvert(){

        Map<String,String> params_advert = new TreeMap<String,String>();
        params_advert.put("position" , "2");


        Call call_advert = HttpUtils.getOkRequest(params_advert,"http://www.shop.example/api/ad/index");

        call_advert.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(LaunchActivity.this,"Post Parameter 失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();
                    Log.e("advertList" , responseStr + "=="+response.code());

                    Gson gson = new Gson();
                    if(PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()) {

                        BaseBean2 b = gson.fromJson(responseStr, BaseBean2.class);
                        // An empty data list leaves the splash without an advert and shows no
                        // message.
                        if(b.getData().size() > 0){

                            String json = gson.toJson(b.getData());


                            // The data is serialized back to JSON and parsed with a TypeToken to
                            // get a typed List<AdvertBean> out of BaseBean2's data.
                            List<AdvertBean> jsonAdvertList = gson.fromJson(json,
                                    new TypeToken<List<AdvertBean>>() {}.getType());

                            // 取第一条广告用于启动页
                            advertBean = jsonAdvertList.get(0);

                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_LAUNCH_IAMGE;
                            handler.sendMessage(msg);
                        }

                    }else {
                        ToastUtil.showToast(LaunchActivity.this,"错误的JSON格式！");
                    }
                }
                else{
                    // Only non-200 responses are closed here; on the 200 path, body().string()
                    // reads the body fully and closes it.
                    response.close();
                    ToastUtil.showToast(LaunchActivity.this,"连接服务器失败，请稍后再试！");
                }
            }
        });
    }
}
