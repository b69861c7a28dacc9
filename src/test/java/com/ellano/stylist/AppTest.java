/*
 * Base class for the app's Robolectric tests. It starts one MallServer per JVM and points the
 * app's HTTP at it. Before each test it restores the server data, empties the shared client's
 * cookie store and zeroes Utils.lastClickTime; after each test it drains the client's thread pool.
 * The static helpers drive screens the way a user would: tap moves the main-looper clock before
 * clicking, waitFor polls the main looper until a condition holds, nextStarted and open follow the
 * activities the app launches, and logIn chains these together into one login.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellano.stylist.activity.LoginActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

import mallstub.MallServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the mall API stand-in runs in-process on a free port, and http.proxyHost/http.proxyPort
 * point the app's fixed addresses at it before the app's first request. Each test starts from the seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTest {

    /**
     * Mobile numbers that the server's seed data must know. Each test logs in with one of them and
     * PASSWORD.
     */
    public static final String APPROVED = "13800000001";
    public static final String REJECTED = "13800000002";
    public static final String PLAIN_USER = "13800000003";
    public static final String NO_ORDERS = "13800000004";
    public static final String PASSWORD = "123456";

    /**
     * Static, so every test class in the JVM shares this server. It is null until the first
     * startMall call.
     */
    protected static MallServer mall;

    @BeforeClass
    public static void startMall() throws Exception {
        // Every subclass's @BeforeClass runs this method, but the null check starts the server and
        // sets the proxy properties only once.
        if (mall == null) {
            // Port 0 lets the server bind any free port; mall.port() reads back the port it got.
            mall = MallServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(mall.port()));
        }
    }

    @Before
    public void freshState() throws Exception {
        // Discards whatever earlier tests wrote, so each test sees the seed data.
        mall.reset();
        // The client is a static field reached by reflection. If it is renamed, getDeclaredField
        // throws NoSuchFieldException and every test fails in setup.
        Field client = AsyncHttpClientUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        ((DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient()).getCookieStore().clear();
        // Robolectric's clock starts over in each test, the app's last click time does not
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        // setAccessible lets the static field be written whatever its declared access.
        lastClick.setAccessible(true);
        // With 0, the one-second step inside tap always puts the first click of a test far enough
        // from the "last" click.
        lastClick.setLong(null, 0);
    }

    /** Replies still on their way come to this test's screens, not to the next test's. */
    @After
    public void deliverPendingReplies() throws Exception {
        Field client = AsyncHttpClientUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        // The cast requires getThreadPool to return a ThreadPoolExecutor. No active thread and an
        // empty queue means no request is running or waiting.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // Runs the callbacks that those finished requests posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks as a person would: a second after the last click, so Utils.isFastClick lets it through. */
    public static void tap(View view) {
        // Idling for the second also runs any main-looper tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Idles the main looper until the condition holds (the app's HTTP callbacks arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not Robolectric's clock, because replies come from
        // real HTTP threads. After 10000 ms the assertTrue below fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets a condition already met by queued callbacks return without any
            // sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives the request threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because waitFor declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so the first non-null value must
        // be kept. The one-element array lets the lambda store it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the activity the intent names, as the system would start it. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name. asSubclass throws ClassCastException
        // if that class is not an Activity, and setup runs create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Same as the intent overload, but without an intent.
     */
    public static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Logs in on LoginActivity as a person would; returns the intent of the screen it goes to. */
    public static Intent logIn(String mobile, String password) {
        // A new LoginActivity is built on every call.
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Uses tap rather than performClick, so the click is not dropped as fast.
        tap(login.findViewById(R.id.confirm));
        // If no screen is started within waitFor's ten seconds, for example after a refused login,
        // the test fails with "timed out".
        return nextStarted();
    }

    /**
     * The cast requires the view to be a TextView or a subclass such as EditText or Button.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
