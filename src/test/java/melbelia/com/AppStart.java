/*
 * Drives the app from its manifest launcher into its main screen and saves a PNG of each screen it
 * reaches. It interleaves advancing the main looper's clock with real sleeps, so replies that
 * network threads post to the main thread get delivered. The address of the shop server goes into
 * the melbelia.server system property before any activity is built. Each later screen is built
 * from the intent the one before it asked to start, the same way the system would start it.
 */
package melbelia.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=AppStart`.
 * Starts the shop server stand-in (unless melbelia.server is set), the manifest's launcher
 * activity, lets the splash pass into MainActivity and writes screenshots to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // An address given on the command line wins; otherwise a local server is started and its
        // address published here, before the first activity is created.
        if (System.getProperty("melbelia.server") == null) {
            System.setProperty("melbelia.server", ShopServer.start(0).url());
        }
        System.out.println("shop server: " + System.getProperty("melbelia.server"));

        // Finds the entry screen the way the system would, through the MAIN/LAUNCHER filter
        // limited to this package, rather than by naming a class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The first match is taken; if no activity matches, get(0) throws and the test fails here.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible; the second of run
        // time then lets its first work finish before the screenshot.
        Activity launch = Robolectric.buildActivity(launcher, main).setup().get();
        run(1000);
        shot(launch, "launch");

        // Moves the looper clock forward 2.5 s without waiting, so the splash's delayed posts run;
        // the intent it started is then read back and built as the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        AdapterView<?> goods = (AdapterView<?>) home.findViewById(R.id.home_good_goods_list);
        AdapterView<?> recom = (AdapterView<?>) home.findViewById(R.id.home_list_recom_goods);
        // Waits up to 15 s of real time for the goods list to pass one item and for the
        // recommended grid to have any; on timeout it still goes on and captures what is shown.
        long end = System.currentTimeMillis() + 15000;
        while ((goods.getCount() <= 1 || recom.getCount() == 0) && System.currentTimeMillis() < end) {
            run(100);
        }
        // An extra 1.5 s lets pictures and layout settle before the capture.
        run(1500);
        shot(home, "main");
        // The two arrays pair by index, so each bottom-bar entry and its file name must be added
        // or removed together.
        String[] pages = {"search", "today_recom", "mine"};
        int[] items = {R.id.navigation_search, R.id.navigation_today_recom, R.id.navigation_mine};
        for (int i = 0; i < pages.length; i++) {
            home.findViewById(items[i]).performClick();
            run(1500);
            shot(home, pages[i]);
        }
    }

    /** Runs the main looper and its clock for about ms milliseconds, letting replies from other threads in. */
    private static void run(long ms) throws InterruptedException {
        // Works in 50 ms slices, ticking the looper clock and sleeping for real in each one; ms
        // rounds up to a multiple of 50, so 120 gives three slices, i.e. 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is first needed; PNG is lossless, so the quality of 100
        // has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
