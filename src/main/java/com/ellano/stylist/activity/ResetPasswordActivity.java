/*
 * Lets a user reset a password by mobile number. A verification code is requested first, and a
 * successful request starts a once-per-second countdown that disables the code button. The mobile
 * number, new password and code are then posted; on success a dialog clears the stored login flag
 * and opens LoginActivity. Clicks go through onClick to the validation methods getCode() and
 * toReset(), which call the network methods only when the input passes. The countdown value is
 * shared state: the TimerTask posts to the handler each second, the handler decrements it and
 * redraws the button, and a successful code request either starts the timer or resets the value.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ResetPasswordActivity extends BaseActivity {

	private TextView mBackBtn;
	private EditText mMobile, mPassword, mSecurityCode;
	private Button mGetCodeBtn, mConfirmBtn;
	private Context mContext;
	/**
	 * Seconds left before another code can be requested. The handler decrements it on every tick,
	 * and a later successful request restores it to 60 once it has gone below zero.
	 */
	private int countdown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}

	private void initView() {
		mContext = this;
		mMobile = (EditText) findViewById(R.id.mobile);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mGetCodeBtn = (Button) findViewById(R.id.get_security_code);
		mSecurityCode = (EditText) findViewById(R.id.security_code);
		
		mConfirmBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the task stops future ticks, so the handler no longer touches the button
		// after the activity is destroyed.
		task.cancel();
	}

	@Override
	public void onClick(View v) {
		// Taps that Utils.isFastClick reports as too quick are ignored entirely.
		if(!Utils.isFastClick()){
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.confirm:
				toReset();
				break;
			case R.id.get_security_code:
				getCode();
				break;
			}
		}
	}

	
	/**
	 * Checks the input before requesting a code. The password must be non-empty and at least 6
	 * characters after trimming, even though only the mobile number is sent, so both fields must
	 * be filled before the countdown can start.
	 */
	private void getCode(){
		String mobile =mMobile.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)){
			ToastUtil.setMessage(mContext, "请输入手机号");
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.setMessage(mContext, "密码不能为空");
		}else if(password.length() < 6){
			ToastUtil.setMessage(mContext, "密码长度至少6位");
		}else {
			getCode(mobile);
		}
	}
	
	/**
	 * Applies the same checks as getCode() and also requires a non-empty code; the code is checked
	 * as typed, without trimming.
	 */
	private void toReset() {
		String mobile =mMobile.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String securityCode = mSecurityCode.getText().toString();

		if(TextUtils.isEmpty(mobile)){
			ToastUtil.setMessage(mContext, "请输入手机号");
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.setMessage(mContext, "密码不能为空");
		}else if(password.length() < 6){
			ToastUtil.setMessage(mContext, "密码长度至少6位");
		}else if(TextUtils.isEmpty(securityCode)){
			ToastUtil.setMessage(mContext, "请输入验证码");
		}else {
			toResetPassword(mobile, password, securityCode);
		}
		
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so the timer
	 * thread's messages are handled there and can update views. While countdown is at least 0,
	 * each tick shows the value and then decrements it. For example, the first tick shows 60 and
	 * leaves 59. After the tick that shows 0, countdown is -1, so every later tick takes the else
	 * branch and re-enables the button.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0 && countdown >= 0) {
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_get_code);
				mGetCodeBtn.setText(Integer.toString(countdown--) + "s后再次获取");
				mGetCodeBtn.setTextSize(16);
				mGetCodeBtn.setTextColor(Color.parseColor("#8A8A8A"));
			} else {
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_confirm_btn);
				mGetCodeBtn.setText(R.string.get_security_code);
				mGetCodeBtn.setTextSize(18);
				mGetCodeBtn.setTextColor(Color.parseColor("#ffffff"));
			}
		}
	};
	/**
	 * Posts message 0 every period and never stops itself; only onDestroy cancels it.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Appends the mobile number to Urls.URL_HOST as a query parameter. The response body is only
	 * printed and never inspected, so any HTTP success starts or resets the countdown.
	 */
	private void getCode(String mobile) {
		// 获取验证码
		String url=Urls.URL_HOST
				+ "send_type=mobile&to="+mobile+"&method=mall.validate.send";
		AsyncHttpClientUtils.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statuCode, Header[] header,
					byte[] bytes) {
				try {
					String json=new String(bytes, "UTF-8");
					System.out.println("Json=========="+json);
					if (countdown < 0) {// 倒计时已结束，定时任务仍在运行，重新开始倒计时
						countdown = 60;
					} else {
						// Runs on the first request, while countdown still holds its initial 60.
						// The button stays disabled until countdown falls below zero, so later
						// requests take the reset branch instead.
						new Timer().schedule(task, 0, 1000);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statuCode, Header[] header,
					byte[] bytes, Throwable erro) {
			}
		});
	}
	/**
	 * Posts the mobile number, password and code as form parameters. Success is detected by a
	 * substring match on the raw JSON, not by parsing it.
	 */
	private void toResetPassword(String mobile, String psw,String code){
		RequestParams params=new RequestParams();
		params.put("mobile", mobile);
		params.put("password", psw);
		params.put("code", code);
		String url=Urls.URL_MODIFY_PASSWORD;
		AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statuCode, Header[] header,
					byte[] bytes) {
				try {
					String json=new String(bytes, "UTF-8");
					if(json.contains("\"error_response\":false")){
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setMessage("密码重设成功，请重新登录！");
						builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// Setting loginStatus to false in "stylistInfo" before
										// opening LoginActivity makes the user sign in again with
										// the new password; finish() then removes this screen from
										// the back stack.
										SharedPreferences sp = mContext.getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
										sp.edit().putBoolean("loginStatus", false).commit();
										startActivity(new Intent(mContext,LoginActivity.class));
										finish();
									}
								});
						builder.create().show();
					}else{
						// Any other body goes to JsonParseUtil.getErrorMessage for the toast text.
						// An exception thrown while reading the body is caught and printed, and
						// the user sees no message.
						ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(json));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statuCode, Header[] header,byte[] bytes, Throwable e) {
				// Transport or HTTP errors show a generic failure toast.
				ToastUtil.setMessage(mContext, "重设失败");
			}
		});
	}
}
