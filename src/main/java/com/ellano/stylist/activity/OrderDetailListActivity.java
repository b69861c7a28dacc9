/*
 * Shows a seller's orders and income for one month of the current year, chosen from a spinner that
 * lists months from the current one back to January. init builds the spinner and the list, then
 * loads the current month's orders at once. Choosing a month requests both the income total and
 * the order list again. Both requests go to the same order-list endpoint with a date range from
 * CalendarDateUtil, and responses are classified by substring. A response carrying the login
 * marker triggers Utils.autoLogin and then repeats the same request.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.SettleOrderListAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.calendar.CalendarDateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailListActivity extends BaseActivity{
	private Context mContext;
	private TextView mBackBtn,mYear,mIncomeOfMonth;
	private Spinner mMonth;
	private ProgressBar mProgressBar;
	private ListView mListView;
	/**
	 * Spinner labels, zero-padded to two digits; a spinner position indexes both this list and
	 * monthList.
	 */
	private List<String> monthStrList = new ArrayList<String>();
	/**
	 * Month numbers in the same descending order as monthStrList.
	 */
	private List<Integer> monthList = new ArrayList<Integer>();
	private ArrayAdapter<String> spinnerAdapter;
	private SettleOrderListAdapter mOrderListAdapter;
	/**
	 * Starts empty so the adapter can be built before any response arrives; it is replaced by the
	 * parsed list on success.
	 */
	private ArrayList<Order> orderList = new ArrayList<Order>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_list);
		init();
	}

	private void init() {
		mContext = this;
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mYear = (TextView) findViewById(R.id.time_year);
		mMonth = (Spinner) findViewById(R.id.monrh_spinner);
		mIncomeOfMonth = (TextView) findViewById(R.id.income_value);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView)findViewById(R.id.listview);
		
		mBackBtn.setOnClickListener(this);
		
		mYear.setText(""+CalendarDateUtil.getYear());
		//初始化spinner选择月份
		int currentMonth = CalendarDateUtil.getMonth()+1;
		// Counts down, so in April the spinner reads 04, 03, 02, 01 and position 0 is the current
		// month.
		for(int i = currentMonth;i>0;i--){
			if(i<10){
				monthStrList.add("0"+i);
			}else{
				monthStrList.add(""+i);
			}
			monthList.add(i);
		}
		spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item_month, R.id.spinner_item_tv, monthStrList);
		mMonth.setAdapter(spinnerAdapter);
		//初始化listview
		mOrderListAdapter = new SettleOrderListAdapter(mContext, orderList);
		mListView.setAdapter(mOrderListAdapter);
		String startTime = CalendarDateUtil.getFirstDayOfMonth(currentMonth-1);
		String endTime = CalendarDateUtil.getLastDayOfMonth(currentMonth-1);
		// Only the order list is requested here; the income total is fetched from the selection
		// listener.
		getOrderList("1000,1200",startTime, endTime);
		//选择月份后重新获取该月的收入和订单明细
		mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes monthList: in April, position 2 gives month 2, and passing 1
				// selects February's first and last day.
				String startTime = CalendarDateUtil.getFirstDayOfMonth(monthList.get(position)-1);
				String endTime = CalendarDateUtil.getLastDayOfMonth(monthList.get(position)-1);
				// The total and the order list are two independent requests, so their callbacks
				// may arrive in either order.
				getTotalIncome("1000,1200", "sum", "order_amount", startTime, endTime);
				getOrderList("1000,1200",startTime, endTime);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	/**
	 * 获取所选择月份的收入
	 * @param status
	 * @param action
	 * @param sum
	 * @param start_time
	 * @param end_time
	 */
	private void getTotalIncome(final String status,final String action,final String sum,final String start_time,final String end_time){
		String url = "http://203.0.113.1/open/api?method=mall.order.list";
		RequestParams params = new RequestParams();
		params.put("status", status);
	    params.put("action", action);
	    params.put("sum", sum);
	    params.put("start_time", start_time);
	    params.put("end_time", end_time);
	    params.put("is_seller",true);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statuCode, Header[] header,byte[] bytes, Throwable erro) {
			}
			@Override
			public void onSuccess(int statuCode, Header[] header,byte[] bytes) {
				try {
					String json = new String(bytes,"UTF-8");
					// Success is decided by matching this exact text in the raw body before any
					// parsing, so a change in how error_response is serialized changes the branch
					// taken.
					if(json.contains("\"error_response\":false")){
						JSONObject jsonObj = new JSONObject(json);
						// The total is read as a string and shown unchanged after a currency sign.
						String sum = jsonObj.getJSONObject("response").getString("sum");
						mIncomeOfMonth.setText("￥"+sum);
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(OrderDetailListActivity.this);
						getTotalIncome(status,action,sum,start_time,end_time);
					}else{
						// Any other response shows the server's error message as a toast.
						ToastUtil.setMessage(mContext,JsonParseUtil.getErrorMessage(json));							
					}	
				} catch (Exception e) {
					// Decoding and JSON errors are only printed, so the income text keeps its
					// previous value.
					e.printStackTrace();
				}
			}});
	}
    /**
     * 获取所选月份的订单明细列表
     */
	private void getOrderList(final String status,final String start_time,final String end_time){
		String url = "http://203.0.113.1/open/api?method=mall.order.list";
		RequestParams params = new RequestParams();
		params.put("status", status);
	    params.put("start_time", start_time);
	    params.put("end_time", end_time);
	    params.put("is_seller",true);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statuCode, Header[] header,byte[] bytes, Throwable erro) {
			}
			@Override
			public void onSuccess(int statuCode, Header[] header,byte[] bytes) {
				try {
					String json = new String(bytes,"UTF-8");					
					System.out.println("订单明细"+json);
					if(json.contains("\"error_response\":false")){
						Gson gson = new Gson();
						OrderListResult orderListresult = gson.fromJson(json, OrderListResult.class);
						// The field is replaced by the parsed list and passed to the adapter; the
						// progress bar is hidden only on this path.
						orderList = orderListresult.response;
						mProgressBar.setVisibility(View.GONE);
						mOrderListAdapter.setDataChange(orderList);
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(OrderDetailListActivity.this);
						getOrderList(status,start_time,end_time);
					}else {
						String msg = JsonParseUtil.getErrorMessage(json);
						ToastUtil.setMessage(mContext, msg);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
}
