/*
 * Shows a pull-to-refresh list of recommended goods for the logged-in user, fetched from the
 * server one page at a time, and lets any item be shared to social platforms or saved to the
 * gallery. Replies arrive on an OkHttp callback thread and are passed to a Handler, which replaces
 * or extends the list behind the adapter and ends the refresh. cur_page is the page cursor shared
 * by pull-down, pull-up and the login broadcast. A share tap stores the item in appGoodBean and
 * opens a bottom popup. Picking a popup entry asks for storage permission, then doShare works on
 * that stored item.
 */
package melbelia.com.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import melbelia.com.adapter.HeatGoodsAdapter;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBean;
import melbelia.com.listener.PermissionListener;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PermissionUtil;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.GridViewInScroller;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The layout, the load, the receiver registration and the popup are all set up in initView. The
 * receiver is unregistered in onDestroy.
 */
public class RecomFragment extends BaseFragement {
    private PullToRefreshListView mPullRefreshListView;
    private int mItemCount = 9;
    private List<AppGoodBean> goodBeanList;
    private List<AppGoodBean> jsonBeanList;
    /**
     * This is the next page to request, starting at 1. Only a non-empty batch in the Handler
     * advances it. A failed or empty reply leaves it unchanged, so the next pull-up asks for the
     * same page again.
     */
    private int cur_page = 1;
    private int last_page;
    private HeatGoodsAdapter heatGoodsAdapter;
    /**
     * This is the item whose share button was tapped last. doShare reads it, so it must be set
     * before the popup can trigger a share.
     */
    private AppGoodBean appGoodBean;
    private static final int UPDATE_GOOD_LIST = 1;
    private static final int REFRESH_COMPLETE = 2;
    private PopupWindow sharePopupWindow;
    private GridViewInScroller shareGridView;
    /**
     * This array and shareTxt are parallel and must stay the same length and order. getShareType
     * pairs them by index, a grid position picks the id from here, and doShare switches on that
     * id. A new entry needs an element in both arrays and a case in doShare.
     */
    private int[] shareImg = new int[]{R.mipmap.icon_wechat, R.mipmap.icon_wechat_moment,
            R.mipmap.icon_qq, R.mipmap.icon_share_weibo, R.mipmap.icon_share_qq_space, R.mipmap.icon_share_save_mobile};
    private String[] shareTxt = new String[]{"微信好友", "朋友圈", "QQ好友", "微博好友", "QQ空间", "保存相册"};

    @Override
    protected void initView() {
        mPullRefreshListView = mView.findViewById(R.id.pull_refresh_list);

        // The list is created before the adapter because the adapter is given this same instance.
        // The Handler later clears and fills it in place.
        goodBeanList = new LinkedList<AppGoodBean>();

        heatGoodsAdapter = new HeatGoodsAdapter(getActivity(), goodBeanList);
        heatGoodsAdapter.setOnShareClickListener(new HeatGoodsAdapter.ShareClickListener() {
            @Override
            public void shareGoodClick(AppGoodBean shareGood) {
                appGoodBean = shareGood;
                showPopupWindow();
            }
        });

        mPullRefreshListView.setAdapter(heatGoodsAdapter);
        heatGoodsAdapter.notifyDataSetChanged();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the Handler clear the old rows before adding the
                // reply, so a pull-down replaces the list instead of appending.
                cur_page = 1;
                getRecomGoodList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current cur_page is requested as is. After the first load it is already 2,
                // so this appends page 2 and moves the cursor to 3.
                getRecomGoodList();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The first load runs at once. If no user id is stored yet, the login broadcast registered
        // next triggers the load later.
        getRecomGoodList();
        registerLoginChange();

        initPopupWindow();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recom;
    }

    @Override
    protected void getDataFromServer() {

    }


