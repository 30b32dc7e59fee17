/*
 * Binds goods beans to list rows that show an image grid, an introduction, a platform icon with
 * share text, a creation time and an optional video player. getView reuses rows through a
 * ViewHolder stored in the view's default tag and rebinds every widget for each position. That is
 * why most branches that show a widget have an else that hides or clears it. The buy, share and
 * copy buttons get new click listeners on each bind, and each listener captures that row's bean.
 * The share button hands the bean to the ShareClickListener set through setOnShareClickListener,
 * but only when the user is logged in; otherwise it opens LoginActivity.
 */
package melbelia.com.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;
import melbelia.com.ui.GoodDetailActivity;
import melbelia.com.ui.LoginActivity;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.DateUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.ToastUtil;

public class HeatGoodsAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private Context mContext;
    private List<AppGoodBean> mList;
    /**
     * Set through setOnShareClickListener and called by the share button only after the login
     * check passes.
     */
    private ShareClickListener shareClickListener;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener instance serves every image load in this adapter: the grid cells and the video
     * thumbnail.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Keeps the caller's list by reference, so later changes to it appear once the list view
     * rebinds its rows.
     */
    public HeatGoodsAdapter(Context context, List<AppGoodBean> mList) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The id is the position itself, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means no row is being recycled. The freshly inflated row stores its holder
        // in the default tag so later binds skip every findViewById call.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_heat_good, parent, false);
            holder = new ViewHolder();
            holder.heatGoodPicGrid = (NineGridImageView) view.findViewById(R.id.grid_view_heat_good_pic);
            holder.txtIntroduce = (TextView) view.findViewById(R.id.heat_good_txt_introduce);
            holder.txtTbKl = (TextView) view.findViewById(R.id.heat_good_txt_tbkl);
            holder.btnGoBuy = (ImageView) view.findViewById(R.id.heat_good_btn_go_buy);
            holder.btnGoShare = (ImageView) view.findViewById(R.id.heat_good_btn_go_share);
            holder.goodTime = (TextView) view.findViewById(R.id.heat_good_time);
            holder.btnCopyTkl = (TextView) view.findViewById(R.id.heat_good_btn_copy_tpw);
            holder.imgIcon = (ImageView) view.findViewById(R.id.heat_good_icon);
            holder.goodVideoView = (JZVideoPlayerStandard) view.findViewById(R.id.heat_good_vedio);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AppGoodBean goodBean = mList.get(position);
        List<String> list_pic = new LinkedList<>();
        // getSmall_images() is dereferenced without a null check, so each bean needs an array
        // here, possibly an empty one; an empty array hides the grid.
        if (goodBean.getSmall_images().length > 0) {
            for (int j = 0; j < goodBean.getSmall_images().length; j++) {
                Log.e("testSmallIamge", j + "==" + goodBean.getSmall_images()[j]);
                list_pic.add(goodBean.getSmall_images()[j]);
            }
            holder.heatGoodPicGrid.setVisibility(View.VISIBLE);
            // The grid draws its cells through the shared mAdapter, which loads each URL string
            // with imageLoader.
            holder.heatGoodPicGrid.setAdapter(mAdapter);
            holder.heatGoodPicGrid.setImagesData(list_pic);
        } else {
            holder.heatGoodPicGrid.setVisibility(View.GONE);
        }
        // The leading spaces indent the first line of the introduction.
        holder.txtIntroduce.setText("       " + goodBean.getIntroduce());
        // Platform "tb" chooses between the Taobao and Tmall icons by is_tmall (0 gives Taobao,
        // any other value Tmall) and shows tbpw; "pdd" shows coupon_click_url; any other platform
        // clears both so a recycled row keeps nothing from its previous bean.
        if ("tb".equals(goodBean.getPlatform())) {
            if (goodBean.getIs_tmall() == 0)
                holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_taobao));
            else
                holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_tmall));
            // Html.fromHtml renders the coloured bold label, followed by the password and the
            // fixed instruction text as plain text.
            holder.txtTbKl.setText(Html.fromHtml("<font color='#4d5a93'><strong>乐享口令：</strong></font>" + goodBean.getTbpw() + "复制这条信息，打开【淘宝】领券购买"));
        } else if ("pdd".equals(goodBean.getPlatform())) {
            holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_pinduoduo));
            holder.txtTbKl.setText(Html.fromHtml("<font color='#4d5a93'><strong>乐享口令：</strong></font>" + goodBean.getCoupon_click_url() + "点击链接进入，直接领券购买!"));
        } else {
            holder.imgIcon.setImageDrawable(null);
            holder.txtTbKl.setText("");
        }

        // The numeric create_time is turned into a string before DateUtils.timedate formats it for
        // display.
        holder.goodTime.setText(DateUtils.timedate(String.valueOf(goodBean.getCreate_time())));

        holder.btnGoBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole bean goes to GoodDetailActivity as a Serializable extra under the key
                // "appGoodBean", so the receiving side must read it with that same key.
                Intent intent = new Intent(mContext, GoodDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("appGoodBean", goodBean);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        holder.btnGoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login the tap shows a toast and starts LoginActivity, and the share
                // listener is not called at all.
                if (!MelbeliaUtils.isHasLogin(mContext)) {
                    ToastUtil.showToast((Activity) mContext, "请先登录再进行操作！");
                    Intent intent_login = new Intent();
                    intent_login.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent_login);
                } else
                    shareClickListener.shareGoodClick(goodBean);
            }
        });

        holder.btnCopyTkl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text matches the row's share text without the HTML label. For a
                // platform other than tb or pdd, an empty string is copied and the success toast
                // still appears.
                String copyString = "";
                if ("tb".equals(goodBean.getPlatform())) {
                    copyString = goodBean.getTbpw() + "复制这条信息，打开【淘宝】领券购买";
                } else if ("pdd".equals(goodBean.getPlatform())) {
                    copyString = goodBean.getCoupon_click_url() + "点击链接进入，直接领券购买!";
                }
                cm.setText(copyString);
                ToastUtil.showToast((Activity) mContext, "复制成功！");
            }
        });

        // Only a non-empty video URL shows the player; its thumbnail is the first small image, if any.
        String video_url = goodBean.getVideo();
        if (!TextUtils.isEmpty(video_url)) {
            Log.e("testVideoUrl", position + "==" + video_url);
            holder.goodVideoView.setVisibility(View.VISIBLE);
            holder.goodVideoView.setUp(video_url, JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
            if (goodBean.getSmall_images().length > 0) {
                imageLoader.displayImage(goodBean.getSmall_images()[0], holder.goodVideoView.thumbImageView, Constants.IMAGE_OPTIONS_02, animateFirstListener);
            }

        } else {
            holder.goodVideoView.setVisibility(View.GONE);
        }

        // A second tag, keyed by R.string.key_tag, holds the bean, so code that has only the row
        // view can get its bean back without the position.
        view.setTag(R.string.key_tag, goodBean);
        return view;
    }

    /**
     * Holds the child views of one inflated row; it is created once per row and reused on every
     * rebind.
     */
    private static class ViewHolder {
        NineGridImageView heatGoodPicGrid;
        TextView txtIntroduce;
        ImageView imgIcon;
        TextView txtTbKl;
        ImageView btnGoBuy;
        ImageView btnGoShare;
        TextView goodTime;
        TextView btnCopyTkl;
        JZVideoPlayerStandard goodVideoView;
    }

    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer player) {
        }
    }

    /**
     * A single grid adapter serves every row. It only loads the image for each URL;
     * generateImageView and onItemImageClick keep the library's default behaviour.
     */
    private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            imageLoader.displayImage(s, imageView, Constants.IMAGE_OPTIONS_02, animateFirstListener);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, int index, List<String> list) {
            super.onItemImageClick(context, index, list);
        }
    };


    /**
     * 定义接口 外界获取信息
     */
    public interface ShareClickListener {
        /**
         * Receives the bean of the row whose share button was tapped by a logged-in user.
         */
        void shareGoodClick(AppGoodBean appGoodBean);
    }

    /**
     * 设置接口
     *
     * @param listener
     */
    public void setOnShareClickListener(ShareClickListener listener) {
        // Replaces any earlier listener, because only one is held.
        shareClickListener = listener;
    }

}
