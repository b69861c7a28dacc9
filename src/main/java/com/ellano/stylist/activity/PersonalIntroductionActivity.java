/*
 * Lets the user edit a personal introduction, prefilled from the "stylist_intro" extra, and on
 * save either sends it to the server or hands it back to the caller. The "isModify" extra picks
 * the path. When it is true or absent, the text is posted to Urls.URL_ADD_INFO, and a success
 * response leads to a MODIFY_INTRO broadcast before the screen closes. When it is false, no
 * request is made and the text is returned through setResult with Constant.PERSONAL_INTRODUCTION.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import org.apache.http.Header;

public class PersonalIntroductionActivity extends BaseActivity {

	private TextView mBackBtn;
	private TextView mSaveBtn;
	private EditText mIntro; //简介
	private Context mContext;
	/**
	 * Text received from the caller; it is only used to prefill the field in init and is never
	 * compared with the edited text.
	 */
	private String oldIntro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_introduction);
		init();
	}
	
	private void init(){
		mContext = this;
		mIntro = (EditText) findViewById(R.id.introduction);
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mSaveBtn = (TextView) findViewById(R.id.save);
		
		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		oldIntro = getIntent().getStringExtra("stylist_intro");
		if(!TextUtils.isEmpty(oldIntro)){
			mIntro.setText(oldIntro);
			// Puts the cursor after the last character, so typing continues the existing text
			// instead of starting at the front.
			mIntro.setSelection(oldIntro.length());
		}
	}
	@Override
	public void onClick(View v) {
		// When Utils.isFastClick returns true the tap is ignored entirely, so neither back nor
		// save runs for it.
		if(!Utils.isFastClick()){
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.save:
				// Trimmed, so input made only of spaces counts as empty and is rejected below.
				final String intro = mIntro.getText().toString().trim();
				if(TextUtils.isEmpty(intro)){
					ToastUtil.setMessage(mContext, "请输入个人介绍");
				}else{
					// Defaults to true, so a caller that passes no flag gets the server update
					// path.
					if(getIntent().getBooleanExtra("isModify", true)){
						modifyIntro(intro);
					}else{
					Intent intent = new Intent();
					intent.putExtra("intro", intro);
					setResult(Constant.PERSONAL_INTRODUCTION, intent);
					finish();
					}
				

				}
				break;
			default:
				break;
			}
		}
		
	
	}
	
	/**
	 * 修改个人简介的网络请求
	 * @param intro 个人简介内容
	 */
	private void modifyIntro(final String intro){
		
		String url = Urls.URL_ADD_INFO;
		RequestParams params = new RequestParams();
		params.put("intro", intro);
		
		AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try {
					String json = new String(responseBody,"UTF-8");
					// Success is found by a plain substring match on the raw body rather than by
					// parsing it, so the flag must appear exactly as "error_response":false with
					// no space after the colon.
					if(json.contains("\"error_response\":false")){
						Intent intent = new Intent("com.ellano.stylist.MODIFY_INTRO");
						intent.putExtra("newIntro", intro);
						// Other screens learn the new text through this broadcast rather than
						// through an activity result; this path never calls setResult.
						mContext.sendBroadcast(intent);
						finish();
					}else{
						String errorMessage = JsonParseUtil.getErrorMessage(json);
						ToastUtil.setMessage(mContext, errorMessage);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only transport or HTTP failures arrive here; a rejection reported inside a
				// normal response is handled in onSuccess.
				ToastUtil.setMessage(mContext, "保存失败");
			}
		});
	}

}
