/*
 * Checks where StartActivity sends the user, based on the "stylistInfo" preferences. Each case
 * writes the login flag, the stylist flag and the stylist JSON, opens StartActivity and reads the
 * class name of the next started activity. No login routes to LoginActivity, a stylist whose
 * is_check is 1 routes to MainActivity, and any other login routes to PersonalInfoActivity.
 */
package com.ellano.stylist;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ellano.stylist.activity.LoginActivity;
import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.activity.PersonalInfoActivity;
import com.ellano.stylist.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by the stored login. */
public class LaunchTest extends AppTest {

    private static String routeWith(boolean loggedIn, boolean isStylist, String stylistJson) {
        // commit writes synchronously, so the values are stored before StartActivity reads them in
        // the next step.
        RuntimeEnvironment.getApplication().getSharedPreferences("stylistInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("loginStatus", loggedIn).putBoolean("is_stylist", isStylist)
                .putString("stylist", stylistJson).commit();
        open(StartActivity.class);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void nobodyLoggedInGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), routeWith(false, false, null));
    }

    @Test
    public void approvedStylistGoesToMain() {
        assertEquals(MainActivity.class.getName(), routeWith(true, true, "{\"id\":\"1\",\"is_check\":1}"));
    }

    @Test
    public void otherLoginsGoToPersonalInfo() {
        // Both a stylist with is_check 2 and a non-stylist login with no stylist JSON must land on
        // PersonalInfoActivity.
        assertEquals(PersonalInfoActivity.class.getName(), routeWith(true, true, "{\"id\":\"1\",\"is_check\":2}"));
        assertEquals(PersonalInfoActivity.class.getName(), routeWith(true, false, null));
    }
}
