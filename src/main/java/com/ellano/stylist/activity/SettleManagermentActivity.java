/*
 * Shows a seller's settlement summary. On creation it sends two requests to the same order-list
 * API: one asks the server to sum order_amount for the given statuses and shows the result as
 * total income, and the other fetches the orders themselves into the list. Both responses are
 * recognised by substring checks on the raw body. When a body contains a particular marker string,
 * the handler calls Utils.autoLogin and reissues the same request. Tapping a row opens
 * OrderDetailActivity with that order's id, and the withdraw button opens BalanceWithdrawActivity.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettleManagermentActivity extends BaseActivity {

	private TextView mMore;
	private ImageButton mMenuBtn;
	private TextView mTotalIIncome, mWithdraw;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private SettleOrderListAdapter adapter;
	private Context mContext;
	
	/**
	 * Backs both the adapter and the row-click lookup. It is replaced with a new list when the
	 * orders arrive.
	 */
	private ArrayList<Order> orderList=new ArrayList<Order>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settle_managerment);
		init();
	}

	private void init() {
		mContext=this;
		mMore = (TextView) findViewById(R.id.more);
		mMore.setVisibility(View.GONE);
		mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mWithdraw = (TextView) findViewById(R.id.withdraw);
		mTotalIIncome = (TextView) findViewById(R.id.total_income);
		mProgressBar=(ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
		// The adapter starts on the empty list, and the progress bar stays visible until
		// getOrderList() succeeds.
		adapter=new SettleOrderListAdapter(mContext, orderList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener());
		mMore.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mWithdraw.setOnClickListener(this);
		
		// Both requests start together and may complete in either order. They share nothing but
		// this activity's views.
		getTotalIncome("1000,1200", "sum",
				"order_amount");
		getOrderList("1000,1200");
	}

	@Override
	public void onClick(View v) {
		if(!Utils.isFastClick()){
			switch (v.getId()) {
			case R.id.menu_btn:
				finish();
				break;
			case R.id.withdraw:
				Intent balanceWithdraw=new Intent(mContext,BalanceWithdrawActivity.class);
				startActivity(balanceWithdraw);
				break;
			case R.id.more:
				Intent intent=new Intent(mContext,OrderDetailListActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Sends action and sum parameters to the order-list endpoint so the server returns an
	 * aggregate. On success, response.sum is read as a string and shown after a currency sign.
	 */
	private void getTotalIncome(String status,String action,String sum){
		String url = "http://203.0.113.10/open/api?method="
				+ "mall.order.list";
		RequestParams params=new RequestParams();
		params.put("status", status);
		params.put("action", action);
		params.put("sum", sum);
		params.put("is_seller", true);
		AsyncHttpClientUtils.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statuCode, Header[] header,
					byte[] bytes) {
				try {
					String json = new String(bytes, "UTF-8");
					if (json.contains("\"error_response\":false")) {
						JSONObject jsonObj = new JSONObject(json)
								.getJSONObject("response");
						String sum = jsonObj.getString("sum");
						mTotalIIncome.setText("￥"+sum);
					} else if (json.contains("\\u672a\\u767b\\u5f55")) {
						Utils.autoLogin(SettleManagermentActivity.this);
						getTotalIncome(status, action,sum);
					}
				}catch (Exception e) {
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
	 * Fetches the orders for the given statuses. Gson maps the body into OrderListResult, and its
	 * response field becomes the new list.
	 */
	private void getOrderList(String status){
		String url = "http://203.0.113.10/open/api?method="
				+ "mall.order.list";
		RequestParams params=new RequestParams();
		params.put("status", status);
		params.put("is_seller", true);
		AsyncHttpClientUtils.get(url, params,new AsyncHttpResponseHandler() {	
			@Override
			public void onSuccess(int statuCode, Header[] header,
					byte[] bytes) {
				try {
					String json=new String(bytes, "UTF-8");
					System.out.println("订单明细"+json);
					if(json.contains("\"error_response\":false")){
						Gson gson=new Gson();
						OrderListResult result=gson.fromJson(json, OrderListResult.class);
						// The field and the adapter are given the same new list, so a row position
						// from a click indexes the data that is on screen.
						orderList=result.response;
						// The progress bar is hidden only on a success body. Failures and error
						// bodies leave it showing.
						mProgressBar.setVisibility(View.GONE);
						adapter.setDataChange(orderList);
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(SettleManagermentActivity.this);
						getOrderList(status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statuCode, Header[] header,
					byte[] bytes, Throwable erro) {
				
			}
		});
	}

	class OnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes orderList directly, which matches the adapter because both hold
			// the same list. Null entries are skipped.
			Order order=orderList.get(position);
			if(order!=null){
				Intent intent=new Intent(mContext,OrderDetailActivity.class);
				intent.putExtra("orderId", order.id);
				startActivity(intent);
			}
		}
	}
}
