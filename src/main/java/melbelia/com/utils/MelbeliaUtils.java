package melbelia.com.utils;

import android.content.Context;

import com.google.gson.Gson;

import melbelia.com.bean.AppUserBean;

/**
 * The login session is the AppUserBean JSON that LoginActivity stores under
 * "key_app_user_session"; logging out stores "".
 */
public class MelbeliaUtils {

    /**
     * The logged-in user's id, 0 when nobody is logged in.
     */
    public static int getUserId(Context context) {
        String json = PreferencesUtil.getInstance(context).getValue("key_app_user_session", "");
        if (!PersonalUtil.isGoodJson(json)) {
            return 0;
        }
        AppUserBean appUserBean = new Gson().fromJson(json, AppUserBean.class);
        return appUserBean == null ? 0 : appUserBean.getId();
    }

    public static boolean isHasLogin(Context context) {
        return getUserId(context) != 0;
    }
}
