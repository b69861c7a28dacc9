/*
 * Registers a new account from a phone number, a password and an SMS verification code. Requesting
 * a code first checks the fields and then calls the verification endpoint. Any successful response
 * starts a one-second Timer whose task posts to a Handler, which counts the button down from 60
 * and then restores it. Submitting checks the same fields plus the code and posts them to
 * Urls.URL_USER_REGISTER. On an "ok" status the login data and the parsed stylist are saved to the
 * "stylistInfo" preferences, and a dialog then leads to WriteDetailInfoActivity or
 * PersonalInfoActivity.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.RegisterResult;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**注册界面
 */
public class RegisterActivity extends BaseActivity {
	
	private EditText mMobileNum;//手机号码
	private EditText mPassword;//注册时输入的密码
	private EditText mSecurityCode;//手机获取的验证码
	private TextView mBackBtn;//返回上一个页面的点击按钮
	private Button mNextBtn;//下一步（注册）
	private Button mGetCodeBtn;//获取短信验证码按钮
	private Button mClearMobileBtn;//清除已输入的手机号
	private Button mClearPswBtn;//清除已输入的密码
	private ProgressBar mLoadingIcon;//加载提示
	private Context mContext;//上下文
	
	/**
	 * A daemon timer, created in init and shared by every countdown; each new countdown cancels
	 * the previous task and schedules a fresh one on it.
	 */
	Timer mTimer; //获取验证码到60S，所到出现获取验证码的定时器	
	TimerTask mTimerTask; //定时器任务 
	/**
	 * Seconds shown on the button. The Handler decrements it once per tick, and each successful
	 * code request resets it to 60.
	 */
	private int countdown=60;//获取验证码到60S的缓冲时间
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){ //listening the timer
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Because of the post-decrement, a countdown from 60 shows 60s, 59s and so on down to
			// 0s, which is 61 ticks. The next tick finds -1 and restores the button.
			if(msg.what==0 && countdown>=0){ //while countdown>=0
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_get_code);
				mGetCodeBtn.setText(Integer.toString(countdown--)+"s再次获取");
				mGetCodeBtn.setTextSize(16);//设置按钮文字大小
				mGetCodeBtn.setTextColor(0xff8A8A8A);//设置按钮文字颜色
			}else{ //while countdown<0 变为“获取验证码”状态
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.shape_confirm_btn);
				mGetCodeBtn.setText(R.string.get_security_code);
				mGetCodeBtn.setTextSize(18);//设置按钮文字大小
				mGetCodeBtn.setTextColor(Color.WHITE);//设置按钮文字颜色
				// Cancelling the task stops the ticks, while the shared Timer stays usable for the
				// next request.
				mTimerTask.cancel();
			}
		};		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
	}
	//初始化数据
	private void init() {
		mContext = this;
		
		mBackBtn = (TextView)findViewById(R.id.back_btn);

		mMobileNum = (EditText) findViewById(R.id.mobile);
		mPassword = (EditText) findViewById(R.id.password);
		mNextBtn = (Button) findViewById(R.id.next);
		mGetCodeBtn = (Button) findViewById(R.id.get_security_code);
		mSecurityCode = (EditText) findViewById(R.id.security_code);
		mClearMobileBtn = (Button) findViewById(R.id.clear_mobile_btn);
		mClearPswBtn = (Button) findViewById(R.id.clear_password_btn);
		mLoadingIcon = (ProgressBar) findViewById(R.id.progressbar);
		
		mTimer = new Timer(true);
		// An initial task exists so the null check in the code response passes and cancel has a
		// task to act on before any countdown has run.
		mTimerTask = new MyTimerTask();
		
		mBackBtn.setOnClickListener(this);
		mClearMobileBtn.setOnClickListener(this);
		mClearPswBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_btn://返回上一页面
			finish();
			break;
		case R.id.clear_mobile_btn://清除手机号码
			// Clearing the phone number also clears the password field.
			mMobileNum.setText("");
			mPassword.setText("");
			break;
		case R.id.clear_password_btn://清除密码
			mPassword.setText("");
			break;
		case R.id.get_security_code://获取注册时的短信验证码
			getCode();
			break;
		case R.id.next ://下一步。向服务器提交注册信息
			register();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getCode() {
		String mobile = mMobileNum.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		
		// The code request requires a password of at least 6 trimmed characters, even though only
		// the phone number is sent.
		if(TextUtils.isEmpty(mobile)){
			ToastUtil.setMessage(mContext, "请输入手机号~");
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.setMessage(mContext, "密码不能为空~");
		}else if(password.length()<6){
			ToastUtil.setMessage(mContext, "密码长度至少6位~");
		}else{
			getCode(mobile);
		}

	}
	/**
	 * 注册
	 */
	private void register(){
		String mobile = mMobileNum.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		// Unlike the phone number and password, the code is not trimmed, so spaces around it are
		// sent as typed; only an empty field is rejected.
		String securityCode = mSecurityCode.getText().toString();
		
		if(TextUtils.isEmpty(mobile)){
			ToastUtil.setMessage(mContext, "请输入手机号~");
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.setMessage(mContext, "密码不能为空~");
		}else if(password.length()<6){
			ToastUtil.setMessage(mContext, "密码长度至少6位~");
		}else if(TextUtils.isEmpty(securityCode)){
			ToastUtil.setMessage(mContext, "请输入验证码~");
		}else{
			// The spinner is hidden again in both response callbacks.
			mLoadingIcon.setVisibility(View.VISIBLE);
			toRegister(mobile, password, securityCode);
		}
	}
	
	//定时器任务的执行函数
	private class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			// The task runs on the Timer's own thread, so it only sends message 0 and leaves the
			// button changes to the Handler on the main thread.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 从手机端向服务器请求短信验证码
	 * @param mobile 智能手机终端号
	 */
	private void getCode(String mobile) {
		
		// The phone number is encoded with Uri.encode before it is added as the to parameter.
		String url = "http://203.0.113.10/open/api?send_type=mobile&to="+Uri.encode(mobile)+"&method=mall.validate.send";
		
		AsyncHttpClientUtils.get(url, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable erro) {
				ToastUtil.setMessage(mContext, "获取失败～");
			}
			
			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					String json = new String(bytes,"UTF-8");
					System.out.println("获取验证码=========="+json);
					// Any running countdown is cancelled first, so two tasks never tick the shared
					// counter at once. A cancelled TimerTask cannot be scheduled again, hence the
					// new instance below.
					if(mTimer!=null && mTimerTask!=null){
						mTimerTask.cancel();
					}
					countdown = 60;//设置倒计时的时间间隔为60秒
					mTimerTask=new MyTimerTask();
					// Any successful HTTP response starts the countdown, since the body is only
					// printed. A delay of 0 makes the button switch to 60s at once, and it then
					// ticks every 1000 ms.
					mTimer.schedule(mTimerTask, 0, 1000);    
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		});
	
	}
	/**
	 * 从手机端向服务器提交注册信息
	 * @param mobile 手机登录账号
	 * @param psw 登录密码
	 * @param code 获取的短信验证码
	 */
	private void toRegister(final String mobile, final String psw, final String code) {
		
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", psw);
		params.put("validateCode", code);
		// toStylist is always sent as 1 from this screen.
		params.put("toStylist", 1);
		
		String url = Urls.URL_USER_REGISTER;
		
		AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				
				try {
					mLoadingIcon.setVisibility(View.GONE);
					String json = new String(bytes,"UTF-8");
					System.out.println("Register-Result============="+json);
					
					JSONObject jsonObject = new JSONObject(json);
					// getString throws JSONException when status or message is missing. The catch
					// below then only prints the trace, and no toast appears.
					if(jsonObject.getString("status").equalsIgnoreCase("ok")){
						//注册请求成功
						registerSuccess(json);
					}else{
						String errorMessage = jsonObject.getString("message");
						ToastUtil.setMessage(mContext, errorMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			
			}
			
			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable e) {
				mLoadingIcon.setVisibility(View.GONE);
				ToastUtil.setMessage(mContext, "注册失败");
			}
		});

	}
	
	/**
	 * 注册成功后弹框是否开始填写资料
	 * @param json 注册接口返回的结果
	 */
	private void registerSuccess(String json){
		//保存登录信息
		SharedPreferences preferences = RegisterActivity.this.getSharedPreferences("stylistInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// These values are read again from the fields rather than taken from the toRegister
		// parameters, so they are untrimmed and reflect any edits made while the request was
		// pending.
		editor.putString("mobile", mMobileNum.getText().toString());
		editor.putString("password", mPassword.getText().toString());
		editor.putBoolean("loginStatus",true);
		
		//解析json返回的结果
		Type type = new TypeToken<RegisterResult>(){}.getType();
		Gson gson = new Gson();
		RegisterResult result = gson.fromJson(json, type);
		Stylist stylist  = result.stylist;
		// stylistId is held in a final local for the positive-button listener. A response without
		// a stylist object throws at stylist.id before commit, so nothing is saved and the
		// onSuccess catch absorbs the exception.
		final String stylistId = stylist.id;
		editor.putString("stylist", gson.toJson(stylist));
		editor.putBoolean("is_stylist", true);
		editor.putString("user_id", stylist.id);
		// A single commit after all the puts writes the login data and the stylist record
		// together.
		editor.commit();
		//此处需要弹出是否开始填写详细资料
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage("注册成功，请填写详细资料")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//调到下一步
						Intent intent = new Intent(mContext,WriteDetailInfoActivity.class);
						intent.putExtra("stylistId", stylistId);
						intent.putExtra("isRegister", true);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,PersonalInfoActivity.class);
						startActivity(intent);
					}
				});

		CustomDialog dialog = builder.create();
		// Outside touches do not close the dialog, so the user is steered to one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Setting -1 makes the next timer tick take the restore branch, which resets the button
		// and cancels the task. The counter returns to 60 only when a new code is requested.
		this.countdown = -1;
	}
}
