/*
 * Lists the seller's orders with local paging: one request fetches up to 70 orders into
 * totalOrders, and loadOrders feeds them to the LoadListView ten at a time. The list's load
 * callback appends the next ten after a two-second delay. Tapping a row opens OrderDetailActivity
 * with that order's id and sn. A broadcast receiver registered in onCreate and released in
 * onDestroy fetches the whole list again when an order-status change arrives with isChanged true.
 */
package com.ellano.stylist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.OrderListAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.LoadListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrderManagermentActivity extends BaseActivity implements LoadListView.ILoadListener{
	private Context mContext;
	private TextView mNoOrder_msg;
	private ImageButton mMenuBtn;
	private ProgressBar mProgressBar;
	private LoadListView mListView;
	/**
	 * totalOrders holds everything fetched; loadOrders is the shown prefix and is the list the
	 * adapter was built with.
	 */
	private	ArrayList<Order> totalOrders,loadOrders;
	private OrderListAdapter orderListAdapter;
	private BroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_managerment);
	    initView();
	    getOrderList();
	    registerBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same instance registered in onCreate.
		unregisterReceiver(receiver);
	}


	/**
	 * 初始化布局控件
	 */
	private void initView() {
		mContext = this;
		mNoOrder_msg = (TextView)findViewById(R.id.no_orders_message);
		mMenuBtn = (ImageButton)findViewById(R.id.menu_btn);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
		
		totalOrders = new ArrayList<Order>();
		loadOrders = new ArrayList<Order>();
		// Must run before the item listener is attached, because the first call to showListView is
		// what assigns mListView.
		showListView(loadOrders);
		mMenuBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
				// Positions at or beyond loadOrders.size() are ignored.
				if(loadOrders.size()>position){
					Order order = loadOrders.get(position);
					Intent intent = new Intent(mContext,OrderDetailActivity.class);
					intent.putExtra("orderId", order.id);
					intent.putExtra("orderSn", order.sn);
					mContext.startActivity(intent);
				}
			}
		});
	}
	/**
	 * 注册广播，订单状态改变时重新获取订单列表
	 */
	private void registerBroadcastReceiver(){
		 IntentFilter filter = new  IntentFilter();
		 filter.addAction("com.ellano.stylist.CHANGE_ORDER_STATUS");
		 receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("com.ellano.stylist.CHANGE_ORDER_STATUS")){
					// A missing extra counts as false, so only broadcasts that set isChanged true
					// cause a refetch.
					boolean isChanged = intent.getBooleanExtra("isChanged", false);
					if(isChanged){
						getOrderList();
					}
				}				
			}};
		 registerReceiver(receiver, filter);
	}
	private void showListView(ArrayList<Order> orderList) {
		// The first call binds the view, sets this activity as its load listener and creates the
		// adapter; later calls only push new data.
		if(orderListAdapter==null){
			mListView = (LoadListView)findViewById(R.id.listview);
			mListView.setInterface(this);
			orderListAdapter = new OrderListAdapter(OrderManagermentActivity.this, orderList);
			mListView.setAdapter(orderListAdapter);	
		}else{
			orderListAdapter.setDataChange(orderList);
		}			
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			finish();
			break;
		}			
	}
	private void LoadData(){
		// Appends up to ten orders starting where loadOrders ends: with 23 fetched, successive
		// calls show 10, 20, then 23 rows, and further calls add nothing.
		int pos = loadOrders.size();
		for(int i=pos;i<pos+10;i++){
			if(i<totalOrders.size()){
				loadOrders.add(totalOrders.get(i));
			}
		}
		orderListAdapter.setDataChange(loadOrders);
	}
	@Override
	public void onLoad() {		
		// The Handler is created on the calling thread, so LoadData and loadComplete run there two
		// seconds later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {  
            @Override  
            public void run() {
            	LoadData();
                mListView.loadComplete();  
            }  
        }, 2000);  
		
	}
	
	private void getOrderList(){
		String url = "http://203.0.113.1/open/api?method=mall.order.list";
		RequestParams params = new RequestParams();
		params.put("is_seller", 1);
		// At most 70 orders are fetched in one request; paging beyond that happens only in memory.
		params.put("page_size", 70);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statuCode, Header[] header,byte[] bytes, Throwable e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(int statuCode, Header[] header,byte[] bytes) {
				try {
					String json = new String(bytes,"UTF-8");
					System.out.println("stylist_orders"+json);
					if(json.contains("\"error_response\":false")){
						Gson gson = new Gson();
						OrderListResult orderListresult = gson.fromJson(json, OrderListResult.class);
						totalOrders = orderListresult.response;
						// An empty result shows the no-orders message; otherwise the message is
						// hidden.
						if(totalOrders.size()==0){
							mNoOrder_msg.setVisibility(View.VISIBLE);
						}else{
							mNoOrder_msg.setVisibility(View.GONE);
						}
						// 重新加载时从头开始显示新的订单数据
						loadOrders.clear();
						LoadData();
						mProgressBar.setVisibility(View.GONE);					
					}else if(json.contains("\\u672a\\u767b\\u5f55")){
						Utils.autoLogin(OrderManagermentActivity.this);
						getOrderList();
					}
				} catch (Exception e) {
					// Decoding or parsing errors get the same toast as a network failure.
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG).show();
				}
			}});
	}

}
