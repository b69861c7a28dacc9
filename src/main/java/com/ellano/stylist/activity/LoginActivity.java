/*
 * Logs a user in with a mobile number and password, sending the device's longitude and latitude
 * along with them. Credentials saved in the "stylistInfo" preferences prefill the fields. On an OK
 * response, the credentials, login status, user id and stylist flag are written back to those
 * preferences. The user is then sent to PersonalInfoActivity or MainActivity depending on stylist
 * and review state, and stylists also get a push alias set to their profile id. Pressing back
 * twice within two seconds exits the whole app.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.base.EllanoApplication;
import com.ellano.stylist.bean.LoginResult;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.notification.PushSet;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.LocationUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

	private EditText mMobile;
	private EditText mPassword;
	private Button mConfirmBtn;
	private TextView mRegister;
	private Button mClearMobileBtn;
	private Button mClearPswBtn;
	private TextView mForgotPassword;// 忘记密码
	private Context mContext;
	LoginActivity loginActivity;
	SharedPreferences preferences;
	/**
	 * Created once in init and reused by every callback; changes persist only when commit is
	 * called.
	 */
	SharedPreferences.Editor editor;

	private ProgressBar progressBar;

	// 点击两次返回退出

	private long lastClickTime = 0;// 上一次点击时间（退出程序时使用）
	/**
	 * lastClickTime starts at 0, so the first back press is always far more than two seconds later
	 * and only shows the hint.
	 */
	private long currentTime = 0;// 本次点击时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		mContext = this;
		mMobile = (EditText) findViewById(R.id.mobile);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mClearMobileBtn = (Button) findViewById(R.id.clear_mobile_btn);
		mClearPswBtn = (Button) findViewById(R.id.clear_password_btn);
		mRegister = (TextView) findViewById(R.id.register);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		mForgotPassword = (TextView) findViewById(R.id.forgot_password);
		loginActivity = new LoginActivity();

		mConfirmBtn.setOnClickListener(this);
		mClearMobileBtn.setOnClickListener(this);
		mClearPswBtn.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);
		mRegister.setOnClickListener(this);

		// The same preference file is read by lastLogin and written on every login attempt.
		preferences = getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// 显示上一次登陆信息

		lastLogin();
	}

	/**
	 * 上次登陆信息
	 * */

	private void lastLogin() {
		final String mobile = preferences.getString("mobile", "");
		final String password = preferences.getString("password", "");
		mMobile.setText(mobile);
		// Puts the cursor after the prefilled number; an empty stored value gives position 0.
		mMobile.setSelection(mobile.length());
		mPassword.setText(password);
	}

	@Override
	public void onClick(View v) {
		if (!Utils.isFastClick()) {
			switch (v.getId()) {
			case R.id.clear_mobile_btn:
				mMobile.setText("");
				mPassword.setText("");
				break;
			case R.id.clear_password_btn:
				mPassword.setText("");
				break;
			case R.id.register:
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.confirm:
				// The fields are checked after trimming, but toLogin sends the untrimmed text.
				if (TextUtils.isEmpty(mMobile.getText().toString().trim())) {
					ToastUtil.setMessage(mContext, "请输入手机号");
				} else if (TextUtils.isEmpty(mPassword.getText().toString()
						.trim())) {
					ToastUtil.setMessage(mContext, "请输入登录密码");
				} else {
					// 登陆时添加地理位置信息、率先获取经纬度
					double[] location = LocationUtil.getInstance().getLocation();
					// Index 0 is passed as longitude and index 1 as latitude, matching toLogin's
					// parameter order; without a location, both are sent as 0.0.
					if (location != null) {
						toLogin(location[0], location[1]);
					} else {
						toLogin(0.0, 0.0);
					}
					// Shown after the request is queued and hidden again by whichever callback
					// runs.
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.forgot_password:
				toReSetPassword();
				break;
			}
		}
	}

	/**
	 * 登陆
	 */
	private void toLogin(final double longitude, final double latitude) {
		String url = Urls.URL_USER_LOGIN;// 登陆api
		final String mobileNum = mMobile.getText().toString();
		final String password = mPassword.getText().toString();

		RequestParams params = new RequestParams();
		params.put("mobile", mobileNum);
		params.put("password", password);
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					progressBar.setVisibility(View.GONE);
					String responseJson = new String(responseBody, "UTF-8");
					System.out.println("化妆师登录信息：" + responseJson);
					Intent intent = new Intent();
					JSONObject jsonObject = new JSONObject(responseJson);
					String status = jsonObject.getString("status");
					// status is compared case-insensitively; any value other than OK or error
					// skips both branches and reaches only the final commit.
					if (status.equalsIgnoreCase("OK")) {
						// 登陆成功

						// 账号密码设置（记住密码）
						editor.putString("mobile", mMobile.getText().toString());
						editor.putString("password", mPassword.getText()
								.toString());
						editor.putBoolean("loginStatus", true);
						JSONObject profileJsonObject = jsonObject
								.getJSONObject("profile");
						// For stylists, the whole response is also parsed by Gson into
						// LoginResult, and the stylist object is stored as JSON under "stylist".
						if (profileJsonObject.getInt("is_stylist") == 1) {
                            Gson gson = new Gson();
                            LoginResult result = gson.fromJson(responseJson, LoginResult.class);

							Stylist stylist = result.stylist;
                            editor.putString ("stylist", gson.toJson (stylist));
							editor.putBoolean("is_stylist", true);// 是化妆师
							editor.putString("user_id", stylist.id);
							editor.commit();

                            pushNotificationSet (result.profile.id);

							// is_check 2 or 3 sends the stylist to fill in or redo their profile.
							// Any other value counts as approved; for example, is_check 1 opens
							// MainActivity with the Stylist under "stylistLogined".
							if (stylist.is_check == 2
									|| stylist.is_check == 3) {// 资料尚未填写或未通过审核
								intent.setClass(mContext,
										PersonalInfoActivity.class);
							} else {// 通过审核
								intent.setClass(mContext, MainActivity.class);
								// 把化妆师的信息传递到MainActivity
								Bundle bundle = new Bundle();
								bundle.putSerializable("stylistLogined",
										stylist);
								intent.putExtras(bundle);
							}
						} else {// 普通用户
							// Non-stylists go to PersonalInfoActivity with is_stylist false so
							// that screen can tell them apart.
							editor.putBoolean("is_stylist", false);// 不是化妆师
							editor.putString("user_id",
									profileJsonObject.getString("id"));
							intent.setClass(mContext,
									PersonalInfoActivity.class);
							intent.putExtra("is_stylist", false);// 传递识别条件给PersonalInfoActivity
						}
						startActivity(intent);
					} else if (status.equalsIgnoreCase("error")) {
						ToastUtil.setMessage(mContext,
								jsonObject.getString("msg"));
						editor.putBoolean("loginStatus", false);

					}
					// Commits the edits from either branch; the stylist branch has already
					// committed once above.
					editor.commit();

				} catch (Exception e) {
					e.printStackTrace();
					// A parse error shows the exception text as a toast, and edits already put on
					// the editor are not committed here.
					ToastUtil.setMessage(mContext, e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				ToastUtil.setMessage(mContext, "登录失败");
				// Any transport failure marks the user as logged out in preferences.
				editor.putBoolean("loginStatus", false);
				editor.commit();

			}
		});

	}

    private void pushNotificationSet (String userid) {
        PushSet set = new PushSet (getApplicationContext ());
        set.setAlias (userid);

    }

    /**
	 * 忘记密码 Activity跳转
	 */
	private void toReSetPassword() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听后退键，实现点击两次退出程序（点击两次后退键方法）
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 获取这次点击时间

		currentTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Example: presses at 10000 ms and 11500 ms differ by 1500, which is under 2000, so
			// the app exits; if the second press comes at 12500 ms, it only shows the hint and
			// resets the timer.
			if (currentTime - lastClickTime < 2000) {
				EllanoApplication.getInstance().exit();
				return true;
			} else {
				ToastUtil.setMessage(LoginActivity.this, "再按一次退出程序");
				// 把当前点击时间保存
				lastClickTime = currentTime;
			}
		}
		// Non-back keys, repeated back events and the first back press are all reported as
		// unhandled.
		return false;
	}
}
