/*
 * Order list screen that requests seller orders in ten status codes, shows them through
 * OrderListAdapter and opens OrderDetailActivity for a tapped order. initView wires the views and
 * listeners first; getOrderList then replaces the orders field and sets a fresh adapter on each
 * successful reply. The click handler reads orders by position, which matches the rows because the
 * adapter is built from that same list.
 */
package com.ellano.stylist.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.OrderDetailActivity;
import com.ellano.stylist.adapter.OrderListAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrderManagermentActivity_Test extends BaseActivity {

	private ImageButton mMenuBtn;
	private ProgressBar mProgressBar;
	private ListView mListView;
	private ArrayList<Order> orders;
	private TextView mNoOrder_msg;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_managerment);

		initView();

		// All ten status codes travel as one comma-separated value in the single "status"
		// parameter.
		final String status = "1,200,201,202,300,301,1000,1200,10000,12000";
		getOrderList(status);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mContext = this;
		mNoOrder_msg = (TextView) findViewById(R.id.no_orders_message);
		mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		mListView = (ListView) findViewById(R.id.listview);

		// Passing this compiles only because BaseActivity is a View.OnClickListener; the onClick
		// override below handles the menu button.
		mMenuBtn.setOnClickListener(this);

		// 为ListView添加点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				// The whole Order goes in as a Serializable under "orderInfo", with its id and sn
				// also sent as separate extras.
				bundle.putSerializable("orderInfo", orders.get(position));
				intent.putExtras(bundle);
				intent.putExtra("orderId", orders.get(position).id);
				intent.putExtra("orderSn", orders.get(position).sn);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取所有订单 <br>
	 * 接口名称:mall.order.list
	 */
	private void getOrderList(final String status) {
		// The host is written inline here, so changing Urls.DOMAIN does not redirect this request.
		String url = "http://www.mall.example/open/api?method=mall.order.list";
		RequestParams params = new RequestParams();
		params.put("status", status);
		// Sends is_seller=1 and asks for up to 70 orders in one page.
		params.put("is_seller", 1);
		params.put("page_size", 70);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
				try {
					String json = new String(bytes, "UTF-8");
					System.out.println("stylist_orders" + json);
					if (json.contains("\"error_response\":false")) {
						Gson gson = new Gson();
						OrderListResult result = gson.fromJson(json,
								OrderListResult.class);

						// Replaces the list object rather than filling it, which is why a new
						// adapter is created below instead of notifying the old one.
						orders = result.response;
						System.out.println("订单数量=====" + orders.size());
						// The empty message is shown for zero orders and hidden otherwise, so a
						// later reply with orders clears it.
						if (orders.size() == 0) {
							mNoOrder_msg.setVisibility(View.VISIBLE);
						} else {
							mNoOrder_msg.setVisibility(View.GONE);
							Toast.makeText(mContext, "获取订单列表成功！",
									Toast.LENGTH_LONG).show();
						}
						mListView.setAdapter(new OrderListAdapter(
								OrderManagermentActivity_Test.this, orders));
						mProgressBar.setVisibility(View.GONE);
					} else if (json.contains("\"code\":13000")) {
						Utils.autoLogin(OrderManagermentActivity_Test.this);
						// Same request again after Utils.autoLogin, with the original status
						// string kept by the final parameter.
						getOrderList(status);
					}else{
						Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG)
						.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statuCode, Header[] header, byte[] bytes,
					Throwable e) {
				e.printStackTrace();
				Toast.makeText(mContext, "获取订单列表失败！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}
}
