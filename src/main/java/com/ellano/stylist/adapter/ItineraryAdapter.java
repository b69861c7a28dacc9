/*
 * Shows one day as 24 hourly rows. Each row is a horizontal scroll view whose screen-wide content
 * slides left to reveal a button that switches that hour between reservable and rest. Row state
 * comes from two sources. The first is itineraryStatus, one int per hour, where 2 means rest and 1
 * means reservable. The second is orderList: a row whose hour matches an order's send_time shows
 * the customer, the address and an order-detail button instead, and the hours around that order
 * are marked rest and redrawn. Pressing the button sends the new state to the server through
 * setTime, which updates the array and redraws on success. ScrollViewScrollImpl remembers the row
 * slid open in mScrollView and closes it on the next press.
 */
package com.ellano.stylist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.bean.ItineraryTime;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.calendar.CalendarDateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 日程Adapter(订单Adapter)
 * 
 */
public class ItineraryAdapter extends BaseAdapter {

	public class ViewHolder {

		private int position;

		public TextView mTime;
		public TextView mUserName;
		public TextView mServiceAddress;
		public TextView mItineraryStatus;
		public CheckBox mCheckBox;
		public RelativeLayout mItemLayout;
		public HorizontalScrollView scrollView;
		public Button setButton;
		public Button orderDetailBtn;
	}

	/**
	 * Row currently slid open to show its button, or null. The next ACTION_DOWN on any row slides
	 * it back and clears this field.
	 */
	public HorizontalScrollView mScrollView;
	public boolean mLockOnTouch = false;
	private boolean showCheckBox = false;
	private boolean isCheckAll = false;
	/**
	 * One entry per hour, indexed 0 to 23. setStatus and setTime write the array they were handed
	 * in place, so the caller's array sees the changes.
	 */
	private int[] itineraryStatus;// 日程状态

	private List<Integer> checkedList = new ArrayList<Integer>();
	private List<Integer> checkedHourList = new ArrayList<Integer>();

	/**
	 * Set to false when a setTime response cannot be parsed or does not report success.
	 */
	private boolean isSuccess = true;

	private ArrayList<Order> orderList;// 订单列表
	/**
	 * Order last examined by showOrderInfo. It is shared across rows, so it only holds the current
	 * row's order during that loop.
	 */
	private Order order;

	private int mScreenWidth;
	/**
	 * The width is the whole screen, so each row's content fills the view and the button beyond it
	 * stays hidden until the row is scrolled.
	 */
	private LinearLayout.LayoutParams mParams;
	private SlideButtonOnclickImpl mSlideOnclickImpl;
	private ScrollViewScrollImpl mScrollImpl;
	private Context mContext;
	private String[] hoursArray;
	private FragmentActivity mActivity;
	private Calendar selectDate;

	@SuppressWarnings("deprecation")
	public ItineraryAdapter(Context context, int[] status,
			Calendar selectDate, ArrayList<Order> orderList,
			FragmentActivity activity) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mParams = new LinearLayout.LayoutParams(mScreenWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mSlideOnclickImpl = new SlideButtonOnclickImpl();
		mScrollImpl = new ScrollViewScrollImpl();

		mContext = context;
		hoursArray = CalendarDateUtil.get24HourOfOneDay();
		itineraryStatus = status;
		mActivity = activity;
		this.selectDate = selectDate;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		// Always one row per hour of the day, so hoursArray and itineraryStatus must each hold at
		// least 24 entries.
		return 24;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.list_item_itinerary, null);
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 赋值
		holder.mItineraryStatus.setVisibility(View.VISIBLE);
		// A recycled row may carry an order's layout, a slid offset or the order row's touch
		// listener. Each of these is reset before the row is filled again.
		holder.mUserName.setVisibility(View.INVISIBLE);
		holder.mServiceAddress.setVisibility(View.INVISIBLE);
		holder.position = position;
		holder.setButton.setTag(holder);
		holder.mCheckBox.setTag(position);
		holder.scrollView.scrollTo(0, 0);
		holder.mTime.setText(hoursArray[position]);
		holder.orderDetailBtn.setVisibility(View.GONE);
		holder.setButton.setVisibility(View.VISIBLE);
		holder.scrollView.setOnTouchListener(mScrollImpl);

