/*
 * Builds a share screen for one product passed in the intent as an AppGoodBean. Its thumbnails
 * become tappable tiles, its details fill an editable promo text, and a link line is built
 * according to its platform. Tapping a tile toggles its marker, and image_select holds the 0/1
 * state per tile that the share grid later scans. A grid click gathers the selected URLs, asks for
 * write-storage permission through PermissionUtil, and calls doShare only once permission is
 * granted; doShare picks a target by the item's icon resource id. The last grid item downloads and
 * saves each chosen image on its own thread instead of opening a share dialog.
 */
package melbelia.com.ui;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import melbelia.com.bean.AppGoodBean;
import melbelia.com.listener.PermissionListener;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.PermissionUtil;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;
import melbelia.com.widgets.GridViewInScroller;

public class ShareContentActivity extends FragmentActivity{
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private LinearLayout imageWrapLinear;
    private EditText introduceEdit;
    private EditText tbklEdit;
    private GridViewInScroller shareGridView;
    private TextView txtHasSelectCount;

    /**
     * shareImg and shareTxt are parallel arrays: index i gives the icon and label of grid item i.
     * The icon id is also the key doShare switches on, so both arrays must keep the same length
     * and order, and each id must match a case there.
     */
    private int[] shareImg = {R.mipmap.icon_wechat,R.mipmap.icon_wechat_moment,R.mipmap.icon_qq,
                                R.mipmap.icon_share_weibo,R.mipmap.icon_share_qq_space,R.mipmap.icon_share_save_mobile};
    private String[] shareTxt = {"微信好友","朋友圈","QQ好友","微博好友","QQ空间","保存相册"};

    /**
     * Thumbnail URLs from the bean; each index matches the same index in image_select and the tile
     * order in imageWrapLinear.
     */
    private String[] small_images;
    private AppGoodBean appGoodBean;
    /**
     * One entry per thumbnail, 1 when selected and 0 otherwise; the share click builds its URL
     * list only from entries equal to 1.
     */
    private int[] image_select;     // 选中情况

