/*
 * Shows the stylist's own service products in a pull-to-refresh list split into three tabs,
 * loading one page at a time from the server. Tapping a tab sets statusFlag and calls
 * getStylistServiceByStatus, which turns the tab into a status/action pair for the request. Pull
 * down resets page to 1 and pull up increments it; the response handler replaces the list on page
 * 1 and appends on later pages, then passes the list to the adapter. A broadcast with the
 * add-service action reloads the first page of the online tab. clearOptions guards tab switches
 * against rapid taps.
 */
package com.ellano.stylist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.ServiceProductAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Product;
import com.ellano.stylist.bean.ProductListResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.PullToRefreshListViewUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 我的服务界面
 */

public class MyServicesActivity extends BaseActivity{

	private PullToRefreshListView mListView;
	private ServiceProductAdapter serviceProAdapter;
	private Button mAddProduct;
	private ImageButton mMenuBtn;
	private TextView mIsOnline,mChecking,mNoline;
	private ArrayList<Product> productList;
	private ProgressBar mProgressBar;
	private BroadcastReceiver receiver;
	private Context mContext;
	/**
	 * ARGB text colors for the selected tab and the unselected ones; clearOptions sets all three
	 * tabs to COLOR_NORMAL before the tapped tab gets COLOR_SELECTED.
	 */
	private int COLOR_SELECTED = 0xFFE56A8D;
	private int COLOR_NORMAL = 0xFF8A8A8A;

	// statusFlag - 0:审核中，1:上线中，2:没有上线
	private int statusFlag = 1;
	/**
	 * Current page, starting at 1; pull-up increments it before the request, and onFailure steps
	 * it back so the same page is asked for again on the next pull-up.
	 */
	private int page = 1;

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ellano.stylist.addService");
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_services);
		init();
	}

	private void init() {
		mContext = this;
		mIsOnline = (TextView) findViewById(R.id.is_online);
		mChecking = (TextView) findViewById(R.id.checking);
		mNoline = (TextView) findViewById(R.id.no_online);
		mMenuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mAddProduct = (Button) findViewById(R.id.add_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		initListView();
		// The first load uses status 1 with action 1, which matches the starting statusFlag of 1.
		getStylistServiceByStatus(1, 1, page);
		setListener();
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ellano.stylist.addService".equals(intent.getAction())) {
					page = 1;
					// The request is asynchronous, so the notify below shows the list as it is
					// now; the response handler notifies again once page 1 arrives.
					getStylistServiceByStatus(1, 1, page);
					serviceProAdapter.notifyDataSetChanged(productList, statusFlag);
				}
			}
		};
	}
	private void setListener(){
		mIsOnline.setOnClickListener(this);
		mNoline.setOnClickListener(this);
		mChecking.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mAddProduct.setOnClickListener(this);
	}
	private void initListView(){
		productList = new ArrayList<Product>();
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		PullToRefreshListViewUtil.initBoth(mListView);
		// The adapter shares this productList instance, which the response handler clears and
		// fills in place.
		serviceProAdapter = new ServiceProductAdapter(mContext, productList, this, statusFlag);
		mListView.setAdapter(serviceProAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("productId", String.valueOf(productList.get(position).id));
				startActivity(intent);
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				// Tab-to-request mapping: statusFlag 0 sends status 0 and action 1, 1 sends status
				// 1 and action 1, 2 sends status 1 and action 2; any other value sends no request.
				switch (statusFlag) {
				case 0:
					getStylistServiceByStatus(0, 1, page);
					break;

				case 1:
					getStylistServiceByStatus(1, 1, page);
					break;
				case 2:
					getStylistServiceByStatus(1, 2, page);
					break;
				}

			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Example: with pages 1 and 2 loaded, a pull-up asks for page 3; if that request
				// fails, onFailure sets page back to 2.
				page++;
				switch (statusFlag) {
				case 0:
					getStylistServiceByStatus(0, 1, page);
					break;

				case 1:
					getStylistServiceByStatus(1, 1, page);
					break;
				case 2:
					getStylistServiceByStatus(1, 2, page);
					break;
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.menu_btn:
			finish();
			break;
		case R.id.add_btn:
			Intent intent = new Intent(mContext, AddServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.is_online: // 已上线
			// A rejected fast tap leaves the current tab, its colors and the page number as they
			// were.
			if (!clearOptions())
				break;
			mIsOnline.setTextColor(COLOR_SELECTED);
			statusFlag = 1;
			// page is 1 here because clearOptions has just reset it.
			getStylistServiceByStatus(1, 1, page);
			break;
		case R.id.checking: // 审核中
			if (!clearOptions())
				break;
			mChecking.setTextColor(COLOR_SELECTED);
			statusFlag = 0;
			getStylistServiceByStatus(0, 1, page);
			break;
		case R.id.no_online: // 未上线
			if (!clearOptions())
				break;
			mNoline.setTextColor(COLOR_SELECTED);
			statusFlag = 2;
			getStylistServiceByStatus(1, 2, page);
			break;
		}
	}

	/**
	 * 获取用户服务信息
	 */
	private void getStylistServiceByStatus(final int status, final int action, final int page) {
		// The page parameter hides the field of the same name, so the handlers below see the page
		// that was requested, not later changes to the field.
		String url = Urls.URL_STYLIST_GET_PRODUCT_BY_STATUS;
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("action", action);
		params.put("page", page);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonString = new String(responseBody, "UTF-8");
					mListView.onRefreshComplete();
					// Success is detected by a substring test on the raw JSON. A response that
					// carries the escaped text in the next branch triggers auto login, and then
					// the same request is sent again with the same arguments.
					if (jsonString.contains("\"error_response\":false")) {
						Gson gson = new Gson();
						ProductListResult result = gson.fromJson(jsonString, ProductListResult.class);
						ArrayList<Product> proList = result.response;

						// Page 1 replaces the whole list and later pages append to it, so a
						// pull-down never keeps old rows.
						if (page == 1) {
							productList.clear();
						}
						productList.addAll(proList);
						serviceProAdapter.notifyDataSetChanged(productList, statusFlag);

						mProgressBar.setVisibility(View.GONE);
					} else if (jsonString.contains("\\u672a\\u767b\\u5f55")) {
						Utils.autoLogin(MyServicesActivity.this);
						getStylistServiceByStatus(status, action, page);
					} else {
						mProgressBar.setVisibility(View.GONE);
						ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(jsonString));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				mListView.onRefreshComplete();
				mProgressBar.setVisibility(View.GONE);
				// Page 1 is never rolled back, so the field stays at 1 or more. The field has to
				// be reached through MyServicesActivity.this because the parameter hides it.
				if (page > 1) {
					MyServicesActivity.this.page = page - 1;
				}
				ToastUtil.setMessage(mContext, "数据加载失败！");
			}
		});
	}
	/**
	 *清除点击状态，快速连点时不清除并返回false
	 */
	private boolean clearOptions(){
		if (!Utils.isFastClick()) {
			// A real tab switch always restarts from page 1 and shows the progress bar until a
			// response hides it.
			page = 1;
			mProgressBar.setVisibility(View.VISIBLE);
			mIsOnline.setTextColor(COLOR_NORMAL);
			mChecking.setTextColor(COLOR_NORMAL);
			mNoline.setTextColor(COLOR_NORMAL);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
