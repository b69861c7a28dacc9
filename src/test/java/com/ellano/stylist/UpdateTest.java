/*
 * Checks the settings pages, the update check and its download, and the QR page against the mall
 * server. mall.setVersion sets the version the server reports plus a second flag, which is 0 in
 * the normal-update tests and 1 in the forced ones. mall.fail(path) makes that request fail until
 * fail(null). base.StartActivity asks for the version after its GIF, then either offers the update
 * or goes to MainActivity, showing a network dialog off wifi but not on it. Robolectric's shadows
 * record started activities and services, notifications and broadcasts, and the tests read and
 * consume these in order.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellano.stylist.activity.AppSettingsActivity;
import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.activity.PersonalInfoActivity;
import com.ellano.stylist.activity.QRCodeActivity;
import com.ellano.stylist.base.StartActivity;
import com.ellano.stylist.service.DownloadService;

import mallstub.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Settings pages, updates, the QR page. */
public class UpdateTest extends AppTest {

    /**
     * The message each update dialog shows once the mall reports version 2.
     */
    private static final String DESCRIPTION = "1. 优化订单管理\n2. 修复已知问题";
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by one second so that posted and delayed work runs.
     */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void settingsOpenTheGuideAndThePages() throws Exception {
        AppSettingsActivity settings = open(AppSettingsActivity.class);
        int[] items = {R.id.guide, R.id.service_description, R.id.disclaimer};
        // Each entry is the page title followed by the version text for the guide, or by the URL
        // its WebView loaded for the other two.
        String[] shown = {"使用指南 当前版本信息：1.0", "服务说明 http://m.beauty.example/step.html", "免责声明 http://m.beauty.example/info2.html"};
        for (int i = 0; i < 3; i++) {
            pause(); // no fast click
            settings.findViewById(items[i]).performClick();
            Activity page = open(nextStarted());
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(shown[i], text(page, R.id.bar_title) + " " + (i == 0 ? text(page, R.id.version_name) : url));
        }
    }

    @Test
    public void personalInfoOffersTheUpdateAndAnUnsignedApkIsDeleted() throws Exception {
        // The mall reports version 2 as a normal update, so opening personal info brings up the
        // update dialog.
        mall.setVersion("2", 0);
        logIn(APPROVED, PASSWORD);
        open(PersonalInfoActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DESCRIPTION, text(dialog, R.id.message));
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The service is built from the queued intent, and its start command is run by hand.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // Notification 100 carries the download's progress text.
        assertEquals("开始下载.....", shadowOf(nm.getNotification(100)).getContentText());
        waitFor(() -> nm.size() == 0); // cancelled once downloaded
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "StylistApp.apk");
        // After the download the file is gone and no install screen has been started.
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Starts base.StartActivity and waits out its GIF until it shows a new dialog or moves on. */
    private Dialog started(Dialog before) {
        // before is the dialog left by an earlier start, so an old dialog is never taken as new;
        // when the start moves on without a dialog, the result is before itself, which is null on
        // a first start.
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> {
            pause();
            return ShadowDialog.getLatestDialog() != before || shadowOf(app).peekNextStartedActivity() != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private void assertGoneOn(boolean downloading) {
        // Both checks consume what they read, so each start is matched against its own activity
        // and service.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(downloading, shadowOf(app).getNextStartedService() != null);
    }

    private void wifiOn() {
        // Marks wifi as connected, which spares the start the network dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void startOffersANormalUpdate() {
        mall.setVersion("2", 0);
        Dialog update = started(null);
        assertEquals(DESCRIPTION, text(update, R.id.message));
        assertEquals("立即更新", text(update, R.id.positiveButton));
        assertEquals("稍后再说", text(update, R.id.negativeButton));
        // Choosing later leaves the download off and goes on to MainActivity.
        update.findViewById(R.id.negativeButton).performClick();
        assertGoneOn(false);

        update = started(update); // off wifi: the network dialog first
        // Off wifi, accepting the update first asks about the network; accepting that dialog
        // starts the download and moves on.
        update.findViewById(R.id.positiveButton).performClick();
        Dialog network = ShadowDialog.getLatestDialog();
        assertNotSame(update, network);
        network.findViewById(R.id.positiveButton).performClick();
        assertGoneOn(true);

        wifiOn();
        update = started(network);
        update.findViewById(R.id.positiveButton).performClick();
        // On wifi no second dialog opens, so the latest dialog is still the update one.
        assertSame(update, ShadowDialog.getLatestDialog());
        assertGoneOn(true);
    }

    @Test
    public void startForcesTheUpdateWithAProgressDialogAndInstalls() {
        mall.setVersion("2", 1);
        wifiOn();
        Dialog update = started(null);
        // A forced update hides the later button, so it cannot be skipped.
        assertEquals(View.GONE, update.findViewById(R.id.negativeButton).getVisibility());
        update.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Accepting opens a progress dialog that holds a number_progress_bar.
        assertTrue(progress.isShowing() && progress.findViewById(R.id.number_progress_bar) != null);
        // Once the download ends, the install intent points at the saved file with the apk MIME
        // type, and the progress dialog has closed.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).exists());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedForcedDownloadOffersTheUpdateAgain() {
        mall.setVersion("2", 1);
        wifiOn();
        Dialog update = started(null);
        // The apk path fails, so the download ends in the failure toast, and the update dialog
        // stays up to be accepted again.
        mall.fail("/app/stylist/dist/StylistApp.apk");
        update.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());
        mall.fail(null);
        update.findViewById(R.id.positiveButton).performClick(); // again
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void aFailedBackgroundDownloadTakesItsNotificationAway() {
        mall.fail("/app/stylist/dist/StylistApp.apk");
        Intent start = new Intent(app, DownloadService.class).putExtra("url", "http://203.0.113.10/app/stylist/dist/StylistApp.apk");
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 1)); // a restart after a kill gets the url again
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        // One notification shows while the download runs, and it is removed when the download
        // fails.
        assertEquals(1, nm.size());
        waitFor(() -> nm.size() == 0);
    }

