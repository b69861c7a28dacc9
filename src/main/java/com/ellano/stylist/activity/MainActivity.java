/*
 * Home screen for a logged-in stylist: it shows the stylist's nick as the title, hosts
 * HomeFragment in fragment_container, and routes taps on seven entry buttons to their screens. The
 * stylist comes from the "stylistLogined" intent extra when present, otherwise from
 * Utils.getStylist, and the title keeps its layout text when neither gives one. All buttons share
 * one onClick, which drops rapid repeat taps and starts one activity per view id.
 */
package com.ellano.stylist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.fragment.HomeFragment;
import com.ellano.stylist.notification.NotificationActivity;
import com.ellano.stylist.utils.Utils;

/**
 * 主界面：首页及各功能入口
 */
public class MainActivity extends BaseActivity {

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTitle = (TextView) findViewById(R.id.title);
        // The intent extra takes precedence, and the stored stylist is only read when the extra is
        // absent.
        Stylist stylist = (Stylist) getIntent().getSerializableExtra("stylistLogined");
        if (stylist == null)
            stylist = Utils.getStylist(this);
        if (stylist != null)
            mTitle.setText(stylist.nick);

        findViewById(R.id.my_itinerary).setOnClickListener(this);
        findViewById(R.id.order_managerment).setOnClickListener(this);
        findViewById(R.id.my_services).setOnClickListener(this);
        findViewById(R.id.settle_managerment).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        findViewById(R.id.personal_info).setOnClickListener(this);
        findViewById(R.id.app_settings).setOnClickListener(this);

        // On recreation the fragment manager restores HomeFragment by itself, so adding it again
        // here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new HomeFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Utils.isFastClick() flags are ignored before any intent is built.
        if (Utils.isFastClick())
            return;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.my_itinerary:
                intent.setClass(this, MyItineraryActivity.class);
                break;
            case R.id.order_managerment:
                intent.setClass(this, OrderManagermentActivity.class);
                break;
            case R.id.my_services:
                intent.setClass(this, MyServicesActivity.class);
                break;
            case R.id.settle_managerment:
                intent.setClass(this, SettleManagermentActivity.class);
                break;
            case R.id.notification:
                intent.setClass(this, NotificationActivity.class);
                break;
            case R.id.personal_info:
                intent.setClass(this, PersonalInfoActivity.class);
                break;
            case R.id.app_settings:
                intent.setClass(this, AppSettingsActivity.class);
                break;
            // An id without a case returns before startActivity, since the intent would have no
            // target class.
            default:
                return;
        }
        startActivity(intent);
    }
}
