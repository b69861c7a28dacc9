/*
 * Covers the two notification list screens and NotificationReceiver. listed waits for a screen's
 * load to end and collects the ids of its NotificationMessage rows, which the list tests compare
 * along with empty-state visibility and failure toasts. The receiver tests send push broadcasts
 * through push and then inspect the MediaPlayer shadows created and the activities started.
 * Because NotificationReceiver keeps its last handled time in a static field, push can shift it
 * back 9 s so each broadcast is treated as a fresh one.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.bean.NotificationMessage;
import com.ellano.stylist.notification.NotificationActivity;
import com.ellano.stylist.notification.NotificationReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification lists and the push receiver. */
public class NotificationTest extends AppTest {

    /**
     * Broadcast actions the receiver is tested with; push sends them with the app's package as the
     * category.
     */
    private static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static List<String> listed(Activity screen) {
        // Waiting on the progress bar means the rows are read only after loading ends, which
        // happens on both success and failure.
        waitFor(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ListView list = screen.findViewById(R.id.listview);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            ids.add(((NotificationMessage) list.getItemAtPosition(i)).id);
        return ids;
    }

    @Test
    public void mainShowsUnreadOrRecentMessagesAndOpensTheirOrder() throws Exception {
        Activity main = open(logIn(APPROVED, PASSWORD));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no fast click
        main.findViewById(R.id.notification).performClick();
        Activity screen = open(nextStarted());
        // left out: 9001 and 9002, read 30 and 20 days ago; 9003 is unread, 18 days old
        assertEquals(Arrays.asList("9006", "9005", "9004", "9003"), listed(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_msg).getVisibility());
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("orderId"));
    }

    @Test
    public void noMessagesShowTheEmptyMessageAndTheOtherScreenListsAll() {
        // The NO_ORDERS stylist has no messages, so the notification package's screen lists
        // nothing and shows no_data_msg.
        logIn(NO_ORDERS, PASSWORD);
        Activity empty = open(NotificationActivity.class);
        assertEquals(0, listed(empty).size());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data_msg).getVisibility());
        // Lets pending main-looper work and the click guard time pass before logging in as the
        // other stylist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        logIn(APPROVED, PASSWORD);
        // The activity package's NotificationActivity lists all six messages, including the two
        // older read ones the main screen's list leaves out.
        assertEquals(6, listed(open(com.ellano.stylist.activity.NotificationActivity.class)).size());
    }

    @Test
    public void aFailedLoadStopsTheProgressAndSaysSo() {
        logIn(APPROVED, PASSWORD);
        // With this request failing, both screens must end with an empty list and the load-failure
        // toast.
        mall.fail("mall.user.message.getReceiveAll");
        assertEquals(0, listed(open(NotificationActivity.class)).size());
        assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
        // The reset ensures the second assertion sees a toast from the second screen, not the one
        // left over from the first.
        ShadowToast.reset();
        assertEquals(0, listed(open(com.ellano.stylist.activity.NotificationActivity.class)).size());
        assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Sends a JPush broadcast as the push service would; paused: 9 s have passed since the last handled one. */
    private static void push(String action, String extras, boolean paused) throws Exception {
        if (paused) {
            // The field is private and static, so it is reached by reflection and read and written
            // with a null target.
            Field last = NotificationReceiver.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            // Subtracting from the stored value, rather than setting a fixed one, keeps it
            // relative to whatever time the receiver last recorded.
            last.setLong(null, last.getLong(null) - 9000);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .addCategory("com.ellano.stylist").putExtra("cn.jpush.android.EXTRA", extras));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a sound ends
    }

    @Test
    public void receivedNotificationPlaysTheSoundOfItsType() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports a 300 ms duration, so each sound finishes within push's 1 s idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Records the shadow of each MediaPlayer the receiver creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        push(RECEIVED, "{\"type\":\"5000\"}", true);
        push(RECEIVED, "{\"type\":\"1000\"}", true);
        push(RECEIVED, "{\"type\":\"2000\"}", true);
        push(RECEIVED, "{\"type\":", true);
        // Only types 5000 and 1000 create a player; type 2000 and the truncated JSON create none.
        assertEquals(2, players.size());
        // Type 5000 plays rob_roder and type 1000 plays order.
        assertEquals(R.raw.rob_roder, players.get(0).getSourceResId());
        assertEquals(R.raw.order, players.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState()); // released once played
    }

    @Test
    public void openedNotificationStartsMainAndRepeatsWithin9sAreDropped() throws Exception {
        String extras = "{\"type\":\"1000\",\"url\":\"http://m.beauty.example/order.html\"}";
        push(OPENED, extras, true);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The opened notification's url extra is passed on to MainActivity.
        assertEquals("http://m.beauty.example/order.html", main.getStringExtra("url"));
        // The same extras again without shifting lastTime arrive 1 s after the last handled
        // broadcast, inside the 9 s window, so nothing starts.
        push(OPENED, extras, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a tap right after its arrival opens the app
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // A RECEIVED broadcast, followed 1 s later by an unshifted OPENED one, must still start
        // MainActivity; the arrival does not block the tap that follows it.
        push(RECEIVED, extras, true);
        push(OPENED, extras, false);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
