/*
 * Shows the settings screen and sends each tap to one listener: back closes the screen, and the
 * two rows open the password and Alipay editors.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings, opened from the mine page once logged in: modify password and modify Alipay account.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The activity itself listens, so onClick needs a case for every id registered here.
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.setting_line_modify_pwd).setOnClickListener(this);
        findViewById(R.id.setting_line_modify_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each editor starts on top of this screen, which stays on the back stack, so returning
        // lands here again. Any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.setting_line_modify_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.setting_line_modify_alipay:
                startActivity(new Intent(this, ModifyAlipayActivity.class));
                break;
            default:
                break;
        }
    }
}
