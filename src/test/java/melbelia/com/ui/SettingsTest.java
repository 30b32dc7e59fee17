/*
 * Walks one settings session from the mine page, where follow() returns the activity the last
 * click started. The password change is first sent with a wrong old password, which must toast the
 * server's error and keep the screen open, then sent with DEMO_PWD. The Alipay screen must open
 * prefilled; it is saved with a new account, and no log message may contain that account. A fresh
 * LoginActivity then logs in with the new password, and the reopened Alipay screen shows the new
 * account, so both changes persisted.
 */
package melbelia.com.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import melbelia.com.AppTestBase;
import melbelia.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingsTest extends AppTestBase {

    /** Settings from the mine page -> modify password (old one must match) and modify Alipay (prefilled). */
    @Test
    public void settingsModifyPasswordAndAlipay() {
        login();
        MainActivity main = startApp();
        click(main, R.id.navigation_mine);
        click(main, R.id.mine_btn_go_setting);
        SettingActivity setting = follow();

        click(setting, R.id.setting_line_modify_pwd);
        ModifyPwdActivity pwd = follow();
        type(pwd, R.id.modify_pwd_old_pwd, "000000");
        type(pwd, R.id.modify_pwd_new_pwd, "abcdef");
        type(pwd, R.id.modify_pwd_confirm_new_pwd, "abcdef");
        click(pwd, R.id.setting_btn_commit_modify_pwd);
        waitForToast("修改密码失败，错误信息：原密码错误");
        // A rejected change must leave the screen open so the user can retry.
        assertFalse(pwd.isFinishing());
        // Only the old-password field is retyped; the new and confirm fields still hold "abcdef".
        type(pwd, R.id.modify_pwd_old_pwd, DEMO_PWD);
        click(pwd, R.id.setting_btn_commit_modify_pwd);
        waitForToast("修改密码成功！");
        waitUntil("password screen closes", pwd::isFinishing);

        click(setting, R.id.setting_line_modify_alipay);
        ModifyAlipayActivity alipay = follow();
        EditText account = (EditText) alipay.findViewById(R.id.modify_alipay_account);
        assertEquals("demo@alipay.example", account.getText().toString());
        assertEquals("张三", ((EditText) alipay.findViewById(R.id.modify_alipay_name)).getText().toString());
        account.setText("new@alipay.example");
        click(alipay, R.id.setting_btn_commit_modify_alipay);
        waitForToast("修改支付宝信息成功！");
        waitUntil("alipay screen closes", alipay::isFinishing);
        // Checks every captured log entry. String.valueOf keeps a null message from throwing.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("Alipay account logged", String.valueOf(item.msg).contains("new@alipay.example"));
        }

        // both changes reached the server: the new password logs in and brings the new account along
        ShadowToast.reset();
        // setup() takes the activity through create, start and resume, so its fields exist before
        // typing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edit_phone, DEMO_MOBILE);
        type(login, R.id.login_edit_pwd, "abcdef");
        click(login, R.id.login_btn_commit_login);
        waitForToast("用户登录成功！");
        // The settings screen is still open; the Alipay screen is reopened from it after the fresh
        // login.
        click(setting, R.id.setting_line_modify_alipay);
        assertEquals("new@alipay.example",
                ((EditText) follow().findViewById(R.id.modify_alipay_account)).getText().toString());
    }
}