    /**
     * Running number of selected tiles, shown in txtHasSelectCount and kept in step with
     * image_select by the tile click handler.
     */
    private int curSelectCount = 0;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        // The product arrives as a Serializable extra, and every text and image on this screen is
        // read from this bean.
        appGoodBean = (AppGoodBean)getIntent().getSerializableExtra("appGoodBean");
        introduceEdit = (EditText)findViewById(R.id.share_content_edit_instroduce);
        tbklEdit = (EditText)findViewById(R.id.share_content_edit_tbkl);
        txtHasSelectCount = (TextView)findViewById(R.id.share_content_select_text);

        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a thumbnail list initView is skipped entirely, so the texts, share grid and copy
        // button get no data or listeners and only the back button works.
        if(appGoodBean.getSmall_images() != null){
            initView();
        }else {
            ToastUtil.showToast(this,"商品详情信息不完整！");
        }
    }

    /**
     * Fills the screen from appGoodBean and wires every listener except back; it relies on
     * small_images being non-null, which onCreate checks before calling it.
     */
    private void initView(){
        imageWrapLinear = (LinearLayout)findViewById(R.id.share_content_image_wrap);
        // 加载缩略图 和 添加缩略图的 选择事件 判断
        small_images = appGoodBean.getSmall_images();
        // Sized to the thumbnail count so that position i of a tile, of image_select and of
        // small_images all refer to the same picture.
        image_select = new int[small_images.length];

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for(int i=0;i<image_select.length;i++){
            image_select[i] = 0;
            // The index is copied to a final local so each anonymous click listener captures its
            // own tile position rather than the loop variable.
            final int cur_pos = i;
            // Inflating with a null parent drops the root's layout params from XML, which is why
            // WRAP_CONTENT params are set by hand before the tile is added to the row.
            RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.share_content_item_pic,null);   // 根布局

            // 修改 relativeLayout 的布局参数
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            relativeLayout.setLayoutParams(layoutParams);

            ImageView imageView = relativeLayout.findViewById(R.id.share_item_img);
            imageLoader.displayImage(small_images[i], imageView, Constants.IMAGE_OPTIONS,animateFirstListener);

            // The marker's visibility doubles as the tile's selected flag; the click handler reads
            // it to decide whether to select or deselect.
            final TextView isSelect = relativeLayout.findViewById(R.id.share_item_is_select);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible marker means the tile was selected, so it is cleared and the count
                    // drops. For example, tapping tiles 0 and 2 and then 0 again leaves
                    // image_select as {0,0,1} and shows a count of 1.
                    if(isSelect.getVisibility()==View.VISIBLE){
                        curSelectCount--;
                        image_select[cur_pos] = 0;
                        isSelect.setVisibility(View.GONE);
                    }else{
                        curSelectCount++;
                        image_select[cur_pos] = 1;
                        isSelect.setVisibility(View.VISIBLE);
                    }
                    txtHasSelectCount.setText("已选"+curSelectCount+"张");
                }
            });

            imageWrapLinear.addView(relativeLayout);
        }

        // 介绍文字
        StringBuffer intro_str = new StringBuffer();
        intro_str.append("【商品】");
        intro_str.append(appGoodBean.getTitle());
        intro_str.append("\n");
        intro_str.append("【原价】"+appGoodBean.getOrg_price()+"元");
        intro_str.append("\n");
        intro_str.append("【券后价】"+appGoodBean.getPrice()+"元（包邮）");
        intro_str.append("\n");
        intro_str.append("【推荐理由】"+appGoodBean.getIntroduce());

        introduceEdit.setText(intro_str.toString());

        // The link line depends on the platform: "tb" adds the elink only when it is non-empty,
        // "pdd" always adds the coupon click URL, and any other platform leaves the copyable text
        // empty.
        StringBuffer tbkl_str = new StringBuffer();
        if("tb".equals(appGoodBean.getPlatform())){
            if(appGoodBean.getElink() != null && !TextUtils.isEmpty(appGoodBean.getElink())){
                tbkl_str.append("【抢券下单】"+appGoodBean.getElink());
                tbkl_str.append("\n");
            }
        }else if("pdd".equals(appGoodBean.getPlatform())){
            tbkl_str.append("【拼多多】"+appGoodBean.getCoupon_click_url()+"点击链接进入，直接领券购买");
            tbkl_str.append("\n");
        }

        tbklEdit.setText(tbkl_str.toString());

        /**
         * 加载下面的分享按钮列表
         */
        shareGridView = (GridViewInScroller)findViewById(R.id.share_content_share_gridview);

        // Binds each map from getShareType to the item layout, with the gridItemImg key going to
        // the ImageView and gridItemTxt to the TextView.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                getShareType(),//数据来源
                R.layout.item_gridview_simple,//item的XML实现

                //动态数组与ImageItem对应的子项
                new String[] {"gridItemImg", "gridItemTxt"},

                //ImageItem的XML文件里面的一个ImageView,一个TextView ID
                new int[] {
                        R.id.simple_gridview_img,
                        R.id.simple_gridview_txt
                }
        );
        //添加并且显示
        shareGridView.setAdapter(saImageItems);
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shareImg because the adapter rows were built from it in the
                // same order, so the icon id identifies the target for doShare.
                final int curId = shareImg[position];

                ArrayList<String> array = new ArrayList<>();
                for(int i=0;i<image_select.length;i++){
                    if(image_select[i]==1){
                        array.add(small_images[i]);
                    }
                }

                // Every target, saving to the gallery included, needs at least one selected image;
                // with none, a toast is shown and no permission request is made.
                if(array.size() < 1){
                    ToastUtil.showToast(ShareContentActivity.this,"请先选择需要分享的图片！");
                    return;
                }

                // The image list and edited text are captured at tap time, so the later permission
                // callback shares what was selected when the user tapped.
                final String[] picListString = array.toArray(new String[array.size()]);
                final String shareContentString = introduceEdit.getText().toString();

                PermissionUtil permissionUtil = new PermissionUtil(ShareContentActivity.this);
                // doShare runs only from onGranted; on denial, or when the prompt was declined for
                // good, the user gets a toast naming the first denied permission.
                permissionUtil.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {

                    @Override
                    public void onGranted() {
                        doShare(curId,picListString,shareContentString);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(ShareContentActivity.this, "请先进行授权再分享！"+deniedPermission.get(0), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        Toast.makeText(ShareContentActivity.this, "这个权限" + deniedPermission.get(0) +
                                "勾选了不在提示，需要获取该权限才能批量分享" , Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Copies the link text, including any user edits, to the clipboard.
        findViewById(R.id.share_content_txt_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tbklEdit.getText().toString());

                ToastUtil.showToast(ShareContentActivity.this,"复制成功！");
            }
        });

        // Telling the parent not to intercept touches lets the multi-line intro field scroll on
        // its own inside the scrolling page; returning false keeps normal EditText handling.
        introduceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Builds one map per share target in shareImg order, using the keys the SimpleAdapter binds;
     * for example, index 5 pairs the save-to-phone icon with its label.
     */
    private ArrayList<HashMap<String, Object>> getShareType() {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<shareImg.length;i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("gridItemImg", shareImg[i]);//添加图像资源的ID
            map.put("gridItemTxt", shareTxt[i]);//按序号做ItemText
            lstImageItem.add(map);
        }
        return lstImageItem;
    }

    /**
     * 一键分享
     * @param curId
     */
    private void doShare(int curId,final String[] picListString,String shareContentString){
        // The edited intro is copied to the clipboard for every target, and the two WeChat
        // branches then overwrite it with their own text.
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(introduceEdit.getText().toString());
        OnekeyShare oks = new OnekeyShare();

        // curId is a drawable resource id taken from shareImg, so each case must match an entry
        // there; an id with no case does nothing beyond the clipboard copy.
        switch (curId){
            case R.mipmap.icon_wechat:
                // For WeChat friends the text is rebuilt from the bean instead of taken from the
                // edited field, with the link line placed before the introduction. It goes only to
                // the clipboard, and oks gets images but no setText.
                StringBuffer intro_str = new StringBuffer();
                intro_str.append("【商品】");
                intro_str.append(appGoodBean.getTitle());
                intro_str.append("\n");
                intro_str.append("【原价】"+appGoodBean.getOrg_price()+"元");
                intro_str.append("\n");
                intro_str.append("【券后价】"+appGoodBean.getPrice()+"元（包邮）");
                intro_str.append("\n");

                if("tb".equals(appGoodBean.getPlatform())){
                    if(appGoodBean.getElink() != null && !TextUtils.isEmpty(appGoodBean.getElink())){
                        intro_str.append("【抢券下单】"+appGoodBean.getElink());
                        intro_str.append("\n");
                    }
                }else if("pdd".equals(appGoodBean.getPlatform())){
                    intro_str.append("【拼多多】"+appGoodBean.getCoupon_click_url()+"点击链接进入，直接领券购买");
                    intro_str.append("\n");
                }

                intro_str.append("【推荐理由】"+appGoodBean.getIntroduce());

                cm.setText(intro_str.toString());

                oks.setImageArray(picListString);
                oks.setPlatform(Wechat.NAME);
                oks.show(this);
                break;
            case R.mipmap.icon_wechat_moment:
                // Moments gets just the introduction plus a newline, used both as the share text
                // and on the clipboard.
                StringBuffer intro_str_moments = new StringBuffer();
                intro_str_moments.append(appGoodBean.getIntroduce());
                intro_str_moments.append("\n");

                cm.setText(intro_str_moments.toString());

                oks.setImageArray(picListString);
                oks.setPlatform(WechatMoments.NAME);
                oks.setText(intro_str_moments.toString());
                oks.show(this);
                break;
            // QQ, Weibo and QZone send the images along with the user-edited intro text captured
            // at click time.
            case R.mipmap.icon_qq:
                oks.setImageArray(picListString);
                oks.setPlatform(QQ.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_share_weibo:
                oks.setImageArray(picListString);
                oks.setPlatform(SinaWeibo.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_share_qq_space:
                oks.setImageArray(picListString);
                oks.setPlatform(QZone.NAME);
                oks.setText(shareContentString);
                oks.show(this);
                break;
            case R.mipmap.icon_share_save_mobile:
                // Each selected image is downloaded and saved on its own thread. The shared
                // counter rises only after a successful save, so the toast appears once, when the
                // last of n saves succeeds (for example, after the third of three); if any save
                // fails, no toast is shown.
                final AtomicInteger savedCount = new AtomicInteger();
                for(int i=0;i<picListString.length;i++){
                    // The index is copied to a final local so each Runnable reads its own URL.
                    final int cur_pic_pos = i;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = HttpUtils.getPic(picListString[cur_pic_pos]);
                            Boolean isSuccess = PersonalUtil.saveImageToGallery(ShareContentActivity.this,bitmap);
                            if(isSuccess && savedCount.incrementAndGet()==picListString.length){
                                ToastUtil.showToast(ShareContentActivity.this, "已经保存到本地相册！");
                            }
                        }
                    }).start();
                }
                break;
        }
    }
}
