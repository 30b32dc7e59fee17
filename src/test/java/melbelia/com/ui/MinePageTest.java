/*
 * Drives the mine tab of MainActivity through the AppTestBase helpers: minePage starts the app,
 * taps the tab and idles, and the text and shown helpers read a view's text or visibility by id.
 * One test logs in first, checks the header, figures, month line and version, then logs out and
 * expects a toast, a cleared login flag, a status broadcast and the logged-out view. The other
 * stays logged out and expects the login button and each gated entry to start LoginActivity, with
 * the gated ones also showing a "log in first" toast.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.utils.MelbeliaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinePageTest extends AppTestBase {

    /**
     * The 100 ms idle lets work posted by the tab switch run before callers read views. Call
     * login() before this to get the logged-in view.
     */
    private MainActivity minePage() {
        MainActivity main = startApp();
        click(main, R.id.navigation_mine);
        idle(100);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Logged out means the login button is visible, the user header is hidden and both figures
     * show zero.
     */
    private void assertLoggedOutView(Activity main) {
        assertTrue(shown(main, R.id.mine_btn_tao_login));
        assertFalse(shown(main, R.id.mine_linear_head));
        assertEquals("0.00元", text(main, R.id.mine_txt_commission));
        assertEquals("0", text(main, R.id.mine_txt_jifen));
    }

    /** The header, figures, month and version of a logged-in user; logout clears and broadcasts. */
    @Test
    public void minePageShowsTheUserAndLogoutClearsTheSession() {
        login();
        MainActivity main = minePage();
        waitUntil("user header", () -> "演示用户".equals(text(main, R.id.mine_txt_nickname)));
        assertTrue(shown(main, R.id.mine_linear_head));
        assertFalse(shown(main, R.id.mine_btn_tao_login));
        assertTrue(shown(main, R.id.mine_linear_commis_wrap));
        assertEquals("35.60元", text(main, R.id.mine_txt_commission));
        assertEquals("120", text(main, R.id.mine_txt_jifen));
        // Calendar.MONTH counts from zero, so January yields 0 and the +1 makes the expected text
        // start with 1月.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals(month + "月赚到这么多啦", text(main, R.id.mine_txt_cur_month_desc));
        assertEquals("1.0", text(main, R.id.mine_txt_app_version));

        // Drops broadcasts recorded so far, login's included, so that get(0) below is the one the
        // logout sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        click(main, R.id.mine_btn_log_out);
        idle(100);
        assertTrue(ShadowToast.showedToast("注销账号成功!"));
        assertFalse(MelbeliaUtils.isHasLogin(main));
        assertEquals("com.melbelia.login.status.change",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertLoggedOutView(main);
    }

    /** Login gates: logged out, the login button and every gated entry lead to LoginActivity. */
    @Test
    public void gatedEntriesAskToLogInFirst() {
        MainActivity main = minePage();
        assertLoggedOutView(main);
        click(main, R.id.mine_btn_tao_login);
        assertLoginStarted();

        AdapterView<?> menus = (AdapterView<?>) main.findViewById(R.id.mineMenusGridView);
        int[] buttons = {R.id.mine_btn_go_setting, R.id.mine_btn_go_my_commission, R.id.mine_btn_go_my_point};
        int[] menuItems = {0, 1, 4}; // agent, share app, proposal
        // A single loop covers both arrays: i 0 to 2 clicks buttons[i], and i 3 to 5 maps through
        // i - buttons.length to menu positions 0, 1 and 4. For example, i = 5 taps position 4.
        for (int i = 0; i < buttons.length + menuItems.length; i++) {
            // Cleared on each pass so toast() reflects only the entry just tapped.
            ShadowToast.reset();
            if (i < buttons.length) {
                click(main, buttons[i]);
            } else {
                int position = menuItems[i - buttons.length];
                // The click carries no row view, and the position doubles as the item id.
                menus.performItemClick(null, position, position);
            }
            idle(100);
            assertEquals("entry " + i, "请先进行手机登录！", toast());
            assertLoginStarted();
        }
    }

    /**
     * Fails unless some activity start was recorded and its component is LoginActivity.
     */
    private void assertLoginStarted() {
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
