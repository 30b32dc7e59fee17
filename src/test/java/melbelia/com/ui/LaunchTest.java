/*
 * Checks the splash screen: its advert image loads, then MainActivity is started and the splash
 * finishes between 2.4 and 2.6 seconds after the activity was built.
 */
package melbelia.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import melbelia.com.AppTestBase;
import melbelia.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsAdvertThenOpensMainAfterTwoAndAHalfSeconds() {
        // Taken before the build so the launch delay is measured from the activity's creation.
        long start = SystemClock.uptimeMillis();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView advert = (ImageView) launch.findViewById(R.id.launch_img_advert);
        waitUntil("launch advert picture", () -> advert.getDrawable() != null);
        // Idles only what is left of 2400 ms since start; for example, if setup and the image wait
        // took 300 ms, this idles 2100 ms more.
        idle(start + 2400 - SystemClock.uptimeMillis());
        assertNull("main opened before 2.5 s", nextStarted());
        idle(200);
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
