package melbelia.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import melbelia.com.ui.LaunchActivity;
import melbelia.com.ui.LoginActivity;
import melbelia.com.ui.MainActivity;
import melbelia.com.utils.MelbeliaUtils;
import shopserver.ShopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh shop server stand-in in this process, with the app pointed at it,
 * and drives the screens as the app joins them: from LaunchActivity, following started intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PWD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("melbelia.server", server.url());
    }

    @After
    public void stopServer() throws InterruptedException {
        // Replies and pictures still on their way land now, while this test's screens exist, and
        // not in the next test's set-up.
        ImageLoader.getInstance().stop();
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
        System.clearProperty("melbelia.server");
    }

    /** Starts the app at its launcher and lets the splash pass into MainActivity. */
    protected MainActivity startApp() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(2500);
        return (MainActivity) follow();
    }

    /** Starts the activity that the app last asked to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app asked to start, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, with its clock, for ms milliseconds. */
    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads), at most 10 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + (toast() == null ? "" : "; last toast: " + toast()));
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /** Logs the demo user in through LoginActivity, as the app's login gates send one there. */
    protected void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_edit_phone, DEMO_MOBILE);
        type(login, R.id.login_edit_pwd, DEMO_PWD);
        click(login, R.id.login_btn_commit_login);
        waitUntil("login", () -> MelbeliaUtils.isHasLogin(login));
    }
}
