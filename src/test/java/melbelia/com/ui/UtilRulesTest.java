/*
 * Checks three static helpers in isolation: PersonalUtil.isGoodJson on empty, truncated, HTML and
 * complete object input, InputMethodUtil.isMobileNum on length, leading digit and non-digit input,
 * and DateUtils.timedate on one epoch-seconds value under two default zones.
 */
package melbelia.com.ui;

import org.junit.Test;

import java.util.TimeZone;

import melbelia.com.utils.DateUtils;
import melbelia.com.utils.InputMethodUtil;
import melbelia.com.utils.PersonalUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The small rules the screens rest on: server replies checked as JSON, mobile numbers, times from seconds. */
public class UtilRulesTest {

    @Test
    public void isGoodJsonTakesObjectsOnly() {
        assertFalse(PersonalUtil.isGoodJson(""));
        // Truncated object with no closing brace, as a cut-off reply would arrive.
        assertFalse(PersonalUtil.isGoodJson("{\"code\":\"000000\""));
        // A gateway error page arrives as HTML in place of JSON.
        assertFalse(PersonalUtil.isGoodJson("<html>502 Bad Gateway</html>"));
        assertTrue(PersonalUtil.isGoodJson("{\"code\":\"000000\",\"msg\":\"\"}"));
    }

    @Test
    public void isMobileNumWantsElevenDigitsStartingWithOne() {
        assertTrue(InputMethodUtil.isMobileNum("13800000000"));
        assertFalse(InputMethodUtil.isMobileNum("1380000000"));
        assertFalse(InputMethodUtil.isMobileNum("138000000000"));
        assertFalse(InputMethodUtil.isMobileNum("23800000000"));
        assertFalse(InputMethodUtil.isMobileNum("1380000000a"));
    }

    @Test
    public void timedateFormatsSecondsInTheDefaultZone() {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 1539561900 s is 2018-10-15 00:05 UTC, so Shanghai at UTC+8 gives 08:05; the two
            // asserts differ only by that offset.
            assertEquals("2018-10-15 08:05", DateUtils.timedate("1539561900"));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2018-10-15 00:05", DateUtils.timedate("1539561900"));
        } finally {
            // Put back in finally because the default zone is shared by every test in the JVM,
            // even when an assert fails.
            TimeZone.setDefault(before);
        }
    }
}
