/*
 * Drives LoginActivity through its three outcomes. An empty mobile number gives a toast on click.
 * An approved login yields an intent for MainActivity, whose screen then loads this month's and
 * today's order counts. A wrong password or a failed request leaves the user on the login screen
 * with a toast. The open, logIn, tap, waitFor and text helpers come from AppTest.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ellano.stylist.activity.LoginActivity;
import com.ellano.stylist.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Login through the stand-in. */
public class LoginTest extends AppTest {

    @Test
    public void emptyMobileAsksForIt() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.confirm).performClick();
        // The empty-mobile check runs inside the click itself, so the toast is already present
        // without waiting.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void approvedStylistLandsOnHomeWithTheStandInsCounts() throws Exception {
        Intent next = logIn(APPROVED, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = open(next);
        // the seed holds 13 orders of the approved stylist this month, 4 of them today
        waitFor(() -> text(main, R.id.current_month_orders_tv).equals("13")
                && text(main, R.id.today_orders_tv).equals("4"));
    }

    @Test
    public void wrongPasswordOrAFailedRequestShowsAMessageAndStays() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(APPROVED);
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.confirm).performClick();
        // Waits for any toast first and then compares it, so a different message fails the assert
        // instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A null next activity proves the wrong password caused no navigation.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After mall.fail is given "/user/mobile", the same tap must end in the login-failure
        // toast.
        mall.fail("/user/mobile");
        tap(login.findViewById(R.id.confirm));
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again after the failure, or the screen would look stuck
        // loading.
        assertEquals(View.GONE, login.findViewById(R.id.progressbar).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
