/*
 * Exercises the screens reached from the mine page against the test server: point orders,
 * commission and withdrawal, agent application, app sharing, proposals, the customer service
 * contact and the update check. It also checks how screens report a user/index reply that is not
 * JSON. Most tests log in through mine, which leaves the MainActivity in the main field; open,
 * menu and popup then act on that screen. Data arrives asynchronously, so each step waits for a
 * list count, a text or a toast before asserting.
 */
package melbelia.com.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.bean.OrderBean;
import melbelia.com.bean.PointOrderBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine page's entries: points orders, commission, agent, share app, proposal, customer service, update check. */
public class MineEntriesTest extends AppTestBase {

    private static final String FRIEND_MOBILE = "13800000001"; // a seed user with no invites, rule 0
    private static final String TAOBAO_ONLY_MOBILE = "13800000002"; // one Taobao order, none on Pinduoduo

    /**
     * Set by mine or startApp; open and menu read it, so one of those must run first.
     */
    private MainActivity main;

    /**
     * Starts the app, logs in from the mine page's login button and comes back to the mine page:
     * MainActivity pauses under LoginActivity and resumes when it closes, and the page refreshes.
     */
    private void mine(String mobile) {
        main = startApp();
        click(main, R.id.navigation_mine);
        click(main, R.id.mine_btn_tao_login);
        Activity login = follow();
        type(login, R.id.login_edit_phone, mobile);
        type(login, R.id.login_edit_pwd, DEMO_PWD);
        click(login, R.id.login_btn_commit_login);
        // The login screen must close before the main screen is paused and resumed.
        waitUntil("login", login::isFinishing);
        Instrumentation back = ShadowInstrumentation.getInstrumentation();
        back.callActivityOnPause(main);
        back.callActivityOnResume(main);
        idle(0);
    }

    /**
     * T is taken from the caller's variable, so the activity that was followed must be of that
     * type.
     */
    private <T extends Activity> T open(int entry) {
        click(main, entry);
        return follow();
    }

