/*
 * Drives login, registration and password reset through the app's own screens, starting from the
 * launcher and going to the mine page's login button. It checks the toasts, the stored session,
 * the login broadcast and what the test server accepts afterwards. Each test starts from
 * loginScreen, which also keeps the MainActivity controller so a test can resume the main screen
 * later. The register and reset screens share the regis_* view ids, so fill, sendCode,
 * submitAndExpect and checkForm serve both.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import melbelia.com.AppTestBase;
import melbelia.com.R;
import melbelia.com.utils.MelbeliaUtils;
import melbelia.com.utils.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginRegisterTest extends AppTestBase {

    private static final String NEW_MOBILE = "13912345678";
    /**
     * One message covers both a password under six characters and a confirmation that differs, as
     * checkForm asserts for each case.
     */
    private static final String PWD_TOO_SHORT = "密码须为6位以上且确认密码须与密码一致！";

    /**
     * Set by loginScreen; only the login test uses it, to pause and resume the main screen once
     * login has closed.
     */
    private ActivityController<MainActivity> mainController;

    /** The app's way to the login screen: from the launcher to the mine page's login button. */
    private LoginActivity loginScreen() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Covers the launch delay, which LaunchTest pins between 2.4 and 2.6 s, so the next
        // started intent is the one for MainActivity.
        idle(2500);
        // Built from that intent so MainActivity receives what the launcher sent it.
        mainController = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity main = mainController.get();
        click(main, R.id.navigation_mine);
        click(main, R.id.mine_btn_tao_login);
        return follow();
    }

    private void submitLogin(LoginActivity login, String mobile, String pwd) {
        // Clears earlier toasts so the wait below ends on this submission's reply; without it, a
        // second call would return at once on the previous toast.
        ShadowToast.reset();
        type(login, R.id.login_edit_phone, mobile);
        type(login, R.id.login_edit_pwd, pwd);
        click(login, R.id.login_btn_commit_login);
        waitUntil("login reply", () -> toast() != null);
    }

    /**
     * Every field is typed, empty strings included, so each call replaces all four values left by
     * the previous case.
     */
    private void fill(Activity form, String mobile, String pwd, String confirm, String code) {
        type(form, R.id.regis_edit_mobile, mobile);
        type(form, R.id.regis_edit_pwd, pwd);
        type(form, R.id.regis_edit_confirm_pwd, confirm);
        type(form, R.id.regis_edit_code, code);
    }

    /** Sends a code; the button counts down from 60 s; returns the code the stand-in "sent" by SMS. */
    private String sendCode(Activity form, String mobile) {
        type(form, R.id.regis_edit_mobile, mobile);
        click(form, R.id.regis_btn_send_code);
        waitForToast("发送验证码成功！");
        Button button = (Button) form.findViewById(R.id.regis_btn_send_code);
        // One second in, the label must read 再次发送 with a count from 50 to 59 and the button must
        // refuse clicks; after 60 s more, 61 s in all, the original label and clickability are
        // back.
        idle(1000);
        assertTrue(button.getText().toString().matches("再次发送\\(5\\d\\)"));
        assertFalse(button.isClickable());
        idle(60000);
        assertEquals("发送验证码", button.getText().toString());
        assertTrue(button.isClickable());
        // The code the test server recorded for this mobile, so the form is filled with the code
        // the server will check.
        return server.smsCode(mobile);
    }

    private void submitAndExpect(Activity form, String toast) {
        ShadowToast.reset();
        click(form, R.id.regis_btn_commit_msg);
        waitForToast(toast);
    }

    /** Login stores the session, broadcasts the change, closes, and the mine page shows the user. */
    @Test
    public void loginStoresSessionBroadcastsAndCloses() {
        LoginActivity login = loginScreen();
        submitLogin(login, DEMO_MOBILE, DEMO_PWD);
        assertEquals("用户登录成功！", toast());
        waitUntil("login closes", login::isFinishing);
        // The demo account's stored user id is 1.
        assertEquals(1, MelbeliaUtils.getUserId(login));
        assertTrue(PreferencesUtil.getInstance(login).getValue("key_app_user_session", "").contains("演示用户"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.melbelia.login.status.change".equals(i.getAction())));
        MainActivity main = mainController.pause().resume().get(); // back from the closed login screen
        assertEquals("演示用户", ((TextView) main.findViewById(R.id.mine_txt_nickname)).getText().toString());
    }

    /** Login refused: the server's message is shown, nothing is stored and the screen stays. */
    @Test
    public void refusedLoginShowsTheServerMessage() {
        LoginActivity login = loginScreen();
        submitLogin(login, DEMO_MOBILE, "wrong1");
        assertEquals("用户登录失败，错误信息：密码错误", toast());
        submitLogin(login, "13700000000", DEMO_PWD);
        assertEquals("用户登录失败，错误信息：该手机号尚未注册", toast());
        // Both refusals leave the login screen open and store no login.
        assertFalse(login.isFinishing());
        assertFalse(MelbeliaUtils.isHasLogin(login));
    }

    /** Send code with countdown, register with it, then the new user can log in. */
    @Test
    public void registerThenLogInAsTheNewUser() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_btn_go_register);
        RegisterActivity register = follow();
        String code = sendCode(register, NEW_MOBILE);
        type(register, R.id.regis_edit_nickname, "新用户");
        type(register, R.id.regis_edit_invite_code, "DEMO88");
        // Retypes the mobile given to sendCode, together with the passwords and the received code.
        fill(register, NEW_MOBILE, "abc123", "abc123", code);
        submitAndExpect(register, "用户注册成功！");
        waitUntil("register closes", register::isFinishing);

        // The login screen is still open under the closed register screen, so the new account is
        // tried on it.
        submitLogin(login, NEW_MOBILE, "abc123");
        assertEquals("用户登录成功！", toast());
        assertTrue(PreferencesUtil.getInstance(login).getValue("key_app_user_session", "").contains("新用户"));
    }

    /** Reset with a type-1 code; afterwards the new password logs in and the old one fails. */
    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_btn_go_resetpwd);
        ResetPwdActivity reset = follow();
        // The reset screen sends its code with the same ids and the same countdown as
        // registration.
        String code = sendCode(reset, DEMO_MOBILE);
        fill(reset, DEMO_MOBILE, "654321", "654321", code);
        submitAndExpect(reset, "重置密码成功！");
        waitUntil("reset closes", reset::isFinishing);

        // The old password must now be refused.
        submitLogin(login, DEMO_MOBILE, DEMO_PWD);
        assertEquals("用户登录失败，错误信息：密码错误", toast());
        submitLogin(login, DEMO_MOBILE, "654321");
        assertEquals("用户登录成功！", toast());
    }

    /** Register and reset checks: bad mobile, missing fields, short or unmatched password, each toasted. */
    @Test
    public void registerAndResetFormsCheckTheirInput() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_btn_go_register);
        RegisterActivity register = follow();
        type(register, R.id.regis_edit_nickname, "新用户");
        type(register, R.id.regis_edit_invite_code, "DEMO88");
        // Nickname and invite code are filled first, so the checks fail only on the fields they
        // leave empty or wrong.
        checkForm(register, NEW_MOBILE);
        type(register, R.id.regis_edit_invite_code, "");
        fill(register, NEW_MOBILE, "abc123", "abc123", "123456");
        submitAndExpect(register, "必填项没填全！"); // the invite code is required too

        click(login, R.id.login_btn_go_resetpwd);
        checkForm(follow(), DEMO_MOBILE);
    }

    private void checkForm(Activity form, String mobile) {
        Button send = (Button) form.findViewById(R.id.regis_btn_send_code);
        // Empty, ten digits, a leading 2, and a letter: each is rejected at once (the toast is
        // read without waiting), and a second later the button label is unchanged, so no countdown
        // started.
        for (String bad : new String[]{"", "1380000000", "23800000000", "1380000000a"}) {
            ShadowToast.reset();
            type(form, R.id.regis_edit_mobile, bad);
            click(form, R.id.regis_btn_send_code);
            assertEquals("请输入合法的手机号码！", toast());
            idle(1000);
            assertEquals("发送验证码", send.getText().toString());
        }
        // Empty passwords and code, then a missing confirmation, then a missing code: each is
        // reported as incomplete.
        fill(form, mobile, "", "", "");
        submitAndExpect(form, "必填项没填全！");
        fill(form, mobile, "abc123", "", "123456");
        submitAndExpect(form, "必填项没填全！");
        fill(form, mobile, "abc123", "abc123", "");
        submitAndExpect(form, "必填项没填全！");
        // abc12 has five characters, one short of six; the next case differs only in the
        // confirmation's last character.
        fill(form, mobile, "abc12", "abc12", "123456");
        submitAndExpect(form, PWD_TOO_SHORT);
        fill(form, mobile, "abc123", "abc124", "123456");
        submitAndExpect(form, PWD_TOO_SHORT);
        // None of the checks caused a code to be sent to this mobile.
        assertNull(server.smsCode(mobile));
        assertFalse(form.isFinishing());
    }
}
