/*
 * Resets the password using a code sent to a phone. The mobile number comes from the launching
 * intent. The user types a new password, requests a code, then submits mobile, password and code
 * together. After the first successful code request, a Timer runs task every second. task posts
 * message 0 to handler, which counts the code button down from 60 and then restores it. Later
 * requests reuse the running task by resetting countdown. A successful reset clears stored login
 * state except the mobile and opens LoginActivity. onStop cancels task and closes the screen.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ModifyPasswordActivity extends BaseActivity {
	private Context mContext;
	private EditText mNewPsw, mSecurityCode;
	private TextView mBackBtn;
	private Button mGetCodeBtn, mConfirm;
	/**
	 * Seconds left before the code button can be used again. It goes from 60 down to -1 and stays
	 * negative until a later successful request sets it back to 60.
	 */
	private int countdown = 60;
	private String mobile;

	// 验证码倒计时，结束后恢复按钮
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. Each tick with countdown at 0 or more shows the value, then
		// decrements it. From 60 the button shows 60s, 59s … 0s, and countdown ends at -1. The
		// next tick, and every later one while task runs, takes the restore branch.
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && countdown >= 0) {
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_get_code);
				mGetCodeBtn.setText(Integer.toString(countdown--) + "s后再次获取");
				mGetCodeBtn.setTextSize(16);
				mGetCodeBtn.setTextColor(0xff8A8A8A);
			} else {
				// Restores the enabled look and original label. Setting it on every tick after the
				// countdown is harmless because the values do not change.
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_confirm_btn);
				mGetCodeBtn.setText(R.string.get_security_code);
				mGetCodeBtn.setTextSize(18);
				mGetCodeBtn.setTextColor(Color.WHITE);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	private void initView() {
		mContext = this;
		mNewPsw = (EditText) findViewById(R.id.new_password);
		mSecurityCode = (EditText) findViewById(R.id.security_code);
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mGetCodeBtn = (Button) findViewById(R.id.get_security_code);
		mConfirm = (Button) findViewById(R.id.confirm_changes);

		mBackBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		mConfirm.setOnClickListener(this);

		// Used for both the code request and the reset request.
		mobile = getIntent().getStringExtra("mobile");
	}

	@Override
	public void onClick(final View v) {
		if (!Utils.isFastClick()) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.get_security_code:
				// A code can only be requested once a new password is typed, although the password
				// is not sent with this request.
				if (TextUtils.isEmpty(mNewPsw.getText().toString())) {
					ToastUtil.setMessage(mContext, "请输入新密码");
				} else {
					getCode(mobile);
				}
				break;
			case R.id.confirm_changes:
				final String newPsw = mNewPsw.getText().toString();
				final String securityCode = mSecurityCode.getText().toString();
				if (TextUtils.isEmpty(newPsw)) {
					ToastUtil.setMessage(mContext, "请输入新密码");
				} else if (TextUtils.isEmpty(securityCode)) {
					ToastUtil.setMessage(mContext, "请输入验证码");
				} else {
					modifyPsw(mobile, newPsw, securityCode);
				}
				break;
			}
		}
	}

	// 获取验证码
	private void getCode(final String mobile) {
		// The mobile number is concatenated into the query string as is, without URL encoding.
		final String url = "http://203.0.113.28/open/api?send_type=mobile&to=" + mobile
				+ "&method=mall.validate.send";
		System.out.println(mobile);
		AsyncHttpClientUtils.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(final int statuCode, final Header[] header, final byte[] bytes,
					final Throwable erro) {
				Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(final int statuCode, final Header[] header, final byte[] bytes) {
				try {
					final String json = new String(bytes, "UTF-8");
					System.out.println("Json==========" + json);
					// The button is disabled during the countdown, so a new request normally
					// arrives only after countdown has fallen below 0.
					if (countdown < 0) {// 倒计时已结束，定时任务仍在运行，重新开始倒计时
						countdown = 60;
					} else {
						// Starts the ticks at once and then every 1000 ms. The Timer itself is not
						// kept, so only task.cancel in onStop stops further ticks.
						final Timer timer = new Timer();
						timer.schedule(task, 0, 1000);
					}
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void modifyPsw(final String mobile, final String psw, final String vCode) {
		final String url = "http://203.0.113.28/open/api?method=mall.user.repassword.mobile";
		// RequestParams sends the fields as a form body, unlike the JSON bodies used by the name
		// screens.
		final RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", psw);
		params.put("code", vCode);
		AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final byte[] responseBody) {
				try {
					final String json = new String(responseBody, "UTF-8");
					if (json.contains("\"error_response\":false")) {
						ToastUtil.setMessage(mContext, "密码修改成功，请重新登录");
						// Clearing the "stylistInfo" file and then writing back the saved mobile
						// removes every other stored value. loginStatus is set to false, and
						// commit writes the change synchronously.
						final SharedPreferences sp = mContext.getSharedPreferences("stylistInfo",
								Context.MODE_PRIVATE);
						final String mobile = sp.getString("mobile", "");
						final SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.putString("mobile", mobile);
						editor.putBoolean("loginStatus", false).commit();
						// This screen is not finished here. Opening LoginActivity hides it, which
						// triggers onStop, and onStop then finishes it.
						final Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					} else {
						final String errorMessage = JsonParseUtil.getErrorMessage(json);
						ToastUtil.setMessage(mContext, errorMessage);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final byte[] responseBody, final Throwable error) {
			}
		});
	}

	/**
	 * Shared ticker for every countdown. It only posts message 0, so all view changes happen in
	 * handler on the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onStop() {
		// Cancelling the task ends the per-second ticks. Finishing here means that leaving this
		// screen in any way closes it.
		super.onStop();
		task.cancel();
		ModifyPasswordActivity.this.finish();
	}
}
