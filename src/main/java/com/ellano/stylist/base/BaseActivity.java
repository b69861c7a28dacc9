/*
 * Base class for the app's screens. On creation each activity registers itself with
 * EllanoApplication and sets the Umeng app key and channel. onResume and onPause are passed on to
 * JPush and Umeng, so both services track when each screen is in the foreground. The back key
 * closes the activity directly, and onClick is left empty for subclasses to override.
 */
package com.ellano.stylist.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EllanoApplication.getInstance().addActivity(this);

        // 设置友盟appkey
        AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APPKEY");
        // 设置渠道
        AnalyticsConfig.setChannel("1001");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here. Repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 处理事件
            finish();
            return true;// 不再触发
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //JPush.
        JPushInterface.onResume(this);
        //Umeng.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //JPush.
        JPushInterface.onPause(this);
        //Umeng.
        MobclickAgent.onPause(this);
    }
}
