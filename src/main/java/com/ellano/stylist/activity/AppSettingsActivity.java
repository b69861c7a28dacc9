/*
 * Shows a settings screen whose back button closes it and whose three text rows each open
 * AppInfoDetailActivity. Each row passes an "infoId" key and a "link" page address chosen by the
 * tapped row. Every click goes through the single onClick below, which ignores taps that
 * Utils.isFastClick reports as coming too quickly.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.Utils;

public class AppSettingsActivity extends BaseActivity {
	
	private ImageButton mBacKBtn;
	private TextView mGuide;
	private TextView mSerDec;
	private TextView mDisclaimer;
	private ToggleButton mNotificationBtn;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_settings);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		mContext=this;
		mBacKBtn=(ImageButton) findViewById(R.id.menu_btn);
		mGuide=(TextView) findViewById(R.id.guide);
		mSerDec=(TextView) findViewById(R.id.service_description);
		mDisclaimer=(TextView) findViewById(R.id.disclaimer);
		mNotificationBtn=(ToggleButton) findViewById(R.id.toggle_btn);
		
		// The activity itself is the click listener, so every view registered here must be handled
		// in onClick.
		mBacKBtn.setOnClickListener(this);
		mGuide.setOnClickListener(this);
		mSerDec.setOnClickListener(this);
		mDisclaimer.setOnClickListener(this);
		
		mNotificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The fast-click check covers both closing the screen and opening the detail page.
		if(!Utils.isFastClick()){
			if(v.getId()==R.id.menu_btn){
				finish();
			}else {
				Intent intent=new Intent(mContext,AppInfoDetailActivity.class);
				// The guide and service description rows pass the same link but different infoId
				// values, so the detail screen tells them apart only by infoId.
				switch (v.getId()) {
				case R.id.guide:
					intent.putExtra("infoId", "guide");
					intent.putExtra("link", "http://m.beauty.example/step.html");
					break;
				case R.id.service_description:
					intent.putExtra("infoId", "serDesc");
					intent.putExtra("link", "http://m.beauty.example/step.html");
					break;
				case R.id.disclaimer:
					intent.putExtra("infoId", "disclaimer");
					intent.putExtra("link", "http://m.beauty.example/info2.html");
					break;
				}
				startActivity(intent);
			}
		}
	}
	
}
