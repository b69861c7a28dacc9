/*
 * Tests the stylist application form, WriteDetailInfoActivity, end to end against MallServer. pick
 * and cancelPick answer the gallery request from the photo popup, with a freshly written PNG or
 * with a cancel. child opens the sub-screen a field starts, runs steps there and hands its result
 * code and intent back to the form, the way the system returns a result. says presses submit or
 * save and checks the toast shown at once. At the end each test reads the stored record with
 * mall.stylist and compares the fields the app sent.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellano.stylist.activity.WriteDetailInfoActivity;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.wheel.WheelView;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Applying to be a stylist through the stand-in. */
public class ApplyTest extends AppTest {

    /**
     * Sets the text directly; no key events are sent.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Null until the app has shown a popup; after that, the content view of the latest one.
     */
    static View popup() {
        return shadowOf(getApplication()).getLatestPopupWindow() == null ? null
                : shadowOf(getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Chooses the gallery in the photo popup; the gallery gives back a PNG as a file Uri. */
    static void pick(Activity a, int width, int height) throws Exception {
        // Requires the photo popup to be the latest popup; if no popup has been shown, popup() is
        // null and this line throws.
        popup().findViewById(R.id.item_popupwindows_Photo).performClick();
        // Written into the app's cache directory, so the Uri names a real file the app can read.
        File png = File.createTempFile("pick", ".png", getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank ARGB_8888 bitmap. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // nextStarted takes the gallery intent the popup item started. receiveResult then delivers
        // RESULT_OK with the file Uri as data to the screen's onActivityResult.
        shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Chooses the gallery in the photo popup and comes back without a picture. */
    static void cancelPick(Activity a) {
        popup().findViewById(R.id.item_popupwindows_Photo).performClick();
        // A cancel arrives with null data, as it does when the user backs out of the gallery.
        shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
    }

    static void upload(Activity a) throws Exception {
        // Clearing toasts first stops the wait below from passing on the identical toast left by
        // an earlier upload.
        ShadowToast.reset();
        pick(a, 160, 120);
        // The success toast comes only after the server's reply reaches the main looper, so this
        // wait covers the whole upload.
        waitFor(() -> "上传成功".equals(getTextOfLatestToast()));
    }

    /**
     * A functional interface of its own, so the step lambdas can throw checked exceptions.
     */
    interface Steps {
        void run(Activity a) throws Exception;
    }

    /** Opens what the click starts for a result, runs the steps there and hands the result back. */
    static void child(Activity a, int id, Steps steps) throws Exception {
        // Goes through tap, whose one-second clock step keeps the click from being treated as
        // fast.
        tap(a, id);
        Intent request = nextStarted();
        // Robolectric does not start the child itself, so it is built from the recorded request.
        Activity child = open(request);
        steps.run(child);
        // The result is read after the steps. If the child never called setResult, it comes back
        // as RESULT_CANCELED with a null intent.
        shadowOf(a).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Clicks submit (or save) and checks the toast. */
    static void says(Activity a, String toast) {
        // The form has submit_btn; the child screens have none and use save.
        View submit = a.findViewById(R.id.submit_btn);
        (submit != null ? submit : a.findViewById(R.id.save)).performClick();
        // Checked right after the click, so this sees only toasts shown synchronously, such as
        // validation messages, and not ones that wait for a reply.
        assertEquals(toast, getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldIsAskedForInTurnThenTheApplicationIsStored() throws Exception {
        // Logging in first gives the form's requests the session of a user without an application.
        logIn(PLAIN_USER, PASSWORD);
        Activity w = open(new Intent(getApplication(), WriteDetailInfoActivity.class));
        // Each says submits with the fields filled so far. The chain therefore pins the order in
        // which the form checks fields and shows that it stops at the first empty one.
        says(w, "请填写真实姓名");
        type(w, R.id.real_name, "赵敏");
        says(w, "请填写昵称");
        type(w, R.id.nick, "敏敏");
        says(w, "请选择技师类型");
        child(w, R.id.stylist_type, t -> { // none, 1, 65, then 64
            says(t, "请选择技师类型");
            String got = "";
            // Each click toggles a type. Makeup artist alone saves 1, adding eyelashes saves 65 (1
            // + 64), and removing makeup artist again leaves 64. The name extra follows the same
            // sets.
            for (int id : new int[] {R.id.type_makeuper_artist, R.id.type_eyelashes, R.id.type_makeuper_artist}) {
                t.findViewById(id).performClick();
                t.findViewById(R.id.save).performClick();
                got += shadowOf(t).getResultIntent().getIntExtra("stylistType", 0) + shadowOf(t).getResultIntent().getStringExtra("stylistTypeName");
            }
            assertEquals("1化妆师65化妆师，睫毛师64睫毛师", got);
        });
        says(w, "请选择省市区");
        // The click is retried on every poll and succeeds only once a popup is showing. The wheel
        // popup appears only after the province data has arrived.
        waitFor(() -> { w.findViewById(R.id.address).performClick(); return popup() != null; }); // provinces loaded
        View wheels = popup();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(2); // 广东省: its cities, then 深圳市's areas
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(1);
        // Confirming writes the three wheel choices into the address field, joined by full-width
        // commas.
        wheels.findViewById(R.id.tv_ok).performClick();
        assertEquals("广东省，深圳市，南山区", text(w, R.id.address));
        says(w, "请填写详细地址");
        type(w, R.id.detail_address, "科技园1号");
        says(w, "请上传身份证信息");
        child(w, R.id.idcard, c -> {
            // An 18-digit number, which the card screen accepts.
            type(c, R.id.idcard_number, "440305199505055678");
            tap(c, R.id.hold_idcard_btn);
            // The hold photo is uploaded from the popup opened by hold_idcard_btn.
            upload(c);
            tap(c, R.id.idcard_front_btn);
            cancelPick(c);
            assertEquals(View.GONE, c.findViewById(R.id.progressbar).getVisibility()); // nothing is uploaded
            // Reuses the popup that idcard_front_btn opened, so this upload fills the front photo.
            upload(c);
            tap(c, R.id.save);
        });
        child(w, R.id.idcard, c -> { // a second visit: only the front is new
            tap(c, R.id.idcard_front_btn);
            upload(c);
            tap(c, R.id.save);
        });
        says(w, "请填写工作年限");
        type(w, R.id.work_years, "3");
        says(w, "请填写邮箱");
        type(w, R.id.email, "min@mail.example");
        says(w, "请上传作品");
        child(w, R.id.upload_works, u -> {
            GridView grid = u.findViewById(R.id.gridview);
            // Position 0 is the add cell, which opens the photo popup.
            grid.performItemClick(null, 0, 0);
            upload(u);
            // The add cell again, this time cancelled, so the grid must still hold only one work.
            grid.performItemClick(null, 0, 0);
            cancelPick(u);
            assertEquals(2, grid.getCount()); // the add cell and the one work
            tap(u, R.id.save);
        });
        says(w, "请填写个人介绍");
        child(w, R.id.self_introduction, i -> { type(i, R.id.introduction, "擅长睫毛嫁接"); tap(i, R.id.save); });
        // A complete form is sent to the server, and the app then starts a screen showing the
        // application's status.
        w.findViewById(R.id.submit_btn).performClick();
        Activity info = open(nextStarted());
        // The status text arrives in a later reply, so it is polled.
        waitFor(() -> text(info, R.id.status).equals("审核中"));
        JsonObject s = mall.stylist(PLAIN_USER);
        // The exact values the server stored: is_check, type 64 from the last save, sex, one work
        // and the introduction text.
        assertEquals("2 64 2 1 擅长睫毛嫁接", s.get("is_check") + " " + s.get("type") + " " + s.get("sex") + " "
                + s.getAsJsonArray("product_img").size() + " " + s.get("intro").getAsString());
        // Uploads are numbered in order: the hold photo is -1, the first front is -2 and the
        // second-visit front is -3. The pattern therefore requires that the later front replaced
        // the earlier one, not that both were kept.
        assertTrue(s.get("idcard_img").getAsString().matches("/stylist/.*-1\\.jpg,/stylist/.*-3\\.jpg"));
    }

    @Test
    public void reEditingShowsTheEarlierIdCardAndWorksAndKeepsTheirOrder() throws Exception {
        logIn(REJECTED, PASSWORD); // the application opened again, as CheckReasonActivity opens it
        // The stylist stored at login goes in as the "stylist" extra, so the form opens already
        // filled with the earlier application.
        Activity w = open(new Intent(getApplication(), WriteDetailInfoActivity.class).putExtra("stylist", Utils.getStylist(getApplication())));
        child(w, R.id.idcard, c -> {
            // Only 17 digits, so save is refused with a toast.
            type(c, R.id.idcard_number, "31010419920202234");
            says(c, "请输入正确的身份证号");
            ImageView hold = c.findViewById(R.id.hold_idcard_img);
            // The wait passes only when the drawable is the very bitmap ImageLoader cached for the
            // earlier hold photo's URL, proving the old picture was loaded from the server.
            waitFor(() -> hold.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
                    "http://203.0.113.10/upload/idcard/102-hold.png", ImageLoader.getInstance().getMemoryCache())
                    .contains(((BitmapDrawable) hold.getDrawable()).getBitmap()));
            // The 18-digit form of the number is accepted.
            type(c, R.id.idcard_number, "310104199202022345");
            tap(c, R.id.idcard_front_btn);
            upload(c); // a new front photo
            c.findViewById(R.id.save).performClick();
        });
        child(w, R.id.upload_works, u -> {
            GridView grid = u.findViewById(R.id.gridview);
            // Item 1 is the earlier work's path; item 0 is the add cell.
            assertEquals("/works/102-1.png", grid.getAdapter().getItem(1));
            // Fourteen uploads on top of the one earlier work reach the limit: 1 + 14 = 15.
            for (int i = 0; i < 14; i++) {
                grid.performItemClick(null, 0, 0);
                upload(u);
            }
            // At 15 the add cell still opens the popup, but the picked file is refused. The limit
            // toast is checked right after pick, because no upload starts.
            grid.performItemClick(null, 0, 0);
            pick(u, 160, 120);
            assertEquals("亲，最多可添加15张作品哦！", getTextOfLatestToast());
            // Position 2 is an existing work. Picking there replaces it, so the count stays at 15.
            grid.performItemClick(null, 2, 2);
            upload(u); // at 15 a work can still be replaced
            tap(u, R.id.save);
        });
        // The address is filled from a server reply, and submit checks it, so the test waits for
        // it first.
        waitFor(() -> text(w, R.id.address).length() > 0);
        w.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "提交成功".equals(getTextOfLatestToast())); // the reply has come to the app
        JsonObject s = mall.stylist(REJECTED);
        assertEquals(2, s.get("is_check").getAsInt());
        // The earlier hold photo is sent back under its old path, while the front is a new upload.
        assertTrue(s.get("idcard_img").getAsString().matches("/idcard/102-hold.png,/stylist/.*"));
        // Fifteen works are stored, and the earlier one keeps first place.
        assertEquals("15 /works/102-1.png", s.getAsJsonArray("product_img").size() + " "
                + s.getAsJsonArray("product_img").get(0).getAsJsonObject().get("pic_url").getAsString());
    }

    @Test
    public void anEarlierWorkWhoseDownloadFailedCanStillBeReplaced() throws Exception {
        logIn(REJECTED, PASSWORD);
        // The server fails requests for this path, so the earlier work's picture never downloads.
        mall.fail("/upload/works/102-1.png");
        Activity w = open(new Intent(getApplication(), WriteDetailInfoActivity.class).putExtra("stylist", Utils.getStylist(getApplication())));
        child(w, R.id.upload_works, u -> {
            ((GridView) u.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
            upload(u);
            tap(u, R.id.save);
            // works_url holds exactly one entry, a new upload path, so the failed work was
            // replaced and not kept next to the new one.
            assertTrue(shadowOf(u).getResultIntent().getSerializableExtra("works_url").toString().matches("\\[/stylist/[^,]*]"));
        });
    }
}
