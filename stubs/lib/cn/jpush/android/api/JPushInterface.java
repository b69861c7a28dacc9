// Stand-in for the JPush push service (cn.jpush.android.api), written from this app's callers.
// No push server is contacted: the alias and tags sent are kept in static fields, and the
// callback gets resultCode (0, success, unless changed) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    /**
     * The alias and tags last set; null means "leave as it is", so a null argument keeps them.
     */
    public static String lastAlias;
    public static Set<String> lastTags;
    /**
     * The code the next results report, e.g. 6002 for a timeout.
     */
    public static int resultCode = 0;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (alias != null) {
            lastAlias = alias;
        }
        if (tags != null) {
            lastTags = tags;
        }
        final int code = resultCode;
        // No request is made: the callback gets the stored resultCode, unlike JPush, which reports
        // its push server's answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(code, alias, tags);
                }
            }
        });
    }
}
