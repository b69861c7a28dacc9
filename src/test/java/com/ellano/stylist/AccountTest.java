/*
 * Robolectric tests that drive the account screens end to end with the mall object and helpers
 * inherited from AppTest. They cover registering with an SMS code, resetting and changing the
 * password, logging out, logging in again after a lost session, and the push alias. Local helpers
 * type into fields, read the newest toast, wait for the code mall holds for a mobile and answer
 * the showing dialog. Two helpers use reflection on an activity's private countdown and handler
 * fields, to end a countdown at once and to check that no tick is still queued.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellano.stylist.activity.LoginActivity;
import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.activity.ModifyPasswordActivity;
import com.ellano.stylist.activity.PersonalInfoActivity;
import com.ellano.stylist.activity.RegisterActivity;
import com.ellano.stylist.activity.ResetPasswordActivity;
import com.ellano.stylist.activity.StartActivity;
import com.ellano.stylist.activity.WriteDetailInfoActivity;
import com.ellano.stylist.notification.PushSet;
import com.ellano.stylist.utils.JsonParseUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The account: register, reset and modify password, logout, auto login, push alias. */
public class AccountTest extends AppTest {

    private static final String NEW_MOBILE = "13800000009";

    /**
     * Same file and mode the app's Utils reads, so tests see exactly what login and logout stored.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Advances the main looper's clock by one second and runs every message due by then.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String toastAfterClick(Activity a, int id) {
        tap(a, id);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the 60 s of a code's countdown pass at once. */
    private static void endCountdown(Activity a) throws Exception {
        // getDeclaredField searches only the activity's own class, so the field must be declared
        // there and not in a superclass.
        Field countdown = a.getClass().getDeclaredField("countdown");
        countdown.setAccessible(true);
        countdown.setInt(a, 0);
    }

    /** A second and a half passes for real: a countdown timer still running would have posted its tick. */
    private static void assertTimerStopped(Activity a) throws Exception {
        Field handler = a.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        // Runs anything already due first, so only a message posted later can still be queued
        // after the sleep; a tick is looked for as a message with what 0.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        assertFalse(((Handler) handler.get(a)).hasMessages(0));
    }

    /** Clicks the button of the dialog now showing; checks its message first. */
    private static void answer(String message, int button) {
        // Waits until the newest dialog is showing, so a dialog dismissed earlier in the test is
        // never answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // For a CustomDialog this runs the screen's listener and then dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Asks for a code on the screen and types the one the stand-in sent. */
    private static void askCode(Activity a, String mobile) {
        // The earlier code is recorded so the wait ends only on a newly sent one, which matters
        // when a screen asks twice for the same mobile.
        String before = mall.smsCode(mobile);
        tap(a, R.id.get_security_code);
        waitFor(() -> mall.smsCode(mobile) != null && !mall.smsCode(mobile).equals(before));
        type(a, R.id.security_code, mall.smsCode(mobile));
    }

    private static RegisterActivity registerWithCode(String mobile) {
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.mobile, mobile);
        type(reg, R.id.password, PASSWORD);
        askCode(reg, mobile);
        tap(reg, R.id.next);
        return reg;
    }

    @Test
    public void registerChecksMobileAndPasswordBeforeAskingACode() {
        RegisterActivity reg = open(RegisterActivity.class);
        // The checks stop at the first problem, so the fields are filled one at a time to reach
        // each message in turn; no code may be sent for any of them.
        assertEquals("请输入手机号~", toastAfterClick(reg, R.id.get_security_code));
        type(reg, R.id.mobile, NEW_MOBILE);
        assertEquals("密码不能为空~", toastAfterClick(reg, R.id.get_security_code));
        type(reg, R.id.password, "12345");
        assertEquals("密码长度至少6位~", toastAfterClick(reg, R.id.get_security_code));
        assertNull(mall.smsCode(NEW_MOBILE));
    }

    @Test
    public void registerWithTheSentCodeThenCompleteTheProfile() throws Exception {
        RegisterActivity reg = registerWithCode(NEW_MOBILE);
        Button code = reg.findViewById(R.id.get_security_code);
        // While disabled, the button label counts down the remaining seconds.
        waitFor(() -> code.getText().toString().endsWith("s再次获取"));
        assertFalse(code.isEnabled());
        // Forcing the countdown to 0 must re-enable the button and leave no tick queued.
        endCountdown(reg);
        waitFor(code::isEnabled);
        assertTimerStopped(reg);
        answer("注册成功，请填写详细资料", R.id.positiveButton);
        Intent next = nextStarted();
        assertEquals(WriteDetailInfoActivity.class.getName(), next.getComponent().getClassName());
        // The id handed to the detail screen must match the one mall recorded for the new mobile.
        assertEquals(mall.stylist(NEW_MOBILE).get("id").getAsString(), next.getStringExtra("stylistId"));
        assertTrue(next.getBooleanExtra("isRegister", false));
    }

