/*
 * Handles JPush broadcasts by action: registration is ignored, a custom message is only logged, an
 * arriving notification plays a sound picked by the type field of its extras JSON, and a tapped
 * notification opens MainActivity carrying the url from that JSON. Both notification paths parse
 * the extras with Gson into NotificationType. lastTime and lastAction are static, so the duplicate
 * filter in onReceive is shared by every instance of this receiver in the process.
 */
package com.ellano.stylist.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.bean.NotificationType;

/**
 * 推送接收器
 */

public class NotificationReceiver extends BroadcastReceiver {
    public static final String TAG = "JPUSH";
    private MediaPlayer mMediaPlayer;
    /**
     * The start values let the first broadcast through: lastAction is null, so equals returns
     * false and the action test alone passes.
     */
    private static long lastTime = 0;
    private static String lastAction;
    private static final long INTERVAL_TIME = 9000;  //9S

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = System.currentTimeMillis();
        // A repeat of the last handled broadcast's action within 9000 ms is dropped (a duplicate
        // delivery); another action, such as the tap after an arrival, is handled. For example, if
        // an arrival is handled at 0 ms, an arrival at 5000 ms is ignored and one at 9000 ms is
        // handled. lastTime only moves when a broadcast is handled.
        if (!intent.getAction().equals(lastAction) || currentTime - lastTime >= INTERVAL_TIME) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "onReceive - " + intent.getAction());

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // 注册广播不做处理
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                // getInt returns 0 when the key is missing or holds a non-int value, so type is 0
                // in those cases.
                int type = bundle.getInt("cn.jpush.android.MESSAGE");
                Log.i(TAG, "收到了自定义消息。消息内容是：" + type + ",extras=" + extras);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                Log.i(TAG, "收到通知 ,extras=" + extras);
                disposeNotification(context, extras);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                NotificationType notificationType = null;
                try {
                    // Gson returns null for null or empty extras, so no activity starts; malformed
                    // JSON throws JsonSyntaxException, which is caught and printed.
                    notificationType = new Gson().fromJson(extras, NotificationType.class);
                    if (notificationType != null) {
                        toMain(context, notificationType.getUrl());
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Recorded after every handled action, registration included, so any of them starts a
            // new 9000 ms window.
            lastTime = currentTime;
            lastAction = intent.getAction();
        }
    }

    /**
     * 处理收到的消息
     *
     * @param context
     * @param extras  推送附带的json,包含type等字段
     */
    private void disposeNotification(Context context, String extras) {

        NotificationType notificationType = null;
        try {
            notificationType = new Gson().fromJson(extras, NotificationType.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (notificationType == null) {
            return;
        }
        // The constant sits on the left of equals, so a null type just falls through; a type of
        // 5000 plays rob_roder, 1000 plays order, and any other value is silent.
        if (NotificationTypeConstant.ROB_RODER.equals(notificationType.getType())) {//抢单成功的提示音

            player(context, R.raw.rob_roder);

        } else if (NotificationTypeConstant.NORMAL.equals(notificationType.getType())) {//普通通知的提示音

            player(context, R.raw.order);

        }
    }

    private void player(Context context, int voice_raw) {
        // One sound at a time: while a player exists, a further call returns without playing.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(context, voice_raw);
            //播放一次删除一次
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and clearing the field when playback ends lets the next call
                    // create a fresh player.
                    mp.release();
                    mMediaPlayer = null;
                }
            });
            mMediaPlayer.start();
        }
    }

    //收到通知后跳到的主界面
    private void toMain(Context context, String url) {
        Log.i(TAG, "url=" + url);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK is needed because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * json里面的type常量类
     * ROB_RODER -------------抢单成功
     * NORMAL ----------------普通消息
     */
    public static class NotificationTypeConstant {
        public static final String ROB_RODER = "5000";
        public static final String NORMAL = "1000";
    }
}
