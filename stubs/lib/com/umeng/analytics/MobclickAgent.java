// Stand-in for the Umeng analytics service (com.umeng.analytics), written from this app's
// callers: page visits are not recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Empty here; the library counts sessions and page time from these paired calls.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