    private void menu(int position) {
        GridView grid = (GridView) main.findViewById(R.id.mineMenusGridView);
        // Clicks the grid entry by its position; the tests use 0 for agent, 1 for sharing, 3 for
        // customer service and 4 for proposals.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static BaseAdapter rows(Activity activity, int listId) {
        // The list inside the pull-to-refresh view carries header rows, so the wrapped adapter is
        // returned to give the data rows only.
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void pointOrdersExchangeAnOrderForPointsAndListIt() throws Exception {
        mine(DEMO_MOBILE);
        PointOrderActivity points = open(R.id.mine_btn_go_my_point);
        BaseAdapter list = rows(points, R.id.jifen_orders_pull_refresh_list);
        // One earlier exchange is listed and the score reads 120 before anything is typed.
        waitUntil("exchange list and points", () -> list.getCount() == 1
                && "120".equals(text(points, R.id.point_order_txt_score)));
        // With the order field empty, only a prompt to enter the number comes back.
        click(points, R.id.point_order_btn_get_tao);
        waitForToast("请输入订单号");
        type(points, R.id.point_order_edit_order_num, "261834501234567801");
        click(points, R.id.point_order_btn_get_tao);
        waitForToast("兑换积分成功！");
        // The new exchange is listed first, as item 0, bringing the count to 2.
        waitUntil("the new exchange listed", () -> list.getCount() == 2
                && "261834501234567801".equals(((PointOrderBean) list.getItem(0)).getOrder_sn()));

        // With the server stopped, a pull refresh must report the network error and still leave
        // its refreshing state.
        server.stop();
        PullToRefreshListView view = (PullToRefreshListView) points.findViewById(R.id.jifen_orders_pull_refresh_list);
        GoodsScreenBase.pull(view, true);
        waitForToast("请检查您的网络！");
        waitUntil("refresh ended with the server down", () -> !view.isRefreshing());
    }

    @Test
    public void orderExchangeIsRefusedTwiceAndForUnknownNumbers() {
        mine(DEMO_MOBILE);
        PointOrderActivity points = open(R.id.mine_btn_go_my_point);
        // Typed, as a keyboard enters it: through the field's input connection and its filters.
        EditText number = (EditText) points.findViewById(R.id.point_order_edit_order_num);
        // This order number is the first row under the second platform in the commission test; a
        // second click on the same button is refused as already exchanged, and 999 matches no
        // order.
        number.onCreateInputConnection(new EditorInfo()).commitText("181015-302145678901234", 1);
        click(points, R.id.point_order_btn_get_pin);
        waitForToast("兑换积分成功！");
        click(points, R.id.point_order_btn_get_pin);
        waitForToast("兑换积分失败：该订单已兑换过积分");
        type(points, R.id.point_order_edit_order_num, "999");
        click(points, R.id.point_order_btn_get_tao);
        waitForToast("兑换积分失败：没有找到该订单");
    }

    @Test
    public void commissionShowsOrdersPerPlatformFiguresAndWithdraws() {
        mine(DEMO_MOBILE);
        CommissionActivity commission = open(R.id.mine_btn_go_my_commission);
        BaseAdapter orders = rows(commission, R.id.commsission_orders_pull_refresh_list);
        // The balance comes with the withdraw status, which also arms the 提现 button.
        waitUntil("Taobao orders and balance", () -> orders.getCount() == 6
                && "￥35.60".equals(text(commission, R.id.commis_account_amount)));
        assertEquals("提现", text(commission, R.id.btn_commis_widthdraw_cash));
        assertEquals("2", text(commission, R.id.commis_msg_day_pay_count));
        assertEquals("18.70", text(commission, R.id.commis_msg_jihua_in));
        ((TabLayout) commission.findViewById(R.id.commssion_top_tab)).getTabAt(1).select();
        // Asserted right after the tab switch, with no wait, so these figures come from data
        // already loaded.
        assertEquals("1", text(commission, R.id.commis_msg_day_pay_count));
        assertEquals("5.30", text(commission, R.id.commis_msg_jihua_in));
        ((TabLayout) commission.findViewById(R.id.commssion_top_commission_type_tab)).getTabAt(1).select();
        // Selecting the second platform tab reloads the list with three orders; the first row has
        // the hyphenated number used in the point orders test.
        waitUntil("Pinduoduo orders", () -> orders.getCount() == 3);
        assertEquals("181015-302145678901234", ((OrderBean) orders.getItem(0)).getOrder_number());
        ImageView platform = (ImageView) orders.getView(0, null, null).findViewById(R.id.commis_order_img_is_mall);
        assertNotNull("no platform icon on a Pinduoduo row", platform.getDrawable());
        // The row's platform icon must come from the second platform's mipmap resource.
        assertEquals(R.mipmap.icon_pinduoduo, shadowOf(platform.getDrawable()).getCreatedFromResId());
        click(commission, R.id.btn_commis_widthdraw_cash);
        waitForToast("申请提现成功！");
        // After the withdraw request, the button label changes to the asked status.
        waitUntil("asked status", () -> "已申请".equals(text(commission, R.id.btn_commis_widthdraw_cash)));
    }

    @Test
    public void commissionEndsItsRefreshWithNoMoreOrdersAndEmptiesAPlatformWithNone() throws Exception {
        mine(TAOBAO_ONLY_MOBILE);
        CommissionActivity commission = open(R.id.mine_btn_go_my_commission);
        PullToRefreshListView view = (PullToRefreshListView) commission.findViewById(R.id.commsission_orders_pull_refresh_list);
        BaseAdapter orders = rows(commission, R.id.commsission_orders_pull_refresh_list);
        waitUntil("the Taobao order", () -> orders.getCount() == 1);
        GoodsScreenBase.pull(view, true);
        // A refresh that finds nothing new reports that there are no more orders and must still
        // stop refreshing.
        waitForToast("没有更多的订单！");
        waitUntil("refresh ended", () -> !view.isRefreshing());
        ((TabLayout) commission.findViewById(R.id.commssion_top_commission_type_tab)).getTabAt(1).select();
        // Switching platform must empty the list rather than keep the first platform's row.
        waitUntil("no Taobao order under Pinduoduo", () -> orders.getCount() == 0);
    }

    @Test
    public void withdrawAskedStaysAskedWhenTheScreenIsReopened() {
        mine(DEMO_MOBILE);
        CommissionActivity first = open(R.id.mine_btn_go_my_commission);
        BaseAdapter orders = rows(first, R.id.commsission_orders_pull_refresh_list);
        waitUntil("orders and balance", () -> orders.getCount() > 0
                && "￥35.60".equals(text(first, R.id.commis_account_amount)));
        click(first, R.id.btn_commis_widthdraw_cash);
        waitForToast("申请提现成功！");
        // The first screen is closed, so the asked status on the new one can only come from what
        // the server returns.
        first.finish();
        CommissionActivity again = open(R.id.mine_btn_go_my_commission);
        waitUntil("asked status from withdraw/index", () -> "已申请".equals(text(again, R.id.btn_commis_widthdraw_cash)));
        // An asked withdrawal also leaves the button unclickable.
        assertFalse(again.findViewById(R.id.btn_commis_widthdraw_cash).isClickable());
    }

    @Test
    public void agentWithFourInvitesAsksThroughTheFormPopup() {
        mine(DEMO_MOBILE);
        menu(0);
        AgentActivity agent = follow();
        // The demo account has four invites, which shows the confirm button rather than sending
        // the user to sharing.
        waitUntil("invited count", () -> "已邀请4人".equals(text(agent, R.id.agent_txt_has_invite)));
        assertEquals("确认成为代理", text(agent, R.id.agent_btn_show_invite_code));
        click(agent, R.id.agent_btn_show_invite_code);
        PopupWindow form = popup();
        assertTrue(form.isShowing());
        View view = form.getContentView();
        // An empty form is refused with a failure toast.
        view.findViewById(R.id.agent_btn_commit_msg).performClick();
        waitForToast("申请成为代理失败，错误信息：请填写完整的申请信息");
        ((EditText) view.findViewById(R.id.agent_edit_username)).setText("张三");
        ((EditText) view.findViewById(R.id.agent_edit_contact)).setText("13800000000");
        ((EditText) view.findViewById(R.id.agent_edit_email)).setText("demo@mail.example");
        ((EditText) view.findViewById(R.id.agent_edit_alipay)).setText("demo@alipay.example");
        ((EditText) view.findViewById(R.id.agent_edit_bank_account)).setText("6222020200112233445");
        // Fields are set directly on the popup's views; the server then records the application
        // under id 1, the demo user's id.
        view.findViewById(R.id.agent_btn_commit_msg).performClick();
        waitForToast("你已成功申请成为代理，请等待审核！");
        assertEquals("6222020200112233445", server.application(1).get("bank_account"));
    }

    @Test
    public void agentWithFewerInvitesGoesToShareTheApp() {
        mine(FRIEND_MOBILE);
        menu(0);
        AgentActivity agent = follow();
        waitUntil("invited count", () -> "已邀请0人".equals(text(agent, R.id.agent_txt_has_invite)));
        click(agent, R.id.agent_btn_show_invite_code);
        // With no invites, no popup opens; the share screen is started instead.
        assertNull(popup());
        assertEquals(AppShareActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareAppShowsThePosterAndSharesToSixTargets() {
        mine(DEMO_MOBILE);
        menu(1);
        AppShareActivity share = follow();
        ImageView poster = (ImageView) share.findViewById(R.id.share_app_img_haibao);
        waitUntil("poster", () -> poster.getDrawable() != null);
        // Storage write permission is granted after the poster loads and before the targets are
        // clicked; the sixth target saves the poster.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView targets = (GridView) share.findViewById(R.id.share_content_share_gridview);
        String[] names = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME, QZone.NAME};
        // The first five targets each start a chooser around an ACTION_SEND whose subject is that
        // ShareSDK platform's NAME and whose text ends with the poster's server URL.
        for (int i = 0; i < names.length; i++) {
            targets.performItemClick(targets.getChildAt(i), i, i);
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(names[i], send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.url() + "/pic/poster_1.png"));
        }
        // The sixth target, index 5, saves the poster with a toast and starts no activity.
        targets.performItemClick(targets.getChildAt(5), 5, 5);
        waitForToast("已经保存到本地相册！");
        assertNull(nextStarted());
    }

    @Test
    public void proposalSubmitsQuestionAndProposal() {
        mine(DEMO_MOBILE);
        menu(4);
        ProposalActivity proposal = follow();
        click(proposal, R.id.mine_btn_commit_proposal);
        // With both fields empty, submitting gives the cannot-be-empty toast.
        waitForToast("问题以及建议不能为空！");
        // Several lines: clearing them lays the screen out again, which only the UI thread may do.
        type(proposal, R.id.mine_proposal_edit_question, "返利多久到账？\n淘宝和拼多多\n一样吗？\n谢谢");
        type(proposal, R.id.mine_proposal_edit_proposal, "希望到账时间写在订单里");
        click(proposal, R.id.mine_btn_commit_proposal);
        waitForToast("您的问题以及建议已提交成功，感谢您的反馈！");
        // On success both fields are emptied.
        waitUntil("fields emptied", () -> text(proposal, R.id.mine_proposal_edit_question).isEmpty()
                && text(proposal, R.id.mine_proposal_edit_proposal).isEmpty());
    }

    @Test
    public void customerServiceShowsTheWechatIdAndCopiesIt() {
        mine(DEMO_MOBILE);
        // Each try opens the contact popup afresh and dismisses it unless the id from
        // service/index has arrived, so the wait ends on a popup that shows the loaded id.
        waitUntil("the WeChat id from service/index", () -> {
            menu(3);
            PopupWindow contact = popup();
            EditText id = (EditText) contact.getContentView().findViewById(R.id.mine_customer_wechat_contact);
            boolean loaded = contact.isShowing() && "shop_kefu_01".equals(id.getText().toString());
            if (!loaded) {
                contact.dismiss();
            }
            return loaded;
        });
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        for (int button : new int[]{R.id.mine_customer_copy_wechat, R.id.mine_copy_wechat}) {
            // Cleared before each button so the assertion shows that this click did the copying.
            clipboard.setText("");
            popup().getContentView().findViewById(button).performClick();
            waitForToast("复制成功！");
            assertEquals("shop_kefu_01", clipboard.getText().toString());
        }
    }

    /** user/index answering with a page that is not JSON: every screen that reads it says so. */
    @Test
    public void userInfoThatIsNotJsonIsReportedOnEachScreenThatReadsIt() {
        // Replaces the reply of this path with an HTML page.
        server.garble("/api/user/index", "<html>502 Bad Gateway</html>");
        login();
        main = startApp();
        waitForToast("错误的JSON格式！"); // the mine page
        click(main, R.id.navigation_mine);
        AdapterView<?> home = (AdapterView<?>) main.findViewById(R.id.homeMenusGridView);
        // Four screens read user info: point orders from the mine page, the agent entry of its
        // menu, and items 1 and 4 of the home grid.
        Runnable[] entries = {() -> click(main, R.id.mine_btn_go_my_point), () -> menu(0),
                () -> home.performItemClick(null, 1, 1), () -> home.performItemClick(null, 4, 4)};
        for (Runnable entry : entries) {
            // Reset so each wait sees the toast of the screen just opened.
            ShadowToast.reset();
            entry.run();
            Activity screen = follow();
            waitUntil(screen.getClass().getSimpleName() + " says so", () -> "错误的JSON格式！".equals(toast()));
            // Closed before the next entry is tried.
            screen.finish();
        }
    }

    @Test
    public void updateCheckIsSilentOnStartAndOffersANewerVersion() {
        main = startApp();
        // Waiting for the home goods gives start-up time to finish; no up-to-date toast and no
        // dialog may appear before the manual check.
        waitUntil("home goods", () -> ((AdapterView<?>) main.findViewById(R.id.home_good_goods_list)).getCount() > 1);
        assertFalse(ShadowToast.showedToast("已经是最新版本"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(main, R.id.navigation_mine);
        click(main, R.id.linear_line_update_app);
        waitForToast("已经是最新版本");
        // After the server's latest version is raised, the same click opens a dialog instead of
        // the toast.
        server.setLatestVersion(2, "1.1");
        click(main, R.id.linear_line_update_app);
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog starts an ACTION_VIEW on the server's apk download URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = nextStarted();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/download/app.apk", view.getDataString());
    }
}
