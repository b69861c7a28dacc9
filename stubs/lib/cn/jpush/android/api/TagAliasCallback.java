// Stand-in for the JPush push service (cn.jpush.android.api), written from this app's callers:
// the answer JPushInterface.setAliasAndTags gives.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means success, 6002 a timeout; alias and tags are those that were sent.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
