/*
 * Static helpers shared by the app's screens. They cover a click debouncer, readers of the login
 * data kept in the "stylistInfo" preferences, a blocking re-login that reuses the stored mobile
 * and password, labels for order status, technician type and star level, and a helper that adds
 * carousel dots. getStylist, getUserId and autoLogin all read that one preference file, so they
 * depend on the keys written at login. autoLogin holds its calling thread for up to 30 seconds
 * while the login request runs, and reports every failure as a JSONException.
 */
package com.ellano.stylist.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.LoginActivity;
import com.ellano.stylist.bean.Stylist;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Utils {

	/**
	 * Shared by every caller, so a click on one button within 500 ms of an accepted click on
	 * another button is also rejected.
	 */
	private static long lastClickTime = 0;

	/**
	 * 是否为重复点击：距上一次有效点击不足500毫秒（第一次点击不算）
	 */
	public static boolean isFastClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// A rejected click leaves lastClickTime alone, so the window counts from the last accepted
		// click: clicks at 0, 300 and 600 ms give accepted, rejected (300 < 500), accepted (600 ≥
		// 500).
		if (lastClickTime > 0 && interval > 0 && interval < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 登录时保存的化妆师信息，没有则返回null
	 */
	public static Stylist getStylist(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		String json = preferences.getString("stylist", "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, Stylist.class);
	}

	/**
	 * 登录时保存的用户id（化妆师为化妆师id）
	 */
	public static String getUserId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		return preferences.getString("user_id", "");
	}

	/**
	 * 会话失效（未登录）时，用保存的手机号和密码重新登录。
	 * 登录完成后才返回，此时新的会话已保存，调用者随后重发的请求即可成功。
	 * 没有保存的密码或密码被拒绝时跳转到登录界面；不能登录时抛出异常，调用者的catch跳过重发请求。
	 */
	public static void autoLogin(Activity activity) throws JSONException {
		// A JSONException is used for every failure so that a caller's existing catch for parsing
		// errors also skips the resend.
		if (activity == null) {
			throw new JSONException("未登录");
		}
		SharedPreferences preferences = activity.getSharedPreferences("stylistInfo", Context.MODE_PRIVATE);
		String mobile = preferences.getString("mobile", "");
		String password = preferences.getString("password", "");
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			throw new JSONException("未登录");
		}

		double[] location = LocationUtil.getInstance().getLocation();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("longitude", location != null ? location[0] : 0.0);
		params.put("latitude", location != null ? location[1] : 0.0);

		// A one-slot array lets the anonymous handler pass the body back to this frame; it stays
		// null on request failure, on a decoding error or when the wait times out.
		final String[] result = new String[1];
		final CountDownLatch latch = new CountDownLatch(1);
		// 回调在请求线程中执行，当前线程等待登录结果
		AsyncHttpClientUtils.post(Urls.URL_USER_LOGIN, params, new AsyncHttpResponseHandler(true) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					result[0] = new String(responseBody, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Counted down even after a decoding error, so the waiting thread is released in
				// every outcome.
				latch.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				latch.countDown();
			}
		});
		try {
			// The boolean returned by await is ignored; a timeout or an interrupt shows up only as
			// result[0] still being null.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (result[0] == null) {
			throw new JSONException("自动登录失败");
		}
		// optString gives an empty string when status is missing, which counts as a refusal; a
		// body that is not JSON makes the JSONObject constructor throw a JSONException.
		String status = new JSONObject(result[0]).optString("status");
		if (!status.equalsIgnoreCase("ok")) {
			// Only a server refusal clears loginStatus and opens LoginActivity; a network failure
			// or timeout throws above and leaves the stored login untouched.
			preferences.edit().putBoolean("loginStatus", false).commit();
			activity.startActivity(new Intent(activity, LoginActivity.class));
			throw new JSONException("未登录");
		}
	}

	/**
	 * 订单状态码对应的文字（见Constant）
	 */
	public static String orderStatus(String status) {
		// The constant is the receiver of equals, so a null status falls through every branch to
		// the empty string.
		if (Constant.PENDING_PAY.equals(status)) {
			return "未付款";
		} else if (Constant.PAY_COMPLETED.equals(status)) {
			return "已付款";
		} else if (Constant.PENDING_CHECK.equals(status)) {
			return "待审核";
		} else if (Constant.APPOINT_SERVICE.equals(status)) {
			return "预约服务";
		} else if (Constant.APPOINT_COMPLETED.equals(status)) {
			return "预约完成";
		} else if (Constant.GOTO_SERVICE.equals(status)) {
			return "前往服务";
		} else if (Constant.SERVICING.equals(status)) {
			return "服务中";
		} else if (Constant.SERVICE_COMPLETED.equals(status)) {
			return "服务完成";
		} else if (Constant.ACCOUNT_COMPLETED.equals(status)) {
			return "账号已完善";
		} else if (Constant.REFUND.equals(status)) {
			return "退款";
		} else if (Constant.CANCEL_ORDER.equals(status)) {
			return "订单取消";
		}
		return "";
	}

	/**
	 * 技师类型：1化妆师，2美甲师，64睫毛师，多种类型为各值之和
	 */
	public static String getStylistType(Integer type) {
		if (type == null) {
			return "";
		}
		StringBuilder typeName = new StringBuilder();
		// Each bit is tested on its own and the names are joined with a full-width comma: 3 gives
		// the first two names, 67 (64+2+1) gives all three, and other bits are ignored.
		if ((type & 1) != 0) {
			typeName.append("化妆师");
		}
		if ((type & 2) != 0) {
			if (typeName.length() > 0) {
				typeName.append("，");
			}
			typeName.append("美甲师");
		}
		if ((type & 64) != 0) {
			if (typeName.length() > 0) {
				typeName.append("，");
			}
			typeName.append("睫毛师");
		}
		return typeName.toString();
	}

	/**
	 * 星级
	 */
	public static String getStylistLevel(Integer level) {
		switch (level) {
		case 1:
			return "一星";
		case 2:
			return "二星";
		case 3:
			return "三星";
		case 4:
			return "四星";
		case 5:
			return "五星";
		default:
			return "暂无星级";
		}
	}

	/**
	 * 在轮播圆点容器中添加一个圆点，选中状态显示为当前页
	 */
	public static ImageView addDot(LinearLayout layout, Context context) {
		ImageView dot = new ImageView(context);
		// The dot is an 8 dp square with half of that as left and right margins, so neighbouring
		// dots sit one dot width apart.
		int size = DensityUtil.dip2px(context, 8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(size / 2, 0, size / 2, 0);
		dot.setLayoutParams(params);
		dot.setImageResource(R.drawable.selector_dot);
		layout.addView(dot);
		return dot;
	}
}
