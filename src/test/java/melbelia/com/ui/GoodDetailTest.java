/*
 * Drives the goods detail screen and the share screen it leads to. Goods are opened from the home
 * list or today's picks, and fields are compared as text. followDetail is the common way in: it
 * builds the detail activity that was asked for and waits for its title, which a fetch fills in.
 * The tests cover the detail fields and picture pager, the login gate on sharing, where the buy
 * button leads, and picking, copying and sharing pictures.
 */
package melbelia.com.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import melbelia.com.R;
import melbelia.com.bean.AppGoodBean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail, and the share content reached from the detail's share. */
public class GoodDetailTest extends GoodsScreenBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private GoodDetailActivity followDetail() {
        GoodDetailActivity detail = follow();
        // The title stays empty until the detail reply arrives, so any text there means the screen
        // has loaded.
        waitUntil("goods detail", () -> text(detail, R.id.good_detail_title).length() > 0);
        return detail;
    }

    /** From the app's start: the first row of the home goods list (goods 1, Tmall). */
    private GoodDetailActivity openFirstHomeGoods() {
        MainActivity main = startApp();
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.home_good_goods_list);
        // The adapter also counts the loading footer, so a count above 1 means at least one goods
        // row has arrived.
        waitUntil("home goods", () -> list.getAdapter().getCount() > 1);
        clickItem(list, 0);
        return followDetail();
    }

    @Test
    public void detailShowsTheGoodsAndPicturesShareNeedsLoginDescriptionOpensTrade() {
        GoodDetailActivity detail = openFirstHomeGoods();
        assertEquals("春秋新款女士针织开衫宽松百搭外套", text(detail, R.id.good_detail_title));
        assertEquals("月销：5230", text(detail, R.id.good_detail_txt_sales));
        assertEquals("￥69.00", text(detail, R.id.good_detail_txt_discount_price));
        assertEquals("￥89.00", text(detail, R.id.good_detail_txt_org_price));
        assertEquals("20", text(detail, R.id.good_detail_quan_price));
        assertEquals("6.90", text(detail, R.id.good_detail_txt_commission));
        // The reason text uses no-break spaces, which become plain spaces before the compare.
        assertEquals("推荐理由    柔软亲肤，宽松版型遮肉显瘦", text(detail, R.id.good_detail_txt_recom).replace('\u00a0', ' '));
        ImageView platform = (ImageView) detail.findViewById(R.id.good_detail_is_tmall);
        // The platform badge is checked by the resource it was made from.
        assertEquals(R.mipmap.icon_tmall, shadowOf(platform.getDrawable()).getCreatedFromResId());
        // The indicator only exists once the pictures are in; moving the pager to index 1 turns
        // 1/3 into 2/3.
        waitUntil("picture pager", () -> detail.findViewById(R.id.good_detail_pic_inditor) != null);
        assertEquals("1/3", text(detail, R.id.good_detail_pic_inditor));
        ((RollPagerView) detail.findViewById(R.id.roll_view_pager)).getViewPager().setCurrentItem(1);
        assertEquals("2/3", text(detail, R.id.good_detail_pic_inditor));

        // The description area sends a VIEW intent for the goods' web item page, built from goods
        // id 562100000001.
        click(detail, R.id.relative_good_detail_desc);
        Intent trade = nextStarted();
        assertEquals(Intent.ACTION_VIEW, trade.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=562100000001", trade.getDataString());

        // Before login, share only toasts and asks for LoginActivity; after login() the same tap
        // starts the share screen, carrying the goods as appGoodBean.
        click(detail, R.id.good_detail_btn_share_good);
        waitForToast("请先登录再进行操作！");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        login();
        click(detail, R.id.good_detail_btn_share_good);
        Intent share = nextStarted();
        assertEquals(ShareContentActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("562100000001", ((AppGoodBean) share.getSerializableExtra("appGoodBean")).getGoods_id());
    }

    @Test
    public void buyCopiesThePasswordAndOpensTaobaoOrToastsAndPinduoduoOpensTheCouponLink() {
        // Login comes before the app starts here, so the whole session runs as the demo user.
        login();
        MainActivity main = startApp();
        ListView picks = picksList(main).getRefreshableView();
        Adapter rows = rows(picks);
        // Today's picks shows ten rows once its page is in.
        waitUntil("today's picks", () -> rows.getCount() == 10);

        // The row view comes from the adapter and its buy button is pressed; for row 0's goods,
        // the detail's buy copies a code to the clipboard and, with the shopping app absent,
        // toasts.
        rows.getView(0, null, picks).findViewById(R.id.heat_good_btn_go_buy).performClick();
        GoodDetailActivity nuts = followDetail();
        click(nuts, R.id.good_detail_btn_taobao_good_detail);
        waitForToast("请先安装淘宝客户端！");
        assertEquals("￥Hq4Wm9Ks3Dp￥", clipboard());

        // Once a launcher activity for the shopping app is registered in the package manager, the
        // same tap starts that component instead of toasting.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.tao.Welcome");
        pm.addActivityIfNotPresent(taobao);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(taobao, launcher);
        click(nuts, R.id.good_detail_btn_taobao_good_detail);
        assertEquals(taobao, nextStarted().getComponent());

        // Row 3's goods takes the other path: buy opens its coupon link on the shop server in a
        // VIEW intent.
        rows.getView(3, null, picks).findViewById(R.id.heat_good_btn_go_buy).performClick();
        GoodDetailActivity earphones = followDetail();
        click(earphones, R.id.good_detail_btn_taobao_good_detail);
        Intent coupon = nextStarted();
        assertEquals(Intent.ACTION_VIEW, coupon.getAction());
        assertEquals(Uri.parse(server.url() + "/coupon/883100000017"), coupon.getData());
    }

    @Test
    public void shareContentPicksPicturesEditsCopiesAndShares() {
        // Saving to the album needs write storage permission, granted up front so the last step
        // reaches its success toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        GoodDetailActivity detail = openFirstHomeGoods();
        click(detail, R.id.good_detail_btn_share_good);
        ShareContentActivity share = follow();
        ViewGroup pictures = (ViewGroup) share.findViewById(R.id.share_content_image_wrap);
        // The goods has three pictures, one child each; sharing with none chosen only toasts.
        assertEquals(3, pictures.getChildCount());
        AdapterView<?> targets = (AdapterView<?>) share.findViewById(R.id.share_content_share_gridview);
        clickItem(targets, 2);
        waitForToast("请先选择需要分享的图片！");

        // Picking pictures 0 and 2 updates the count label, and the text box comes filled from the
        // goods' title, both prices and the reason.
        pictures.getChildAt(0).findViewById(R.id.share_item_img).performClick();
        pictures.getChildAt(2).findViewById(R.id.share_item_img).performClick();
        assertEquals("已选2张", text(share, R.id.share_content_select_text));
        assertEquals("【商品】春秋新款女士针织开衫宽松百搭外套\n【原价】89.00元\n【券后价】69.00元（包邮）\n【推荐理由】柔软亲肤，宽松版型遮肉显瘦",
                text(share, R.id.share_content_edit_instroduce));

        // Copy puts the coupon link for goods 1 on the clipboard, under its label.
        click(share, R.id.share_content_txt_copy);
        waitForToast("复制成功！");
        assertEquals("【抢券下单】" + server.url() + "/coupon/562100000001\n", clipboard());

        // The sent text is the edited box and then the two chosen pictures' URLs, one per line;
        // the started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        type(share, R.id.share_content_edit_instroduce, "好物推荐");
        clickItem(targets, 2); // QQ好友
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("QQ", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好物推荐\n" + server.url() + "/pic/g1_1.png\n" + server.url() + "/pic/g1_3.png", send.getStringExtra(Intent.EXTRA_TEXT));

        // Target 5 saves the chosen pictures rather than sending them and ends with its toast.
        clickItem(targets, 5); // 保存相册
        waitForToast("已经保存到本地相册！");
    }
}