    @Test
    public void registerCancelGoesToPersonalInfoAndATakenMobileGetsTheServersMessage() {
        // APPROVED is already registered, so the message from the reply is shown as a toast.
        registerWithCode(APPROVED);
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        registerWithCode(NEW_MOBILE);
        // Declining the detail form still leaves the register screen, going to personal info
        // instead.
        answer("注册成功，请填写详细资料", R.id.negativeButton);
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetPasswordFromLoginLogsOut() throws Exception {
        logIn(APPROVED, PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.forgot_password);
        Activity reset = open(nextStarted());
        assertTrue(reset instanceof ResetPasswordActivity);
        type(reset, R.id.mobile, APPROVED);
        type(reset, R.id.password, "654321");
        askCode(reset, APPROVED);
        tap(reset, R.id.confirm);
        answer("密码重设成功，请重新登录！", R.id.positiveButton);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The reset ended the session, so opening the app sends the user to LoginActivity.
        open(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity again = open(LoginActivity.class);
        type(again, R.id.password, PASSWORD);
        tap(again, R.id.confirm);
        // The old password is refused; later() advances the looper a second before logging in with
        // the new one.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        later();
        assertEquals(MainActivity.class.getName(), logIn(APPROVED, "654321").getComponent().getClassName());
    }

    @Test
    public void aCodeCanBeAskedAgainOnceTheCountdownEndsAndItsTimerEndsWithTheScreen() throws Exception {
        // A controller is kept so the screen can be destroyed while a countdown runs.
        ActivityController<ResetPasswordActivity> screen = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        Activity reset = screen.get();
        type(reset, R.id.mobile, APPROVED);
        type(reset, R.id.password, "654321");
        askCode(reset, APPROVED);
        Button code = reset.findViewById(R.id.get_security_code);
        waitFor(() -> !code.isEnabled());
        endCountdown(reset);
        waitFor(code::isEnabled);
        askCode(reset, APPROVED);
        // The second request restarts the countdown at the full 60 seconds.
        waitFor(() -> "60s后再次获取".equals(code.getText().toString()));
        screen.pause().stop().destroy();
        assertTimerStopped(reset);
    }

    @Test
    public void anErrorReplyWithOnlyTheShortKeyStillGivesItsMessage() throws Exception {
        // Only msg is present inside error_response, and getErrorMessage must still return it.
        assertEquals("验证码错误", JsonParseUtil.getErrorMessage("{\"error_response\":{\"msg\":\"验证码错误\"}}"));
    }

    @Test
    public void modifyPasswordFromPersonalInfo() throws Exception {
        logIn(APPROVED, PASSWORD);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        waitFor(() -> text(info, R.id.bind_mobile).equals(APPROVED));
        tap(info, R.id.login_psw_btn);
        Intent next = nextStarted();
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ModifyPasswordActivity> screen = Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup();
        Activity modify = screen.get();
        type(modify, R.id.new_password, "654321");
        askCode(modify, APPROVED);
        tap(modify, R.id.confirm_changes);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Paused and stopped but not destroyed: the timer must already be gone by then.
        screen.pause().stop();
        assertTimerStopped(modify);
        // The default true makes this fail unless loginStatus was written as false.
        assertFalse(prefs().getBoolean("loginStatus", true));
        later();
        assertEquals(MainActivity.class.getName(), logIn(APPROVED, "654321").getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndWithoutAPasswordNoAutoLogin() {
        logIn(APPROVED, PASSWORD);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        waitFor(() -> text(info, R.id.bind_mobile).equals(APPROVED));
        tap(info, R.id.logout);
        answer("是否确定退出？", R.id.positiveButton);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("0", JPushInterface.lastAlias);
        // The mobile is kept for the login form while the password is removed, which leaves
        // autoLogin nothing to log in with.
        assertEquals(APPROVED, prefs().getString("mobile", ""));
        assertFalse(prefs().contains("password") || prefs().getBoolean("loginStatus", false));
        // the stand-in no longer knows the session, and no password is stored to log in again
        open(PersonalInfoActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGoneSessionLogsInAgainWithTheStoredPassword() {
        logIn(APPROVED, PASSWORD);
        // The session is lost here, so the screen's data arrives only if autoLogin succeeds with
        // the stored password.
        mall.newSessions();
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        waitFor(() -> text(info, R.id.bind_mobile).equals(APPROVED));
        assertEquals("小美", text(info, R.id.nick));
        // Nothing was started: the retried request succeeded without sending the user to
        // LoginActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginSetsThePushAliasAndInvalidAliasesAreNotSent() {
        // Cleared so the wait below sees only the alias this login sets.
        JPushInterface.lastAlias = null;
        logIn(APPROVED, PASSWORD);
        waitFor(() -> "101".equals(JPushInterface.lastAlias));
        PushSet push = new PushSet(RuntimeEnvironment.getApplication());
        // An alias containing a space must not reach JPush, so lastAlias keeps the login's value.
        push.setAlias("a b");
        waitFor(() -> true);
        assertEquals("101", JPushInterface.lastAlias);
    }
}