		// 显示订单信息
		if (orderList.size() != 0) {
			// The check box is hidden only while some order exists. showOrderInfo then overrides
			// the reset above for a row whose hour matches an order.
			holder.mCheckBox.setVisibility(View.GONE);
			showOrderInfo(convertView, holder);
		}

		// 根据日程状态设置状态文字和按钮文字
		if (itineraryStatus[position] == 2) {// 忙碌
			// Status 2 reads as rest and the button offers to reopen the hour. Any other value
			// reads as reservable and the button offers rest. Rows showing an order keep this text
			// invisible.
			holder.mItineraryStatus.setText(R.string.rest_no_orders);
			holder.setButton.setText(R.string.can_reserve);
		} else {
			holder.mItineraryStatus.setText(R.string.can_reserve);
			holder.setButton.setText(R.string.rest_no_orders);
		}
		return convertView;
	}

	private void initView(View convertView, ViewHolder holder) {
		holder.mItemLayout = (RelativeLayout) convertView
				.findViewById(R.id.item_layout);
		holder.mTime = (TextView) convertView.findViewById(R.id.time_tv);
		holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
		holder.mServiceAddress = (TextView) convertView
				.findViewById(R.id.service_address);
		holder.mItineraryStatus = (TextView) convertView
				.findViewById(R.id.itinerary_status);

		holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		holder.mCheckBox.setOnCheckedChangeListener(new CheckBoxListener());
		// The inflated root is itself the horizontal scroll view. The item layout inside it is
		// given the screen width through mParams.
		holder.scrollView = (HorizontalScrollView) convertView;
		holder.scrollView.setOnTouchListener(mScrollImpl);

		holder.mItemLayout.setLayoutParams(mParams);
		holder.setButton = (Button) convertView
				.findViewById(R.id.set_itinerary_btn);
		holder.setButton.setOnClickListener(mSlideOnclickImpl);

		holder.orderDetailBtn = (Button) convertView
				.findViewById(R.id.order_detail_btn);
		holder.orderDetailBtn.setOnClickListener(new OrderBtnOnclickImpl());
	}

	/**
	 * 显示订单信息
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void showOrderInfo(View convertView, final ViewHolder holder) {// 将小时的时间与订单的时间比较，一致则将订单显示在其上面
		// hourList[i] equals i, so the check below compares the row's position directly with the
		// order's hour.
		int[] hourList = new int[24];
		for (int i = 0; i < 24; i++) {
			hourList[i] = i;
		}
		for (int i = 0; i < orderList.size(); i++) {
			order = orderList.get(i);
			// Only the hour of send_time chooses the row; the minutes appear in the time label.
			// For example, an order at 14:30 lands on row 14 and shows its hour and minute there.
			String send_time = order.contact.send_time;
			Calendar calendar = CalendarDateUtil
					.getDateFromString(send_time);

			int order_hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hourList[holder.position] == order_hour) {
				holder.mItineraryStatus.setVisibility(View.INVISIBLE);
				holder.mUserName.setVisibility(View.VISIBLE);
				holder.mServiceAddress.setVisibility(View.VISIBLE);

				holder.mUserName.setText(order.contact.consignee);
				holder.mServiceAddress.setText(order.contact.address);
				holder.mTime.setText(CalendarDateUtil.getHour(calendar)
						+ ":" + CalendarDateUtil.getMinute(calendar));
				holder.orderDetailBtn.setVisibility(View.VISIBLE);
				holder.orderDetailBtn.setTag(order.id);

				/** 设置竖向listview不滚动 **/
				holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							return true;
						return false;
					}
				});

				// 将订单前后的时段设为忙碌
				setStatus(order_hour, holder);
				// The first matching order wins. Later orders in the list at the same hour are not
				// shown.
				break;
			} else {
				// Each non-matching order resets the row, so a row with no match ends up showing
				// its status text.
				holder.mItineraryStatus.setVisibility(View.VISIBLE);
				holder.mUserName.setVisibility(View.INVISIBLE);
				holder.mServiceAddress.setVisibility(View.INVISIBLE);
				holder.setButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks the hour before the order and the two hours after it as rest (2), wrapping past
	 * midnight. Hour 0 marks 23, 1 and 2; hour 22 marks 21, 23 and 0; hour 23 marks 22, 0 and 1.
	 * The order's own hour keeps its value, and its slide button is hidden.
	 */
	private void setStatus(int order_hour, ViewHolder holder) {
		holder.setButton.setVisibility(View.GONE);
		int[] oldStatus = itineraryStatus.clone();
		if (order_hour == 0) {
			itineraryStatus[23] = 2;
		} else {
			itineraryStatus[order_hour - 1] = 2;
		}
		if (order_hour == 21) {
			itineraryStatus[22] = 2;
			itineraryStatus[23] = 2;
		} else if (order_hour == 22) {
			itineraryStatus[23] = 2;
			itineraryStatus[0] = 2;
		} else if (order_hour == 23) {
			itineraryStatus[0] = 2;
			itineraryStatus[1] = 2;
		} else {
			itineraryStatus[order_hour + 1] = 2;
			itineraryStatus[order_hour + 2] = 2;
		}
		// A changed status redraws every row once this layout is done (the list ignores a notify
		// made while it lays out), and each redraw runs showOrderInfo again.
		if (!Arrays.equals(oldStatus, itineraryStatus)) {
			// Comparing with the copy stops the cycle. On the redraw the same hours are already 2,
			// so nothing changes and no further notify is posted.
			holder.scrollView.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

	}

	public void sendBroadcast() {
	}

	public void notifyDataSetChanged(Calendar selectDate, int[] status) {
		this.selectDate = selectDate;
		this.itineraryStatus = status;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(ArrayList<Order> orderList) {
		this.orderList = orderList;
		super.notifyDataSetChanged();
	}

	public void showCheckBox(boolean show) {
		showCheckBox = show;
		super.notifyDataSetChanged();
	}

	/**
	 * 滚动动画
	 * 
	 * @param view
	 * @param direction
	 */
	public void scrollView(final HorizontalScrollView view,
			final int direction) {
		// Posting lets the page scroll run after the view finishes its current touch or layout
		// pass.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.pageScroll(direction);
			}
		});
	}

	private class SlideButtonOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the row's holder, set on each bind in getView, so position is the hour
			// this row shows now.
			ViewHolder holder = (ViewHolder) v.getTag();

			String selectedDateStr = CalendarDateUtil.dateToString(selectDate);
			// Builds a one-hour window on the selected date. For example, position 9 gives
			// 09:00:00 to 09:59:59.
			String hourStr = holder.position < 10 ? "0" + holder.position
					: holder.position + "";
			String start_time = selectedDateStr + " " + hourStr + ":00:00";
			String end_time = selectedDateStr + " " + hourStr + ":59:59";

			System.out.println("忙碌时间：：" + start_time + "--------------------"
					+ end_time);

			int status = itineraryStatus[holder.position];
			// The button flips the hour: status 1 asks for rest (type 2) and status 2 asks for
			// reservable (type 1). Any other status sends nothing.
			if (status == 1) {
				setTime(start_time, end_time, 2, holder, holder.position);
			} else if (status == 2) {
				setTime(start_time, end_time, 1, holder, holder.position);
			}

		}
	}

	/**
	 * 设置忙碌时间
	 * 
	 * @param start_time
	 * @param end_time
	 * @param type
	 *            1:可预约 2：休息
	 */
	private boolean setTime(final String start_time, final String end_time,
			final int type, final ViewHolder holder, final int position) {
		String url = Urls.URL_SET_TIME;

		// The body is a map holding a one-element time list and the type, serialized to JSON by
		// Gson. Each request carries a single window.
		Map<String, Object> params = new HashMap<String, Object>();

		ItineraryTime time = new ItineraryTime();
		time.setStart_time(start_time);
		time.setEnd_time(end_time);
		ArrayList<ItineraryTime> timeArray = new ArrayList<ItineraryTime>();
		timeArray.add(time);
		params.put("time", timeArray);
		params.put("type", type);
		String paramsJson = new Gson().toJson(params);

		HttpEntity entity = null;
		try {
			entity = new StringEntity(paramsJson, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statuCode, Header[] header,
					byte[] bytes, Throwable erro) {
			}

			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					String json = new String(bytes, "UTF-8");
					// A response updates the row and the status array only when the body contains
					// "error_response":false and response.status equals success, ignoring case.
					if (json.contains("\"error_response\":false")) {
						JSONObject rootObject = new JSONObject(json);
						JSONObject responseObj = rootObject
								.getJSONObject("response");
						String status = responseObj.getString("status");
						if (status.equalsIgnoreCase("success")) {
							if (type == 2){
								holder.mItineraryStatus
										.setText(R.string.rest_no_orders);
								holder.setButton.setText(R.string.can_reserve);
								// position is the hour requested. By now the holder may be bound
								// to another hour; the redraw below shows each row's own status.
								itineraryStatus[position] = 2;
							}else{
								holder.mItineraryStatus
										.setText(R.string.can_reserve);
								holder.setButton
										.setText(R.string.rest_no_orders);
								itineraryStatus[position] = 1;
							}
							notifyDataSetChanged();
							Toast.makeText(mContext, "设置成功！", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (json.contains("\\u672a\\u767b\\u5f55")) {// 自动登录
						// After autoLogin the same request is sent again. When autoLogin cannot log in
						// it throws, and the catch below ends the retries.
						Utils.autoLogin(mActivity);
						setTime(start_time, end_time, type, holder, position);
					} else {
						isSuccess = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
				}
			}
		};

		AsyncHttpClientUtils.post(mContext, url, null, entity,
				"application/json", mAsyncHttpResponseHandler);
		return isSuccess;// 请求为异步，此处返回的是之前的结果
	}

	/**
	 * CheckBox监听器
	 * 
	 */
	private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	}

	public void checkAll(boolean isSelect) {
		this.isCheckAll = isSelect;
		super.notifyDataSetChanged();
	}

	private class OrderBtnOnclickImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(mContext, OrderDetailActivity.class);
			// The tag is the order id that showOrderInfo stored on the button of a matching row.
			intent.putExtra("orderId", (String) v.getTag());
			mActivity.startActivity(intent);
		}
	}

	/**
	 * ScrollView滚动监听器
	 * 
	 */
	private class ScrollViewScrollImpl implements View.OnTouchListener {

		/**
		 * X of the last ACTION_DOWN, compared on release to detect a left swipe.
		 */
		private float startX = 0;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					final HorizontalScrollView scrollView = (HorizontalScrollView) v;
					// A release more than 50 px left of the press slides the row open, otherwise
					// the row slides closed. For example, with a press at 300, a release at 240
					// opens the row (300 > 290) and a release at 260 closes it (300 > 310 is
					// false).
					if (this.startX > event.getX() + 50) {
						this.startX = 0;
						scrollView
								.post(new Runnable() {

									@Override
									public void run() {
										scrollView
												.pageScroll(View.FOCUS_RIGHT);
									}
								});
						// The opened row is remembered so that the next press anywhere closes it
						// first.
						mScrollView = scrollView;
					} else {
						scrollView
								.post(new Runnable() {

									@Override
									public void run() {
										scrollView.pageScroll(View.FOCUS_LEFT);
									}
								});
					}
					break;
				case MotionEvent.ACTION_DOWN:
					this.startX = event.getX();
					// While a row is open, a press only closes that row and is consumed, so it
					// does not start a scroll on the touched row.
					if (mScrollView != null) {
						scrollView(mScrollView, View.FOCUS_LEFT);
						mScrollView = null;
						mLockOnTouch = true;
						return true;
					}
					break;
			}
			// Returning false lets the scroll view handle the event itself, so dragging still
			// scrolls the row.
			return false;
		}
	}
}
