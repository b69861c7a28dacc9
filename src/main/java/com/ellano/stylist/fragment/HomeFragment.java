/*
 * Home screen of the stylist app. When its view is created it sends three GET requests to the
 * order list endpoint: one for the ten most recent orders, and two that count the orders of this
 * month and of today. The callbacks fill the history list and the two count labels. Tapping a list
 * row opens that order's details, while the count areas and the more link open order management.
 * recentOrders is shared by the list callback and the row click handler, so a click reads
 * whichever list the adapter last received.
 */
package com.ellano.stylist.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.activity.OrderManagermentActivity;
import com.ellano.stylist.adapter.OrdersHistoryAdapter;
import com.ellano.stylist.base.BaseFragment;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.NoScrollListView;
import com.ellano.stylist.widget.calendar.CalendarDateUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 首页
 */
public class HomeFragment extends BaseFragment {

	/**
	 * Tags passed through getOrderAmountByTime so that the shared callback knows which label to
	 * fill.
	 */
	private static final int TAG_MONTH = 0;
	private static final int TAG_TODAY = 1;
	private Context mContext;
	private NoScrollListView mListView;// 历史订单
	private TextView mAmountOfThisMonth;// 本月订单数量
	private TextView mAmountOfToday;// 当日订单数量
	private TextView mMore;// 更多
	private LinearLayout mMonthOrdersLayout;// 进入本月订单
	private LinearLayout mTodayOrdersLayout;// 进入当日订单
	private ProgressBar mProgressBar;

	private ArrayList<Order> recentOrders;// 最近的订单集合

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_home, null);

		init(view);

		return view;
	}

	/**
	 * Binds the views, registers this fragment as their click listener and then starts the network
	 * loads; every lookup uses the given view, so it must run after inflation.
	 */
	private void init(View view) {
		// Captured once here; the callbacks use it later for toasts and intents.
		mContext = getActivity();
		mListView = (NoScrollListView) view.findViewById(R.id.listview);
		mAmountOfThisMonth = (TextView) view
				.findViewById(R.id.current_month_orders_tv);
		mAmountOfToday = (TextView) view.findViewById(R.id.today_orders_tv);
		mMore = (TextView) view.findViewById(R.id.more);
		mMonthOrdersLayout = (LinearLayout) view
				.findViewById(R.id.current_month_orders_layout);
		mTodayOrdersLayout = (LinearLayout) view
				.findViewById(R.id.today_orders_layout);
		 
		mProgressBar=(ProgressBar) view.findViewById(R.id.progressbar);
		
		mMonthOrdersLayout.setOnClickListener(this);
		mTodayOrdersLayout.setOnClickListener(this);
		mMore.setOnClickListener(this);

		// Starts empty and is replaced, not filled, when the list response arrives.
		recentOrders = new ArrayList<Order>();
		// Both loads are asynchronous and return at once, so the order in which their responses
		// arrive is not fixed.
		getRecentOrders();

		getAmount();
		// 点击历史订单中某一条订单 跳转至订单详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				// position indexes recentOrders, the same list handed to the adapter, so rows and
				// orders line up.
				intent.putExtra("orderId", recentOrders.get(position).id);
				intent.putExtra("orderSn", recentOrders.get(position).sn);
				startActivity(intent);
			}
		});
	}

	/**
	 * 统计本月及当日的订单数量
	 */
	private void getAmount() {
		// The month range runs from the first day at the start-of-day time to the last day at the
		// end-of-day time, both taken from CalendarDateUtil.
		String monthStart = CalendarDateUtil.getFirstDayOfMonth() + " "
				+ CalendarDateUtil.getFirstTimeOfDay();
		String monthEnd = CalendarDateUtil.getLastDayOfMonth() + " "
				+ CalendarDateUtil.getLastTimeOfDay();
		getOrderAmountByTime(monthStart, monthEnd, TAG_MONTH);

		// Today's range wraps the date string from CalendarDateUtil; a date D gives the range "D
		// 00:00:00" to "D 23:59:59".
		String today = CalendarDateUtil.dateToString(Calendar.getInstance());
		String dayStart = today + " 00:00:00";
		String dayEnd = today + " 23:59:59";
		getOrderAmountByTime(dayStart, dayEnd, TAG_TODAY);

	}

	@Override
	public void onClick(View v) {
		// Drops clicks that Utils.isFastClick flags, so a quick repeat tap does not start the
		// activity twice.
		if (Utils.isFastClick())
			return;
		switch (v.getId()) {
		// All three entries lead to the same order management screen, and no extras are passed.
		case R.id.more:
		case R.id.current_month_orders_layout:
		case R.id.today_orders_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, OrderManagermentActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void getRecentOrders() {
		String url = Urls.URL_GET_ORDER_LIST;
		RequestParams params = new RequestParams();
		// Asks for this stylist's orders as seller, ten per page, sorted in descending order.
		params.put("is_seller", 1);
		params.put("page_size", 10);
		params.put("sort_by", "desc");
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 before any of the text checks.
					String json = new String(responseBody, "UTF-8");
					System.out.println("stylist_orders" + json);
					// Success is found by a raw substring match, so the reply must contain
					// "error_response":false exactly, with no space after the colon.
					if (json.contains("\"error_response\":false")) {
						Gson gson = new Gson();
						OrderListResult orderListResult = gson.fromJson(json,
								OrderListResult.class);
						// Replaces the list reference, so the click handler then reads the new
						// orders.
						recentOrders = orderListResult.response;
						mListView.setAdapter(new OrdersHistoryAdapter(mContext,
								recentOrders));
						mProgressBar.setVisibility(View.GONE);
					} else if (json.contains("\\u672a\\u767b\\u5f55")) {
						Utils.autoLogin(getActivity());
						// 重新请求
						getRecentOrders();

					}
				} catch (Exception e) {
					// A decode or parse failure hides the progress bar and shows the same toast as
					// a network failure.
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	private void getOrderAmountByTime(final String start_time,
			final String end_time, final int tag) {
		String url = Urls.URL_GET_ORDER_LIST;
		RequestParams params = new RequestParams();
		params.put("is_seller", 1);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		// With action=row, the reply is read as a count, and response.rows holds the number.
		params.put("action", "row");
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

			// A network failure leaves the count label with its previous text.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					if (json.contains("\"error_response\":false")) {
						JSONObject jsonObject = new JSONObject(json);
						// For example, {"error_response":false,"response":{"rows":7}} sets the
						// chosen label to "7". A missing rows key makes getInt throw
						// JSONException, which is caught below.
						int amount = jsonObject.getJSONObject("response").getInt("rows");
						// tag decides which of the two labels gets the number.
						if (tag == TAG_MONTH) {
							mAmountOfThisMonth.setText(amount+"");
						} else if (tag == TAG_TODAY) {
							mAmountOfToday.setText(amount+"");
						}
					} else if (json.contains("\\u672a\\u767b\\u5f55")) {
						// On the marker string, logs in again and repeats the request with the
						// same range and tag.
						Utils.autoLogin(getActivity());
						getOrderAmountByTime(start_time, end_time, tag);
					}
				} catch (Exception e) {
					// Parse failures are only printed, and the label keeps its previous text.
					e.printStackTrace();
				}

			}
		});

	}

}
