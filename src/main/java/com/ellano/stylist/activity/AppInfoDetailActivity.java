/*
 * Shows one of several information pages chosen by the "infoId" intent extra, compared
 * case-insensitively. "guide" shows the app version name from AppVersionManager and hides the web
 * view. Any other id hides the version text and loads the "link" extra into a JavaScript-enabled
 * WebView, with a title for "serDesc" or "disclaimer" and the layout's default title otherwise.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.utils.AppVersionManager;

public class AppInfoDetailActivity extends Activity {

	private TextView mTitle, mBackBtn,mVersionName;
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info_detail);

		mTitle = (TextView)findViewById(R.id.bar_title);
		mBackBtn = (TextView)findViewById(R.id.back_btn);
		mVersionName = (TextView)findViewById(R.id.version_name);
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		String infoId = intent.getStringExtra("infoId");
		// equalsIgnoreCase means "Guide" or "GUIDE" also select the version view.
		if (infoId.equalsIgnoreCase("guide")) {
			mTitle.setText(R.string.guide);
			mVersionName.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mVersionName.setText("当前版本信息："+AppVersionManager.getInstance().getVersionName(
					getApplicationContext()));

		}else{
			mVersionName.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (infoId.equalsIgnoreCase("serDesc")) {
				mTitle.setText(R.string.service_description);
			}else if(infoId.equalsIgnoreCase("disclaimer")){
				mTitle.setText(R.string.disclaimer);
			}
			// The link extra is read only on this branch, so the guide page needs no link.
			String link = intent.getStringExtra("link");
			mWebView.loadUrl(link);
		}
		// This class extends Activity rather than BaseActivity, so it sets its own back listener
		// instead of relying on a shared onClick.
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
}
