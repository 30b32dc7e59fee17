/*
 * Shows one product's details and links out to buy or share it. The activity takes an AppGoodBean
 * from the launching intent and sends an asynchronous OkHttp request for the full record. It
 * checks the JSON reply in stages, swaps the parsed bean into appGoodBean, and posts
 * UPDATE_PIC_VEDIO to the Handler. On the UI thread the Handler fills the text views, then the tab
 * strip, then the picture pager. The click listeners set up in initView always read the current
 * appGoodBean, so after a successful load they act on the server's copy rather than the intent's.
 */
package melbelia.com.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import melbelia.com.bean.AppGoodBean;
import melbelia.com.bean.BaseBeanSingle;
import melbelia.com.bean.TaoGoodBean;
import melbelia.com.utils.AnimateFirstDisplayListener;
import melbelia.com.utils.Constants;
import melbelia.com.utils.HttpUtils;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PersonalUtil;
import melbelia.com.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class GoodDetailActivity extends AppCompatActivity {
    private GoodPicListAdapter goodPicListAdapter;
    /**
     * Pages of the outer picVedioViewPager. ViewPagerAdapter serves them by position, and
     * initTabPage appends the picture page each time it runs.
     */
    private List<View> picVedioContentViews = new ArrayList<>();
    private TabLayout picVedioTabLayout;
    private ViewPager picVedioViewPager;
    private ViewPagerAdapter picVedioViewPagerAdapter = null;
    private RollPagerView picListPagerView;
    /**
     * Replaced in initView by the intent's "appGoodBean" extra, then by the bean parsed in
     * onResponse. Every later read uses whichever reference is current.
     */
    private AppGoodBean appGoodBean = new AppGoodBean();
    private TextView txtGoodTitle;
    private ImageView imgIsTmall;
    private TextView txtGoodSale;
    private TextView txtGoodPrice;
    private TextView txtGoodOrgPrice;
    private TextView txtQuanNum;
    private TextView txtCommission;
    private TextView txtPicIndi;
    private TextView txtRecom;
    /**
     * Value of Message.what that makes the Handler rebuild the detail views after a successful
     * load.
     */
    private static final int UPDATE_PIC_VEDIO = 1;
    // 创建ImageLoadingListener监听图片加载过程
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Read from the intent with a default of 1.
     */
    private int cur_jump_type = 1;
    /**
     * Package checked with PersonalUtil.isAppInstallen and launched through
     * getLaunchIntentForPackage when a "tb" item is bought.
     */
    private static String taobaoPackName = "com.taobao.taobao";
    private static String pinduoduoPackName = "com.xunmeng.pinduoduo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        // initView finds the views before it starts the request, because the Handler later writes
        // into those same fields.
        initView();
    }

    //初始化控件
    private void initView() {
        picVedioViewPager = (ViewPager) this.findViewById(R.id.good_detail_picvedio_view_pager);
        picVedioTabLayout = (TabLayout) this.findViewById(R.id.good_detail_picvedio_tablelayout);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtGoodTitle = (TextView) this.findViewById(R.id.good_detail_title);
        imgIsTmall = (ImageView) this.findViewById(R.id.good_detail_is_tmall);
        txtGoodSale = (TextView) this.findViewById(R.id.good_detail_txt_sales);
        txtGoodPrice = (TextView) this.findViewById(R.id.good_detail_txt_discount_price);
        txtGoodOrgPrice = (TextView) this.findViewById(R.id.good_detail_txt_org_price);
        txtQuanNum = (TextView) this.findViewById(R.id.good_detail_quan_price);
        txtCommission = (TextView) this.findViewById(R.id.good_detail_txt_commission);
        txtRecom = (TextView) this.findViewById(R.id.good_detail_txt_recom);
        //获取商品详情
        appGoodBean = (AppGoodBean) (getIntent().getSerializableExtra("appGoodBean"));
        cur_jump_type = getIntent().getIntExtra("cur_jump_type", 1);
        // Maps the search type to a request mode: 2 gives mode 1 (search_way "1"), 3 gives mode 3
        // (platform forced to "tb"), and any other value, including the default 0, gives mode 0.
        int cur_search_type = getIntent().getIntExtra("cur_search_type", 0);
        if (cur_search_type == 2) {
            getGoodDetail(1);
        } else if (cur_search_type == 3) {
            getGoodDetail(3);
        } else {
            getGoodDetail(0);
        }
        //分享该商品
        findViewById(R.id.good_detail_btn_share_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in gets a toast and is sent to LoginActivity, and the
                // share screen is not opened.
                if (!MelbeliaUtils.isHasLogin(GoodDetailActivity.this)) {
                    ToastUtil.showToast(GoodDetailActivity.this, "请先登录再进行操作！");
                    Intent intent_login = new Intent();
                    intent_login.setClass(GoodDetailActivity.this, LoginActivity.class);
                    startActivity(intent_login);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Passes the bean as it is at click time, so after a successful load
                    // ShareContentActivity receives the server version.
                    bundle.putSerializable("appGoodBean", appGoodBean);
                    intent.setClass(GoodDetailActivity.this, ShareContentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        //显示商品详情图文
        findViewById(R.id.relative_good_detail_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra parameters handed to AlibcTrade.show together with the page and show
                // options.
                Map<String, String> exParams = new HashMap<>();
                exParams.put("isv_code", "appisvcode");
                // The detail page is built from the goods id alone.
                AlibcDetailPage alibcDetailPage = new AlibcDetailPage(appGoodBean.getGoods_id());//商品page,需要通过id进行新建
                AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
                // The success callback does nothing. A failure shows the SDK's message in a toast.
                AlibcTrade.show(GoodDetailActivity.this, alibcDetailPage, showParams, null, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showToast(GoodDetailActivity.this,"打开详情失败，错误信息："+msg);
                    }
                });
            }
        });
        //领券购买
        findViewById(R.id.good_detail_btn_taobao_good_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buying needs a login, handled the same way as sharing. Platforms other than "tb"
                // and "pdd" do nothing after the login check.
                if (!MelbeliaUtils.isHasLogin(GoodDetailActivity.this)) {
                    ToastUtil.showToast(GoodDetailActivity.this, "请先登录再进行操作！");
                    Intent intent_login = new Intent();
                    intent_login.setClass(GoodDetailActivity.this, LoginActivity.class);
                    startActivity(intent_login);
                } else {
                    if ("tb".equals(appGoodBean.getPlatform())) {
                        //淘口令复制到粘贴板
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里
                        ClipData mClipData = ClipData.newPlainText("Label", appGoodBean.getTbpw());
                        cm.setPrimaryClip(mClipData);
                        //启动淘宝客户端
                        if (!PersonalUtil.isAppInstallen(GoodDetailActivity.this, taobaoPackName)) {
                            ToastUtil.showToast(GoodDetailActivity.this, "请先安装淘宝客户端！");
                        } else {
                            // Opens the launch activity of the package named in taobaoPackName.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(taobaoPackName);
                            startActivity(intent);
                        }
                    } else if ("pdd".equals(appGoodBean.getPlatform())) {
                        // For "pdd" the coupon URL is opened with ACTION_VIEW. A null or empty URL
                        // shows a toast instead.
                        String content = appGoodBean.getCoupon_click_url();
                        Log.e("testPinUrl", appGoodBean.getCoupon_click_url() + "");
                        if (!TextUtils.isEmpty(content)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(GoodDetailActivity.this, "获取拼多多链接失败！");
                        }
                    }
                }
            }
        });
    }

    //自定义tab
    @SuppressLint("ResourceType")
    private View tab_icon(String name, Boolean isShowIcon) {
        // Builds the custom view for one tab: a label plus an icon that shows only when isShowIcon
        // is true. The view is inflated without a parent.
        View newtab = LayoutInflater.from(GoodDetailActivity.this).inflate(R.layout.item_good_detail_vedio_pic_tab, null);
        //创建新的标签
        TextView tv = (TextView) (newtab.findViewById(R.id.good_detail_tab_txt));
        ImageView imageView = (ImageView) (newtab.findViewById(R.id.good_detail_tab_vedio_icon));
        tv.setText(name);
        // Every tab starts gray. The selection listener in initTabLayout switches it between pink
        // and gray.
        newtab.setBackground(ContextCompat.getDrawable(GoodDetailActivity.this, R.drawable.background_gray_radius));
        if (isShowIcon) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return newtab;
    }

    /**
     * 功能：获取商品信息
     * 参数：@type:查询方式,1为搜索方式查询,3为按淘宝平台查询
     * 返回值：无
     */
    private void getGoodDetail(int type) {
        // Depends on appGoodBean being non-null. Mode 1 sends search_way "1", mode 3 overrides
        // platform with "tb", and all modes send id, platform, user_id and search_way.
        Log.e("testGoodId", appGoodBean.getGoods_id());
        // A TreeMap keeps the parameters sorted by key.
        Map<String, String> params_detail = new TreeMap<>();
        // Concatenating with "" turns a null id into the string "null" rather than throwing.
        params_detail.put("id", appGoodBean.getGoods_id() + "");
        params_detail.put("platform", appGoodBean.getPlatform() + "");
        // Runs after platform is set from the bean, so mode 3 replaces that value.
        if (type == 3) {
            params_detail.put("platform", "tb");
        }
        params_detail.put("user_id", MelbeliaUtils.getUserId(this) + "");
        if (type == 1) {
            params_detail.put("search_way", "1");
        } else {
            params_detail.put("search_way", "0");
        }
        // enqueue returns immediately, and OkHttp runs both callbacks on a background thread. UI
        // updates therefore go through the Handler.
        Call call_detail = HttpUtils.getOkRequest(params_detail, "http://api.goods.example/api2/goods/detail");
        call_detail.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.showToast(GoodDetailActivity.this, "访问网络失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is processed. For example, a 404 gives "404", which goes to the
                // else branch, closes the response and shows a toast.
                if ("200".equals(String.valueOf(response.code()))) {
                    String responseStr = response.body().string();
                    Log.e("goodDetail", responseStr + "==" + params_detail.toString());
                    Gson gson = new Gson();
                    // The body passes four checks in turn: it must be valid JSON, its code must be
                    // "000000" (otherwise msg is shown), its data re-serialized must be valid
                    // JSON, and that JSON must not be "[]". Only then is it parsed into
                    // AppGoodBean.
                    if (!PersonalUtil.isGoodJson(responseStr)) {
                        ToastUtil.showToast(GoodDetailActivity.this, "错误的JSON格式！");
                    } else {
                        BaseBeanSingle b = gson.fromJson(responseStr, BaseBeanSingle.class);
                        if (!"000000".equals(b.getCode())) {
                            ToastUtil.showToast(GoodDetailActivity.this, b.getMsg());
                        } else {
                            // The data field is written back to JSON so Gson can parse it into the
                            // concrete AppGoodBean type through the TypeToken.
                            String json = gson.toJson(b.getData());
                            if (!PersonalUtil.isGoodJson(json)) {
                                ToastUtil.showToast(GoodDetailActivity.this, "错误的JSON格式！");
                            } else if ("[]".equals(json)) {
                                ToastUtil.showToast(GoodDetailActivity.this, "没有该商品信息！");
                            } else {
                                Log.e("testGoodDetail", json);
                                AppGoodBean appGoodBeanDetail = gson.fromJson(json, new TypeToken<AppGoodBean>() {
                                }.getType());
                                if (appGoodBeanDetail != null) {
                                    // The intent bean is discarded entirely, and from here on only
                                    // the server's bean is used.
                                    appGoodBean = appGoodBeanDetail;
                                    // The Handler was created on the main thread, so this message
                                    // moves the view updates onto the UI thread.
                                    Message msg = handler.obtainMessage();
                                    msg.what = UPDATE_PIC_VEDIO;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                } else {
                    // Only the non-200 path closes the response explicitly. On the 200 path,
                    // body().string() reads the body to the end and closes it.
                    response.close();
                    ToastUtil.showToast(GoodDetailActivity.this, "连接服务器失败，请稍后再试！");
                }
            }
        });
    }

    //初始化图片页面
    private void initTabPage() {
        String[] small_images;
        // Uses the server's image list when it is non-empty. Otherwise the single main picture is
        // used, so a null list gives [getPic()]. Either way the array has at least one element,
        // which makes index 0 below always valid.
        if (appGoodBean.getSmall_images() != null && appGoodBean.getSmall_images().length > 0) {
            small_images = appGoodBean.getSmall_images();
        } else {
            small_images = new String[]{appGoodBean.getPic()};
        }
        Log.e("goodDetail", small_images.length + "==" + small_images[0]);
        //图片
        View view_pic = LayoutInflater.from(getApplicationContext()).inflate(R.layout.good_detail_picslist_pager, null);
        picListPagerView = (RollPagerView) (view_pic.findViewById(R.id.roll_view_pager));
        txtPicIndi = (TextView) (view_pic.findViewById(R.id.good_detail_pic_inditor));
        // Keeps the text indicator one-based. For example, selecting position 2 of 5 images shows
        // "3/5".
        picListPagerView.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                txtPicIndi.setText(position + 1 + "/" + goodPicListAdapter.getCount());
                Log.e("testTag", position + "==");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // create adapter
        goodPicListAdapter = new GoodPicListAdapter(small_images);
        picListPagerView.setAdapter(goodPicListAdapter);
        // The built-in hint is removed because txtPicIndi shows the position instead.
        picListPagerView.setHintView(null);
        picListPagerView.pause();
        // Set by hand because onPageSelected does not fire for the initial page.
        txtPicIndi.setText("1/" + goodPicListAdapter.getCount());
        // The picture pager is wrapped as the single page of the outer pager.
        picVedioContentViews.add(view_pic);
        //实例化适配器
        picVedioViewPagerAdapter = new ViewPagerAdapter();
        picVedioViewPager.setAdapter(picVedioViewPagerAdapter);
        //页面切换时同步选中对应标签
        picVedioViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                picVedioTabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //初始化标签页面
    private void initTabLayout() {
        // The "图片" tab is added only when the server sent small images. initTabPage adds the
        // picture page in every case.
        if (appGoodBean.getSmall_images() != null && appGoodBean.getSmall_images().length > 0) {
            picVedioTabLayout.addTab(picVedioTabLayout.newTab().setCustomView(tab_icon("图片", false)));
        }
        // Selecting a tab turns its custom view pink and moves the outer pager to the same index.
        // Unselecting turns it back to gray.
        picVedioTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = picVedioTabLayout.getTabAt(tab.getPosition()).getCustomView();
                view.setBackground(ContextCompat.getDrawable(GoodDetailActivity.this, R.drawable.background_pink_radius));
                picVedioViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = picVedioTabLayout.getTabAt(tab.getPosition()).getCustomView();
                view.setBackground(ContextCompat.getDrawable(GoodDetailActivity.this, R.drawable.background_gray_radius));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //默认高亮第一个标签
        TabLayout.Tab firstTab = picVedioTabLayout.getTabAt(0);
        if (firstTab != null) {
            View view = firstTab.getCustomView();
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.background_pink_radius));
        }
    }

    //用淘宝商品信息填充商品详情
    private void initTaoGoodDetail(TaoGoodBean taoGoodBean) {
        //替换字段
        appGoodBean.setPrice(taoGoodBean.getZk_final_price());
        appGoodBean.setD_title(taoGoodBean.getTitle());
        appGoodBean.setSales_num(taoGoodBean.getVolume());
        appGoodBean.setTitle(taoGoodBean.getTitle());
        appGoodBean.setOrg_Price(taoGoodBean.getReserve_price());
        // user_type must be a numeric string, or parseInt throws NumberFormatException.
        appGoodBean.setIsTmall(Integer.parseInt(taoGoodBean.getUser_type()));
        appGoodBean.setTbpw(taoGoodBean.getTbpw());
        appGoodBean.setCommission_jihua(taoGoodBean.getCommission_rate());
        appGoodBean.setCommission_queqiao(taoGoodBean.getCommission_rate());
        appGoodBean.setElink(taoGoodBean.getElink());
        appGoodBean.setQuan_price(taoGoodBean.getCoupon_info());
        appGoodBean.setIntroduce("");
        appGoodBean.setVideo("");
        appGoodBean.setGoodsID(taoGoodBean.getNum_iid());
        String[] smal_pic = new String[]{taoGoodBean.getPict_url()};
        appGoodBean.setSmall_images(smal_pic);
    }

    //初始化商品信息
    private void initMsgView() {
        // Requires getQuan_price to be non-null, since it is dereferenced without a check.
        txtGoodTitle.setText(appGoodBean.getTitle());
        txtGoodSale.setText("月销：" + appGoodBean.getSales_num());
        txtGoodPrice.setText("￥" + appGoodBean.getPrice());
        txtGoodOrgPrice.setText("￥" + appGoodBean.getOrg_price());
        // ORs in the strike-through flag, so the paint's existing flags are kept.
        txtGoodOrgPrice.getPaint().setFlags(txtGoodOrgPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        String s = appGoodBean.getQuan_price();
        // Trailing zeros are trimmed only when a dot appears after the first character. For
        // example, "5.00" becomes "5." and then "5", "5.50" becomes "5.5", and "10" has no dot and
        // is left alone.
        if (s.indexOf(".") > 0) {
            //正则表达
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        txtQuanNum.setText(s);
        // The coupon row is hidden only when the trimmed value is exactly "0", which covers a raw
        // "0.00".
        if ("0".equals(s)) {
            ((View) txtQuanNum.getParent()).setVisibility(View.GONE);
        }
        // Only the exact string "0.00" hides the commission row, and INVISIBLE keeps its space in
        // the layout. A value such as "0" would still be shown.
        if ("0.00".equals(appGoodBean.getCommission())) {
            findViewById(R.id.linear_good_detail_commission).setVisibility(View.INVISIBLE);
        } else {
            txtCommission.setText(appGoodBean.getCommission());
        }
        // The label is rendered in color through Html.fromHtml and followed by four non-breaking
        // spaces before the introduction.
        txtRecom.setText(Html.fromHtml("<font color='#ff6864'>推荐理由</font>&nbsp;&nbsp;&nbsp;&nbsp;" + appGoodBean.getIntroduce()));
        // "tb" items show icon_tmall when is_tmall is 1 and icon_taobao otherwise. Every other
        // platform shows icon_pinduoduo.
        if ("tb".equals(appGoodBean.getPlatform())) {
            if (1 == appGoodBean.getIs_tmall()) {
                imgIsTmall.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_tmall));
            } else {
                imgIsTmall.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_taobao));
            }
        } else {
            imgIsTmall.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_pinduoduo));
        }
    }

    //实现PagerAdapter,tab切换
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count follows the list, so a page added to picVedioContentViews appears once the
            // adapter is notified or reset.
            return picVedioContentViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, as instantiateItem returns the stored view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are only detached from the container and stay in the list, so the same
            // instances are added back later.
            container.removeView(picVedioContentViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(picVedioContentViews.get(position));
            return picVedioContentViews.get(position);
        }
    }


    //消息机制更新UI线程
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PIC_VEDIO:  //更新商品详情图文
                    initMsgView();
                    initTabLayout();
                    initTabPage();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Serves one ImageView per picture URL. ImageLoader loads each image asynchronously with
     * Constants.IMAGE_OPTIONS and the fade-in listener, and FIT_XY stretches it to fill the page.
     */
    private class GoodPicListAdapter extends StaticPagerAdapter {
        private String[] picList;

        public GoodPicListAdapter(String[] picList) {
            this.picList = picList;
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            imageLoader.displayImage(picList[position], view, Constants.IMAGE_OPTIONS, animateFirstListener);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            // Never zero when built from initTabPage, because its array always has at least one
            // entry.
            return picList.length;
        }
    }


}
