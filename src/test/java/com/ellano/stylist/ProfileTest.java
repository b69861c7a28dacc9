/*
 * Tests the personal info screen for each account state, the screens it opens, avatar picking, and
 * failed saves and logout. info logs in, opens PersonalInfoActivity and waits until the status
 * text matches, which marks the profile as loaded. texts joins several text views with single
 * spaces so one assertion covers a row of fields. The account constants and the type, tap and pick
 * helpers come from the static imports and the AppTest base.
 */
package com.ellano.stylist;

import static com.ellano.stylist.ApplyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ellano.stylist.activity.ModifyEmailActivity;
import com.ellano.stylist.activity.PersonalInfoActivity;
import com.ellano.stylist.activity.RegisterActivity;
import com.ellano.stylist.activity.WriteDetailInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

/** Personal info, its edits and the check reason, through the stand-in. */
public class ProfileTest extends AppTest {

    static Activity info(String mobile, String status) throws Exception {
        logIn(mobile, PASSWORD);
        Activity info = open(PersonalInfoActivity.class);
        waitFor(() -> text(info, R.id.status).equals(status));
        return info;
    }

    static String texts(Activity a, int... ids) {
        String s = "";
        // A space is added before each text and the whole is trimmed. Two ids give "a b", and no
        // ids give an empty string.
        for (int id : ids)
            s += " " + text(a, id);
        return s.trim();
    }

    @Test
    public void rejectedStylistReadsTheReasonAndAppliesAgainPrefilled() throws Exception {
        Activity info = info(REJECTED, "审核不通过，点击查看原因");
        // The status row opens the rejection reason, and its button opens the application form
        // prefilled with the earlier data.
        tap(info, R.id.status_layout);
        Activity reason = open(nextStarted());
        assertEquals("身份证照片不清晰，请重新上传", text(reason, R.id.reason));
        tap(reason, R.id.apply_again_btn);
        Activity w = open(nextStarted());
        assertEquals("王丽 化妆师", texts(w, R.id.real_name, R.id.stylist_type));
        // The address fills in after its own load, joined by full-width commas, so it is waited
        // on.
        waitFor(() -> text(w, R.id.address).equals("上海市，上海市，徐汇区"));
    }

    @Test
    public void newStylistAndPlainUserAreAskedToCompleteTheirProfile() throws Exception {
        Activity user = info(PLAIN_USER, "完善资料，申请成为化妆师");
        assertEquals("普通用户 赵敏 13800000003", texts(user, R.id.nick, R.id.real_name, R.id.bind_mobile));
        tap(user, R.id.status_layout);
        assertEquals("赵敏", text(open(nextStarted()), R.id.real_name)); // WriteDetailInfoActivity with the user's data

        // A freshly registered account must also reach personal info with the same status.
        Activity register = open(RegisterActivity.class);
        type(register, R.id.mobile, "13800000009");
        type(register, R.id.password, PASSWORD);
        tap(register, R.id.get_security_code);
        // Polls until the code sent for the number is recorded, so it can then be typed in.
        waitFor(() -> mall.smsCode("13800000009") != null);
        type(register, R.id.security_code, mall.smsCode("13800000009"));
        tap(register, R.id.next);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The negative button of the dialog after registering leads to PersonalInfoActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Activity info = open(nextStarted());
        waitFor(() -> text(info, R.id.status).equals("完善资料，申请成为化妆师"));
        tap(info, R.id.status_layout);
        assertTrue(open(nextStarted()) instanceof WriteDetailInfoActivity);
    }

    @Test
    public void approvedStylistSeesTheirDataAndPicksAnAvatarThatIsCompressedAndUploaded() throws Exception {
        Activity info = info(APPROVED, "审核通过");
        assertEquals("小美 李美华 化妆师，睫毛师 三星 13800000001",
                texts(info, R.id.nick, R.id.real_name, R.id.stylist_type, R.id.grade, R.id.bind_mobile));
        tap(info, R.id.user_photo_layout);
        pick(info, 1600, 1200);
        waitFor(() -> "头像上传成功".equals(getTextOfLatestToast()));
        // shown and uploaded at 400 x 300, under the 800 x 480 bound; the seed's is 48 x 48
        assertEquals(400, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.user_head_img)).getDrawable()).getBitmap().getWidth());
        // The avatar URL stored in the stylist record is fetched and decoded, proving that the
        // uploaded file has the compressed width too.
        String img = mall.stylist(APPROVED).get("user_img").getAsString();
        assertEquals(400, BitmapFactory.decodeStream(new URL(img).openStream()).getWidth());
    }

    @Test
    public void nickIntroAndAddressAreSavedAndComeBackByBroadcast() throws Exception {
        Activity info = info(APPROVED, "审核通过");
        // rows and fields are parallel arrays: the nick row edits name_edt, the intro row edits
        // introduction, and the address row edits address_edt.
        int[] rows = {R.id.nick_layout, R.id.introduction, R.id.address_layout}, fields = {R.id.name_edt, R.id.introduction, R.id.address_edt};
        String toasts = "";
        for (int i = 0; i < 3; i++) {
            tap(info, rows[i]);
            Activity edit = open(nextStarted());
            // Saving empty first gives each editor's empty-field toast, collected in toasts.
            // Saving "新" plus the index then finishes the editor.
            type(edit, fields[i], "");
            tap(edit, R.id.save);
            toasts += getTextOfLatestToast();
            type(edit, fields[i], "新" + i);
            tap(edit, R.id.save);
            waitFor(edit::isFinishing);
        }
        assertEquals("昵称不能为空请输入个人介绍地址不能为空", toasts);
        JsonObject s = mall.stylist(APPROVED);
        // The screen shows the new nick and address, and the record holds all three values in
        // nick, intro, address order.
        assertEquals("新0 新2 新0 新1 新2", texts(info, R.id.nick, R.id.address) + " " + s.get("nick").getAsString()
                + " " + s.get("intro").getAsString() + " " + s.get("address").getAsString());
        tap(info, R.id.introduction);
        // The intro is not shown as text here; it is handed to its editor as the stylist_intro
        // extra.
        assertEquals("新1", nextStarted().getStringExtra("stylist_intro"));

        // The nick edit via ModifyEmailActivity must reach info even though info is not in front,
        // which the wait on its nick text checks.
        Activity email = open(new Intent(getApplication(), ModifyEmailActivity.class).putExtra("stylist_name", "新0"));
        type(email, R.id.name_edt, "小美美");
        tap(email, R.id.confirm_changes);
        waitFor(() -> text(info, R.id.nick).equals("小美美"));
    }

    @Test
    public void logoutAsksFirstAndAFailedLogoutOrIntroSaveIsTold() throws Exception {
        Activity info = info(APPROVED, "审核通过");
        // With logout failing, confirming the dialog only gives a toast, and info stays open.
        mall.fail("mall.user.logout");
        tap(info, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "退出失败".equals(getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        // With the intro save failing, pressing save in the intro editor shows the save-failure
        // toast.
        mall.fail("mall.stylist.addInfo");
        tap(info, R.id.introduction);
        tap(open(nextStarted()), R.id.save);
        waitFor(() -> "保存失败".equals(getTextOfLatestToast()));
    }
}
