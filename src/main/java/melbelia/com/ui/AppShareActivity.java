/*
 * Shows the user's share poster fetched from the server and a grid of six share targets; tapping a
 * target asks for storage write permission and then shares or saves the poster. onCreate builds
 * the grid from the parallel arrays shareImg and shareTxt, then getShareCode fetches the poster
 * URL on an OkHttp thread, stores it in poster_url and posts UPDATE_SHARE_CODE so the handler
 * loads the image on the main thread. A grid tap maps its position to a drawable id, and doShare
 * switches on that id to pick the platform or the save action. poster_url starts empty, so a tap
 * before the response arrives passes an empty URL along.
 */
package melbelia.com.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.listener.PermissionListener;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PermissionUtil;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.GridViewInScroller;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AppShareActivity extends FragmentActivity {

    private ImageView codeHaibaoImageView;
    private GridViewInScroller shareGridView;
    private JsonObject jsonObject;

    /**
     * Parallel to shareTxt by index and to the grid by position; each drawable id also serves as
     * the action key in doShare's switch, so the two arrays must stay the same length and order.
     */
    private int[] shareImg = {R.mipmap.icon_wechat, R.mipmap.icon_wechat_moment, R.mipmap.icon_qq, R.mipmap.icon_share_weibo, R.mipmap.icon_share_qq_space, R.mipmap.icon_share_save_mobile};
    private String[] shareTxt = {"微信好友", "朋友圈", "QQ好友", "微博好友", "QQ空间", "保存相册"};

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Written on the OkHttp thread, read by the handler and by grid taps; empty until the poster
     * response succeeds.
     */
    private String poster_url = "";


    private static final int UPDATE_SHARE_CODE = 1;
    /**
     * Created on the main thread, so handleMessage can update the ImageView that the network
     * callback cannot touch directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SHARE_CODE:
                    // Runs only after poster_url has been set by getShareCode.
                    imageLoader.displayImage(poster_url, codeHaibaoImageView, Constants.IMAGE_OPTIONS, animateFirstListener);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        initView();
        getShareCode();
    }

    private void initView() {
        codeHaibaoImageView = (ImageView) findViewById(R.id.share_app_img_haibao);
        shareGridView = (GridViewInScroller) findViewById(R.id.share_content_share_gridview);

        // SimpleAdapter binds key i of the "from" array to view id i of the "to" array:
        // "gridItemImg" fills the ImageView and "gridItemTxt" the TextView for each row map.
        SimpleAdapter saImageItems = new SimpleAdapter(
                this,
                getShareType(),//数据来源
                R.layout.item_gridview_simple,

                //动态数组与ImageItem对应的子项
                new String[]{"gridItemImg", "gridItemTxt"},

                //ImageItem的XML文件里面的一个ImageView和一个TextView的ID
                new int[]{R.id.simple_gridview_img, R.id.simple_gridview_txt}
        );
        //添加并且显示
        shareGridView.setAdapter(saImageItems);
        //添加消息处理
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows were built in shareImg order, so position picks the matching id: position 2
                // gives icon_qq and the QQ branch.
                final int curId=shareImg[position];
                // Captures the URL at tap time as a one-element array, the form setImageArray and
                // the save loop both take.
                final String[] picListString=new String[]{poster_url};
                PermissionUtil permissionUtil = new PermissionUtil(AppShareActivity.this);
                // Write permission is requested for every target, including the platform shares,
                // not only for saving.
                permissionUtil.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        doShare(curId,picListString,"加入我们成为合伙人吧！");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        // Shows only the first denied permission name.
                        Toast.makeText(AppShareActivity.this, "请先进行授权再分享！" + deniedPermission.get(0), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        Toast.makeText(AppShareActivity.this, "这个权限" + deniedPermission.get(0) + "勾选了不在提示，需要获取该权限才能批量分享", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getShareCode() {
        Map<String, String> params_poster = new TreeMap<>();
        // The server gets the user id and the platform string "android".
        params_poster.put("user_id", "" + MelbeliaUtils.getUserId(this));
        params_poster.put("system", "android");
        Call call_poster = HttpUtils.getOkRequest(params_poster, "http://www.shop-api.example/api/user/poster");
        call_poster.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(AppShareActivity.this, "访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 closes the unread response and shows a connection
                // error.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("testAppShare", responseStr);
                    Gson gson = new Gson();
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(AppShareActivity.this, "错误的JSON格式！");
                    } else {
                        BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                        // The poster is read only when the code is "000000" and data is present;
                        // each failure gets its own toast.
                        if ("000000".equals(b.getCode())) {
                            if (b.getData() != null) {
                                String json = gson.toJson(b.getData());
                                JsonParser parser = new JsonParser();
                                // data is serialised back to JSON and parsed as a JsonObject to
                                // read its "poster" string.
                                JsonObject returnData = parser.parse(json).getAsJsonObject();
                                poster_url = returnData.get("poster").getAsString();
                                // Hands the new URL to the main-thread handler for display.
                                Message msg = handler.obtainMessage();
                                msg.what = UPDATE_SHARE_CODE;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.showToast(AppShareActivity.this, "获取用户信息失败！");
                            }
                        } else {
                            ToastUtil.showToast(AppShareActivity.this, "获取数据失败！");
                        }
                    }

                } else {
                    response.close();
                    ToastUtil.showToast(AppShareActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    //生成功能图标数组
    private ArrayList<HashMap<String, Object>> getShareType() {
        // One map per share target, keyed by the same names the adapter's "from" array uses.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < shareImg.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("gridItemImg", shareImg[i]);//添加图像资源的ID
            map.put("gridItemTxt", shareTxt[i]);
            lstImageItem.add(map);
        }
        return lstImageItem;
    }


    /**
     * 分享执行函数
     */
    private void doShare(int curId, final String[] picListString, String shareContentString) {
        // The share text goes to the clipboard before the switch, so it is copied even for the
        // save action.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(shareContentString);
        OnekeyShare oks = new OnekeyShare();
        // Ids matching no case do nothing.
        switch (curId) {
            case R.mipmap.icon_qq:
                oks.setImageArray(picListString);
                oks.setPlatform(QQ.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_share_qq_space:
                oks.setImageArray(picListString);
                oks.setPlatform(QZone.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            // Starts one thread per image to download it with HttpUtils.getPic and save it with
            // PersonalUtil.saveImageToGallery; with the one-element array from a tap, that is a
            // single thread.
            case R.mipmap.icon_share_save_mobile:
                for (int i = 0; i < picListString.length; i++) {
                    // A final copy of i is needed because the anonymous Runnable can only capture
                    // final locals.
                    final int cur_pic_pos = i;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = HttpUtils.getPic(picListString[cur_pic_pos]);
                            Boolean isSuccess = PersonalUtil.saveImageToGallery(AppShareActivity.this, bitmap);
                            // Only the thread for the last index reports success: with one URL,
                            // index 0 equals length - 1, so a successful save shows the toast.
                            // With several URLs the threads run independently, so this toast can
                            // appear before the others finish.
                            if (isSuccess && cur_pic_pos == picListString.length - 1) {
                                ToastUtil.showToast(AppShareActivity.this, "已经保存到本地相册！");
                            }
                        }
                    }).start();
                }
                break;
            // The WeChat friend share carries the text as a title only, while Moments sets both
            // title and text.
            case R.mipmap.icon_wechat:
                oks.setImageArray(picListString);
                oks.setPlatform(Wechat.NAME);
                oks.setTitle(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_wechat_moment:
                oks.setImageArray(picListString);
                oks.setTitle(shareContentString);
                oks.setPlatform(WechatMoments.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_share_weibo:
                oks.setImageArray(picListString);
                oks.setPlatform(SinaWeibo.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
        }
    }
}
