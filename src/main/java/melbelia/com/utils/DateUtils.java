package melbelia.com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Seconds since the epoch as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String timedate(String seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