    @Test
    public void backDuringTheSplashEndsTheStart() throws Exception {
        mall.setVersion("2", 0);
        // The private data field is read by reflection only to hold its lock while StartActivity
        // is created and back is pressed.
        Field data = MallServer.class.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (data.get(mall)) { // the stand-in answers the version once back is pressed
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        // Each poll also advances the looper by a second, so real time and looper time both pass.
        // Afterwards there must be neither a dialog nor a started activity, because back ended the
        // start.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> { // the answer comes and the GIF's time passes
            pause();
            return System.currentTimeMillis() > end;
        });
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startGoesToMainWithoutAnUpdateOrOnAnUnreadableAnswer() {
        // Version 1 is no newer, and a version not written in digits cannot be read; either way no
        // dialog opens and the start goes to MainActivity without a download.
        for (String v : new String[] {"1", "二"}) {
            mall.setVersion(v, 0);
            assertNull(started(null));
            assertGoneOn(false);
        }
    }

    @Test
    public void qrPageSavesTheImageThePageNames() throws Exception {
        // The url extra is what the WebView loads.
        Activity qr = open(new Intent(app, QRCodeActivity.class).putExtra("url", "http://m.beauty.example/qrcode.html"));
        WebView web = qr.findViewById(R.id.webView);
        assertEquals("http://m.beauty.example/qrcode.html", shadowOf(web).getLastLoadedUrl());
        // A long press evaluates the script that reads the qrcode image's src, and opens a dialog
        // at once.
        qr.findViewById(R.id.saveButton).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("document.getElementById('qrcode').src", shadowOf(web).getLastEvaluatedJavascript());
        // Robolectric's WebView runs no JavaScript: the value comes as the callback would give it
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://203.0.113.10/upload/avatar/101.png\"");
        // The image is fetched and saved; the scan broadcast marks the end, and by then the dialog
        // text has turned to success.
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("保存成功..", text(dialog, R.id.contentTV));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan broadcast carries the saved file's path, and that file is not empty.
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        // A second later the dialog has closed by itself.
        pause();
        assertFalse(dialog.isShowing());
    }
}
