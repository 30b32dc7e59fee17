package melbelia.com.utils;

public class InputMethodUtil {

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }
}