    /**
     * Requests one page of ten goods for cur_page. Every outcome ends by posting either
     * UPDATE_GOOD_LIST or REFRESH_COMPLETE, so the pull-to-refresh spinner always stops.
     */
    private void getRecomGoodList() {
        // A user id of 0 sends no request at all, so nothing loads until the login broadcast
        // arrives with a real id; a pull only ends its refresh.
        if (MelbeliaUtils.getUserId(mContext) != 0){
            // A TreeMap iterates its keys in sorted order, so the parameters reach HttpUtils as
            // page, size, user_id.
            final Map<String, String> params_recom = new TreeMap<String, String>();
            params_recom.put("size", "10");
            params_recom.put("page", "" + cur_page);
            params_recom.put("user_id", "" + MelbeliaUtils.getUserId(mContext));

            Call call_recom = HttpUtils.getOkRequest(params_recom, "https://www.shop-api.example/api2/goods/recommend");

            // OkHttp runs these callbacks on a background thread. The list and the adapter are
            // therefore only touched inside the Handler, never here.
            call_recom.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.showToast(getActivity(), "访问网络失败");
                    handler.sendEmptyMessage(REFRESH_COMPLETE);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only an exact 200 status counts as success. Any other code, including other
                    // 2xx codes, takes the else branch, which closes the response without reading
                    // the body.
                    if ("200".equals(String.valueOf(response.code()))) {
                        String responseStr = response.body().string();

                        Log.e("testHeatGood", params_recom.toString() + "==" + responseStr);
                        Gson gson = new Gson();

                        if (!PersonalUtil.isGoodJson(responseStr)) {
                            ToastUtil.showToast(getActivity(), "错误的JSON格式！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                            return;
                        }

                        BaseBean baseBean = gson.fromJson(responseStr, BaseBean.class);

                        // A missing or empty inner list ends the refresh without touching the list
                        // or cur_page.
                        if (baseBean.getData().getData() == null || baseBean.getData().getData().size() <= 0) {
                            ToastUtil.showToast(getActivity(), "没有推荐商品！");
                            handler.sendEmptyMessage(REFRESH_COMPLETE);
                        } else {
                            // The inner data is written back to JSON and parsed again with a
                            // TypeToken. This yields a typed List<AppGoodBean> whatever type
                            // BaseBean uses to hold it.
                            String json = gson.toJson(baseBean.getData().getData());
                            // The batch goes to the Handler in the message itself, so a reply
                            // that arrives close behind cannot replace it before it is read.
                            jsonBeanList = gson.fromJson(json, new TypeToken<List<AppGoodBean>>() {
                            }.getType());

                            Message msg = handler.obtainMessage();
                            msg.what = UPDATE_GOOD_LIST;
                            msg.obj = jsonBeanList;
                            handler.sendMessage(msg);
                        }

                    } else {
                        response.close();
                        ToastUtil.showToast(getActivity(), "连接服务器失败，请稍后再试！");
                        handler.sendEmptyMessage(REFRESH_COMPLETE);
                    }

                }
            });
        } else {
            handler.sendEmptyMessage(REFRESH_COMPLETE);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * handleMessage runs there, which keeps every change to goodBeanList on one thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_GOOD_LIST:
                    // On page 1 the list is cleared first, so pull-down and login reloads replace
                    // the rows. On later pages the batch is appended.
                    if (cur_page == 1) {
                        goodBeanList.clear();
                    }

                    goodBeanList.addAll((List<AppGoodBean>) msg.obj);
                    // The cursor moves only after a batch has actually been added, so requested
                    // pages advance 1, 2, 3 as results arrive.
                    cur_page++;
                    heatGoodsAdapter.notifyDataSetChanged();

                    // A failure or an empty reply ends the refresh through REFRESH_COMPLETE.
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case REFRESH_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };


    private void initPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_recom_share, null);
        shareGridView = view.findViewById(R.id.share_content_share_gridview);
        // Each row maps gridItemImg to a drawable id and gridItemTxt to a label. SimpleAdapter
        // binds those keys to the image view and text view in the same order as the two string
        // keys.
        SimpleAdapter saImageItems = new SimpleAdapter(getActivity(), getShareType(), R.layout.item_gridview_simple,
                new String[]{"gridItemImg", "gridItemTxt"},
                new int[]{R.id.simple_gridview_img, R.id.simple_gridview_txt});
        shareGridView.setAdapter(saImageItems);
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes shareImg directly, so the popup's order must match the
                // array's order.
                final int curId = shareImg[position];
                PermissionUtil permissionUtil = new PermissionUtil(getActivity());
                permissionUtil.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                // The id was captured as final before the asynchronous permission
                                // request, so the share acts on the entry that was tapped.
                                doShare(curId);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                                Toast.makeText(getActivity(), "请先进行授权再分享！" + deniedPermission.get(0),
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermission) {
                                Toast.makeText(getActivity(), "这个权限" + deniedPermission.get(0) + "勾选了不在提示，需要获取该权限才能批量分享", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });


            }
        });

        //实例化popup并设置长和宽
        sharePopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.setContentView(view);

        //设置背景
        sharePopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        sharePopupWindow.setOutsideTouchable(true);

        //设置动画
        sharePopupWindow.setAnimationStyle(R.style.pop_search_result);
        sharePopupWindow.setClippingEnabled(true);
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This undoes the 0.7 dimming applied in showPopupWindow. Any way of closing the
                // popup, including touching outside it, restores full opacity.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds the share content from appGoodBean and hands it to the chosen target, which is picked
     * by matching curId against the shareImg drawable ids. If the item has no small images, the
     * method shows a toast and returns before anything is shared.
     */
    private void doShare(final int curId) {
        final ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        ArrayList<String> array = new ArrayList<String>();

        for (int i = 0; i < appGoodBean.getSmall_images().length; i++) {
            array.add(appGoodBean.getSmall_images()[i]);
        }
        if (array.size() < 1) {
            ToastUtil.showToast(getActivity(), "请先选择需要分享的图片！");
            return;
        }

        final String[] picListString = array.toArray(new String[array.size()]);

        // This combined text is used for QQ, Weibo and QZone. It adds the coupon link and code for
        // "tb" items, or the coupon URL for "pdd" items. For any other platform it holds only the
        // reason.
        StringBuffer intro_str_all = new StringBuffer();
        intro_str_all.append("【推荐理由】" + appGoodBean.getIntroduce());
        if ("tb".equals(appGoodBean.getPlatform())) {
            if (appGoodBean.getElink() != null) {
                intro_str_all.append("【抢券下单】" + appGoodBean.getElink());
                intro_str_all.append("\n");
            }

            if (appGoodBean.getTbpw() != null) {
                intro_str_all.append("【淘口令】" + appGoodBean.getTbpw() + "复制这条信息,打开【淘宝】领券购买");
                intro_str_all.append("\n");
            }
        } else if ("pdd".equals(appGoodBean.getPlatform())) {
            intro_str_all.append("【拼多多】" + appGoodBean.getCoupon_click_url() + "点击链接进入，直接领券购买");
            intro_str_all.append("\n");
        }
        final String shareContentString = intro_str_all.toString();

        OnekeyShare oks = new OnekeyShare();

        switch (curId) {
            case R.mipmap.icon_wechat:
                // For WeChat friends the text goes only to the clipboard, not into oks. Only the
                // images are passed to the share call. This text leaves out the code line that the
                // combined text includes.
                StringBuffer intro_str = new StringBuffer();
                intro_str.append(appGoodBean.getIntroduce());
                intro_str.append("\n");

                if ("tb".equals(appGoodBean.getPlatform())) {
                    if (appGoodBean.getElink() != null) {
                        intro_str.append("【抢券下单】" + appGoodBean.getElink());
                        intro_str.append("\n");
                    }
                } else if ("pdd".equals(appGoodBean.getPlatform())) {
                    intro_str.append("【拼多多】" + appGoodBean.getCoupon_click_url() + "点击链接进入，直接领券购买");
                    intro_str.append("\n");
                }

                cm.setText(intro_str.toString());

                oks.setImageArray(picListString);

                oks.setPlatform(Wechat.NAME);
                oks.show(getActivity());

                break;
            case R.mipmap.icon_wechat_moment:
                // For Moments both the clipboard and the share text hold just the introduction,
                // with no links.
                StringBuffer intro_str_moments = new StringBuffer();
                intro_str_moments.append(appGoodBean.getIntroduce());
                intro_str_moments.append("\n");


                cm.setText(intro_str_moments.toString());

                oks.setImageArray(picListString);

                oks.setPlatform(WechatMoments.NAME);
                oks.setText(intro_str_moments.toString());
                oks.show(getActivity());
                break;
            case R.mipmap.icon_qq:
                oks.setImageArray(picListString);

                oks.setPlatform(QQ.NAME);
                oks.setText(shareContentString);
                oks.show(getActivity());
                break;
            case R.mipmap.icon_share_weibo:
                oks.setImageArray(picListString);

                oks.setPlatform(SinaWeibo.NAME);
                oks.setText(shareContentString);
                oks.show(getActivity());
                break;
            case R.mipmap.icon_share_qq_space:
                oks.setImageArray(picListString);

                oks.setPlatform(QZone.NAME);
                oks.setText(shareContentString);
                oks.show(getActivity());
                break;
            case R.mipmap.icon_share_save_mobile:
                // One thread is started per picture. The counter is shared because the threads
                // finish in any order. For example, with three pictures, the third successful save
                // raises the count to 3 and shows the toast; if one save fails, the count stops at
                // 2 and no toast appears.
                final AtomicInteger savedCount = new AtomicInteger();
                for (int i = 0; i < picListString.length; i++) {
                    final int cur_pic_pos = i;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = HttpUtils.getPic(picListString[cur_pic_pos]);
                            Boolean isSuccess = PersonalUtil.saveImageToGallery(getActivity(), bitmap);
                            // The toast waits until every picture has been saved.
                            if (isSuccess && savedCount.incrementAndGet() == picListString.length) {
                                ToastUtil.showToast(getActivity(), "已经保存到本地相册！");
                            }
                        }
                    }).start();
                }
                break;
        }
    }



    /**
     * Toggles the popup: a second call while it is showing closes it. Opening dims the host window
     * to 0.7, and the dismiss listener restores it.
     */
    private void showPopupWindow() {
        // Focus is set before showing so the popup takes touch and back events while it is open.
        sharePopupWindow.setFocusable(true);
        if (sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
        } else {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 0.7f;
            getActivity().getWindow().setAttributes(lp);
            sharePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds one map per share entry, indexed in step with shareImg and shareTxt.
     */
    private ArrayList<HashMap<String, Object>> getShareType() {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        for (int i = 0; i < shareImg.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("gridItemImg", shareImg[i]);
            map.put("gridItemTxt", shareTxt[i]);
            lstImageItem.add(map);
        }
        return lstImageItem;
    }

    /**
     * The item is put in the bundle as a Serializable under the key "appGoodBean", which
     * GoodDetailActivity reads from the extras.
     */
    private void goGoodDetail(AppGoodBean appGoodBean) {
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appGoodBean", appGoodBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Any broadcast with the login-change action restarts loading from page 1, so the list is
     * rebuilt for the current user id.
     */
    private BroadcastReceiver loginChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cur_page = 1;
            getRecomGoodList();
        }
    };

    private void registerLoginChange() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbelia.login.status.change");
        // The receiver is registered on the host activity, so it must be unregistered from the
        // same activity, as onDestroy does.
        getActivity().registerReceiver(loginChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the activity would keep delivering broadcasts to a destroyed fragment.
        getActivity().unregisterReceiver(loginChangeReceiver);
    }

}
