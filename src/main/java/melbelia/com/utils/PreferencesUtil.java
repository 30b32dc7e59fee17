/*
 * Reads and writes string values in one private preferences file named melbelia.
 */
package melbelia.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's SharedPreferences file.
 */
public class PreferencesUtil {

    private final SharedPreferences sp;

    private PreferencesUtil(Context context) {
        sp = context.getSharedPreferences("melbelia", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstance(Context context) {
        return new PreferencesUtil(context);
    }

    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background, but a getValue call right after already returns
        // the new value.
        sp.edit().putString(key, value).apply();
    }
}
