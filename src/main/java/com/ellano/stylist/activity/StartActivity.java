/*
 * Splash screen that fades in the logo and, when the fade ends, picks the next screen from stored
 * login state and closes itself. That decision lives in skip(), which is reached only through the
 * animation listener's end callback.
 */
package com.ellano.stylist.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.Utils;

/**
 * 启动界面
 *
 */
public class StartActivity extends BaseActivity {
    private ImageView mStartLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mStartLogo = (ImageView) findViewById(R.id.start_logo);
        // Fades from 0.3 to full opacity. Reaching the end of this animation is what triggers
        // navigation.
        AlphaAnimation anima=new AlphaAnimation(0.3F,1.0F);
        anima.setDuration(0);//1.0f代表完全的不透明，0.0f代表完全的透明
        mStartLogo.startAnimation(anima);
        anima.setAnimationListener(new AnimationImpl());
    }

    /**
     * 跳转
     */
    private void skip() {
        // Both flags default to false, so with nothing stored the user goes to LoginActivity.
        SharedPreferences preferences = getSharedPreferences("stylistInfo", MODE_PRIVATE);
        boolean loginStatus = preferences.getBoolean("loginStatus", false);
        boolean isStylist = preferences.getBoolean("is_stylist", false);
        // Stays 0 when no stylist is stored, which sends a logged-in user to PersonalInfoActivity.
        int is_check = 0;
        if (Utils.getStylist(this) != null)
            is_check = Utils.getStylist(this).is_check;
        Intent intent = new Intent();
        if (loginStatus) {
            // Only a logged-in stylist with is_check equal to 1 reaches MainActivity. For example,
            // is_stylist true with is_check 0 lands on PersonalInfoActivity.
            if (isStylist && is_check == 1)
                intent.setClass(StartActivity.this, MainActivity.class);
            else
                intent.setClass(StartActivity.this, PersonalInfoActivity.class);
        } else {
            intent.setClass(StartActivity.this, LoginActivity.class);
        }
        StartActivity.this.startActivity(intent);
        StartActivity.this.finish();
    }

    private class AnimationImpl implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // The logo drawable is applied only once the animation starts.
            mStartLogo.setBackgroundResource(R.drawable.start_logo);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            skip();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }


}
