/*
 * Main screen: a four-page ViewPager (home, search, recommendations, mine) driven by a bottom
 * navigation bar, plus a popup that offers to search for text found on the clipboard. onCreate
 * builds the pages, registers MyHandler on the MyApp application object so holders of it can send
 * CHANGED to jump to the search tab, starts a version check, prepares the popup and then reads the
 * clipboard. getGoodBeanByTbkl sends the clipboard text to the server on an OkHttp worker thread.
 * A recognised result is stored in result_content and num_iid and handed to tklHandler, which
 * shows the popup on the main thread. Choosing to search passes both values to the SearchFragment
 * and switches to page 1.
 */
package melbelia.com.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppGoodBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.AppUpdate;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.BottomNavigationViewHelper;
import melbelia.com.widgets.NoSlidingViewPaper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    // 切换到搜索页的消息
    public static final int CHANGED = 16;
    // 设置handler的一些常量
    private static final int UPDATE_TKL_GOOD = 1;

    /**
     * Assigned in onCreate and passed to MyApp, so it stays null until then.
     */
    private MyHandler handler = null;
    private MyApp mAPP = null;
    private BottomNavigationView navigation;

    private NoSlidingViewPaper mViewPager;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The order of this list gives the page index used by the navigation listener and by the
     * popup, which casts index 1 to SearchFragment.
     */
    private final ArrayList<Fragment> fgLists = new ArrayList<>(3);


    private PopupWindow goodPopupWindow;
    private ImageView imgGoodPre;
    private Button btnGoGoodDetail;
    private TextView txtGoodContent;

    private String good_picUrl;
    private String result_content;

    /**
     * Starts empty and is overwritten together with result_content on a worker thread before
     * tklHandler is messaged.
     */
    private String num_iid = "";

    /**
     * Maps each menu item to a page index from 0 to 3. Returning true tells the view to mark the
     * item selected; an unknown id returns false, so the selection is left unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            boolean result = false;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    mViewPager.setCurrentItem(0);
                    result = true;
                    break;
                case R.id.navigation_search:
                    mViewPager.setCurrentItem(1);
                    result = true;
                    break;
                case R.id.navigation_today_recom:
                    mViewPager.setCurrentItem(2);
                    result = true;
                    break;
                case R.id.navigation_mine:
                    mViewPager.setCurrentItem(3);
                    result = true;
                    break;
            }
            return result;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = (NoSlidingViewPaper) findViewById(R.id.main_viewpaper);

        fgLists.add(new HomeFragment());
        fgLists.add(new SearchFragment());
        fgLists.add(new RecomFragment());
        fgLists.add(new MineFragment());

        // getItem returns the pre-built instances from fgLists, so the fragment shown at index 1
        // is the same object the popup later calls setCurSearch on.
        final FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

            @Override
            public Fragment getItem(int position) {
                return fgLists.get(position);
            }

            @Override
            public int getCount() {
                return fgLists.size();
            }
        };

        mViewPager.setAdapter(mAdapter);
        // With four pages, a limit of 3 keeps every page alive from any position, so switching
        // tabs never recreates a fragment.
        mViewPager.setOffscreenPageLimit(3);

        navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        BottomNavigationViewHelper.disableShiftMode(navigation);

        mViewPager.setCurrentItem(0);

        // 初始化全局变量，普通的初始化
        mAPP = (MyApp)getApplication();
        handler = new MyHandler();
        mAPP.setHandler(handler);

        // Runs a version check each time this activity is created.
        AppUpdate appUpdate = new AppUpdate(MainActivity.this, false);
        appUpdate.check_version();

        // Prepares the popup and its text view, which tklHandler uses whenever a clipboard lookup
        // succeeds.
        initPopupWindow();

        // 获得剪贴板中的数据
        getClipBoardContent();
    }

    private void getClipBoardContent() {

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData clipData = cm.getPrimaryClip();

        // Only the first clip item is used. A null clip, a non-text item (getText returns null) or
        // empty text sends no request.
        if(clipData!=null && clipData.getItemCount()>0){

            CharSequence text = clipData.getItemAt(0).getText();
            if(text == null){
                return;
            }
            String content = text.toString();
            if(!TextUtils.isEmpty(content) ){
                getGoodBeanByTbkl(content);
            }
        }
    }

    private void initPopupWindow(){

        // Inflated with a null parent because the PopupWindow, not a view group, supplies its
        // size.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_search_good, null);

        popupView.findViewById(R.id.main_btn_cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodPopupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.main_btn_go_good_cater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 点击搜索该商品
                goodPopupWindow.dismiss();

                ((SearchFragment)fgLists.get(1)).setCurSearch(result_content,num_iid);

                // Selecting item 1 in the bar as well as in the pager keeps the highlighted tab in
                // step with the search page shown.
                navigation.setSelectedItemId(
                        navigation.getMenu().getItem(1).getItemId()
                );
                mViewPager.setCurrentItem(1);

            }
        });

        txtGoodContent = (TextView) popupView.findViewById(R.id.main_txt_good_desc);

        // Full width and content height; the content view is set separately below.
        goodPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        goodPopupWindow.setContentView(popupView);
        // A fully transparent background, together with setOutsideTouchable, lets touches outside
        // the popup dismiss it without adding a visible frame.
        goodPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        goodPopupWindow.setOutsideTouchable(true);

        // 设置popupWindow的动画，将动画资源加到style样式中，然后调用即可
        goodPopupWindow.setAnimationStyle(R.style.popmenu_animation);


        goodPopupWindow.setClippingEnabled(true);
        // The listener undoes the 0.7 dimming applied in tklHandler, whichever way the popup is
        // closed.
        goodPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 重新设置为1关闭后，背景就变亮了
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

    }

    // 跳转到商品详情页面
    private void goGoodDetail(AppGoodBean appGoodBean, int type){

        // AppGoodBean goes in as a Serializable extra, so the bean must implement Serializable;
        // the type travels as the int cur_search_type.
        Intent intent = new Intent(MainActivity.this, GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("cur_search_type" , type);
        bundle.putSerializable("appGoodBean",appGoodBean);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    private void getGoodBeanByTbkl(String content) {

        // user_id is sent as the text form of whatever MelbeliaUtils.getUserId returns, joined
        // with an empty string.
        Map<String,String> params_user = new TreeMap<String,String>();
        params_user.put("content" , content);
        params_user.put("user_id" , MelbeliaUtils.getUserId(MainActivity.this)+"");
        // Only key names are logged, not the clipboard content.
        Log.e("tbpw" , params_user.keySet().toString());

        Call call_tpwd = HttpUtils.getOkRequest(params_user,"https://www.shop.example/api2/goods/tpwd");

        call_tpwd.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(MainActivity.this,"访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("tbpw","=="+response.code());
                // The status is compared as text, so only exactly 200 counts; other 2xx codes go
                // to the failure branch.
                if("200".equals(String.valueOf(response.code()))){
                    String responseStr = response.body().string();
                    Log.e("tbpw" , responseStr + "=="+response.code());

                    if(PersonalUtil.isGoodJson(responseStr) && !responseStr.isEmpty()) {
                        JsonObject returnData = new JsonParser().parse(responseStr).getAsJsonObject();
                        String code = returnData.get("code").getAsString();
                        if("000000".equals(code)){

                            // The popup is offered only when data holds a content field; num_iid
                            // is then read from the same data object.
                            if(returnData.get("data").getAsJsonObject().get("content") != null){
                                result_content = returnData.get("data").getAsJsonObject().get("content").getAsString();
                                num_iid = returnData.get("data").getAsJsonObject().get("num_iid").getAsString();
                                // The fields are set on the worker thread before the message is
                                // sent, and tklHandler reads them on the main thread after
                                // receiving it.
                                Message msg = tklHandler.obtainMessage();
                                msg.what = UPDATE_TKL_GOOD;
                                tklHandler.sendMessage(msg);
                            }
                        }
                    }else {
                        ToastUtil.showToast(MainActivity.this,"错误的JSON格式！");
                    }
                }
                else{
                    response.close();
                    ToastUtil.showToast(MainActivity.this,"连接服务器失败，请稍后再试！");
                }

            }
        });
    }

    /**
     * Runs on the main thread. Each UPDATE_TKL_GOOD message toggles the popup, so a second message
     * while it is visible closes it instead of updating it.
     */
    private Handler tklHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_TKL_GOOD:

                    txtGoodContent.setText("是否搜索：" +result_content);

                    // Made focusable before showing, so its buttons and the Back key act on the
                    // popup.
                    goodPopupWindow.setFocusable(true);
                    // 如果正在显示，则隐藏，反之，则显示。
                    if (goodPopupWindow.isShowing()) {
                        goodPopupWindow.dismiss();
                    } else {
                        // 将界面设置为半透明
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // 0.7 dims the activity window behind the popup; onDismiss resets it to
                        // 1.0.
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);

                        goodPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                        break;
                    }
        }
    };

    /**
     * Time of the last Back press that showed the exit hint. It is 0 until then, so the first
     * press always shows the hint.
     */
    private long mExitTime;

    //对返回键进行监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a Back press counts; held-key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()
                == 0) {
            exit();
            // Returning false without calling super.onKeyDown skips the default Back behaviour, so
            // the first press does not finish the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: a press at 10000 ms with mExitTime 0 shows the hint and stores 10000. A press
        // at 11500 ms is 1500 ms later, so the activity finishes and the process exits; a press at
        // 12500 ms would show the hint again instead.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showToast(this,"再按一次退出APP！");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit(0) ends the whole process after finish, not only this activity.
            System.exit(0);
        }

    }

    /**
     * Bound to the main looper because it is created in onCreate. Message 16 (CHANGED) selects the
     * search tab in both the bar and the pager.
     */
    public final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == CHANGED){
                navigation.setSelectedItemId(
                        navigation.getMenu().getItem(1).getItemId()
                );
                mViewPager.setCurrentItem(1);
            }
        }
    }
}
