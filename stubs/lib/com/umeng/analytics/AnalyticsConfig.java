// Stand-in for the Umeng analytics service (com.umeng.analytics), written from this app's
// callers: it sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    /**
     * Stores nothing here; the library uses the appkey and channel to tag the data it sends.
     */
    public static void setAppkey(Context context, String appkey) {
    }

    public static void setChannel(String channel) {
    }
}
