/*
 * Polls the main looper for up to 50 rounds of 100 ms until StartActivity starts another activity.
 * It then builds that activity from the same intent and gives it 20 more rounds to load before
 * reporting it. The system properties set before the test send the app's HTTP to the local port.
 */
package com.ellano.stylist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellano.stylist.activity.StartActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the launcher, activity.StartActivity, under Robolectric as a device would, lets it route,
 * then prints the screen it lands on (its name and visible texts) and saves a screenshot of it.
 * Run by start.sh (not part of `mvn test`); the stand-in's port comes in as mall.port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @BeforeClass
    public static void pointAtStandIn() {
        // The app's plain HTTP goes through a proxy on this machine at mall.port; without that
        // property the port is 0.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("mall.port", "0"));
    }

    @Test
    public void start() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        // Sleeping between idles lets answers from other threads arrive; the loop ends at the
        // first started activity or after about five seconds.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(100);
        }
        Activity screen = start;
        // If nothing was started in time, the start screen itself is reported.
        if (next != null) {
            // The intent is passed on so that the next screen gets its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Twenty more rounds, about two seconds, allow for that screen's own requests.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The qualifiers give a 360 × 640 dp screen at mdpi, one pixel per dp, so the decor view
        // has a size to draw into.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot property chooses the output path.
        String file = System.getProperty("screenshot", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText prints its hint, any other TextView prints its text, and an empty
            // result prints nothing.
            CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0)
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
