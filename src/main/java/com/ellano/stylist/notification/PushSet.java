/*
 * Sends alias and tag settings to JPush through a Handler: setAlias and setTag validate their
 * input and post a message, and handleMessage makes the JPushInterface.setAliasAndTags call with
 * the matching callback. A result code of 6002, logged as a timeout, makes the callback post the
 * same request again after 60 s when the device is connected, so retries repeat until another code
 * comes back or the network is down. The Handler is built without a Looper argument, so a PushSet
 * must be created on a thread that has one.
 */
package com.ellano.stylist.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 极光设置推送,主要设置alias和tag
 */
@SuppressLint("HandlerLeak")
public class PushSet {

    private static final String TAG = "TAG_PUSH";
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Used for the JPush calls, the network check and the toast; stored exactly as passed in.
     */
    private Context mAppContext;

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "设置成功！";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (PushUtils.isConnected(mAppContext)) {
                        // 1000 * 60 is 60000 ms; the alias reported back by the callback is what
                        // gets resent.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Unlike the alias callback, this one shows a toast for every result, success included.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (PushUtils.isConnected(mAppContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags),
                                1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

            PushUtils.showToast(logs, mAppContext);
        }

    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    //这个地方就是，当没有设置别名的时候，alias是null的时候，通过handle防止code是6002无是网络的情况
                    //进而alias就是空了，报7001的错误
                    JPushInterface.setAliasAndTags(mAppContext, (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    // msg.obj is the tag set posted by setTag or by the retry in mTagsCallback.
                    JPushInterface.setAliasAndTags(mAppContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
            }
        }
    };

    public PushSet(Context context) {
        mAppContext = context;
    }


    public void setTag(String tag) {

        if (!TextUtils.isEmpty(tag)) {
            // split drops trailing empty strings and LinkedHashSet drops repeats while keeping
            // first-seen order, so "a,b,a," becomes [a, b].
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                // One invalid item cancels the whole call, so no tags are sent at all.
                if (!PushUtils.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }

            //调用JPush API设置Tag
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));

        }

    }

    /**
     * A null or empty alias is ignored, as is one that fails the validity check.
     */
    public void setAlias(String alias) {
        if (!TextUtils.isEmpty(alias)) {
            if (!PushUtils.isValidTagAndAlias(alias)) {
                return;
            }

            //调用JPush API设置Alias
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

}
