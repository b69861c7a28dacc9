/*
 * Loads one order, using the id passed in the intent under "orderId", and shows its contact,
 * product, price and status; it also lets the stylist accept or reject the order. getOrderInfo
 * stores the order and calls setView, which fills the text views and then calls setButtonStatus to
 * choose which action buttons are visible. Accept and reject send the order id and sn, and on
 * success send a CHANGE_ORDER_STATUS broadcast so other screens can refresh. onClick drops fast
 * repeated taps before it handles any button.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Contact;
import com.ellano.stylist.bean.Order;
import com.ellano.stylist.bean.OrderDetailInfoResult;
import com.ellano.stylist.bean.OrderProduct;
import com.ellano.stylist.listener.AlertDialogListener;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.LoadImageUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.CustomDialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
	
	private Context mContext;
	private TextView mBackBtn;
	private RelativeLayout mProductDetailBtn;
	private TextView mOrderStatus, mOrderMoney, mReserveName, mPhoneNum, mOrderTime, mReserveTime,
					 mReserveAddr, mProName, mProPrice, mCouponDiscount, mRealPay, mOrderSn;
	private Button mOrderStatusBtn, mFinishBtn, mRejectBtn, mAcceptBtn,mMapBtn;
	private ImageView mProImg;
	/**
	 * Set only by a successful getOrderInfo response; setView and the accept, reject and product
	 * handlers read its id, sn, products and contact.
	 */
	private Order order;
	private ProgressBar mProgressBar;
	
	boolean isChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}
	
	private void initView() {
		mContext = this;
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mProductDetailBtn = (RelativeLayout) findViewById(R.id.product_info_layout);
		mOrderStatus = (TextView) findViewById(R.id.order_status);
		mOrderMoney = (TextView) findViewById(R.id.order_money);
		mReserveName = (TextView) findViewById(R.id.order_reserve_name);
		mPhoneNum = (TextView) findViewById(R.id.order_reserve_phone);
		mOrderTime = (TextView) findViewById(R.id.order_time); 
		mReserveTime = (TextView) findViewById(R.id.order_reserve_time);
		mReserveAddr = (TextView) findViewById(R.id.order_addr);
		mProName = (TextView) findViewById(R.id.pro_name); 
		mProPrice = (TextView) findViewById(R.id.pro_price);
		mProImg = (ImageView) findViewById(R.id.pruduct_img);
		mCouponDiscount = (TextView) findViewById(R.id.order_coupon_price);
		mRealPay = (TextView) findViewById(R.id.order_real_paid); 
		mOrderSn = (TextView) findViewById(R.id.order_number);
		mOrderStatusBtn = (Button) findViewById(R.id.order_status_btn);
		mFinishBtn = (Button) findViewById(R.id.order_finish_btn);
		mRejectBtn = (Button) findViewById(R.id.order_reject);
		mAcceptBtn = (Button) findViewById(R.id.order_accept);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		setListener();
		String order_id = getIntent().getStringExtra("orderId");
		getOrderInfo(order_id);
	}
	private void setListener(){
		mBackBtn.setOnClickListener(this);
		mProductDetailBtn.setOnClickListener(this);
		mOrderStatusBtn.setOnClickListener(this);
		mRejectBtn.setOnClickListener(this);
		mAcceptBtn.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
	}
	
	private void setView() {
		// Only the first product of the order is shown. The header amount and the product price
		// both show that product's price, while the coupon and amount-paid lines come from fields
		// of the order.
		OrderProduct product = order.products.get(0);
		Contact contact = order.contact;
		mOrderStatus.setText(Utils.orderStatus(order.order_status));
		mOrderMoney.setText("￥"+ product.product_price);
		mReserveName.setText(order.contact.consignee);
		mPhoneNum.setText(order.contact.mobile);
		mOrderTime.setText(order.created_at);
		mReserveTime.setText(contact.send_time);
		mReserveAddr.setText(contact.address);
		mProName.setText(product.product_name);
		mProPrice.setText("￥"+ product.product_price);
		mProName.setText(product.product_name);
		mCouponDiscount.setText("￥"+ order.coupon_paid);
		mRealPay.setText("￥"+ order.three_paid);
		mOrderSn.setText(order.sn);
		// images is a comma-separated list of file names, and only the first is loaded:
		// "a.jpg,b.jpg" loads URL_UPLOAD_IMAGE + "a.jpg". An empty or null value skips loading,
		// and the view keeps its layout image.
		String images = product.images;
		if (!TextUtils.isEmpty(images)) {
			String split[] = images.split(",");
			String first = split[0];
			String imageurl = Urls.URL_UPLOAD_IMAGE + first;
			ImageLoader.getInstance().displayImage(imageurl, mProImg, LoadImageUtil.getOptionsForSmallImg(OrderDetailActivity.this));
		}
		// setButtonStatus runs last because it may overwrite the status text set above, for
		// example with the in-service or finished label.
		setButtonStatus(order.order_status);
		
	}

	@Override
	public void onClick(View v) {
		// The fast-tap check comes before the switch, so it applies to every button, including
		// back.
		if (Utils.isFastClick()) {
			return;
		}
		switch(v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.product_info_layout:
			if (order != null) {
				String product_id = order.products.get(0).product_id;
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("productId", product_id);
				startActivity(intent);
			}
			break;
		case R.id.order_accept: // 接单
			acceptOrder(order.id, order.sn);
			break;
		case R.id.order_reject: // 拒绝订单
			// Rejecting needs confirmation. The dialog cannot be closed by a touch outside it, and
			// only its positive button calls rejectOrder.
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage("确定拒绝订单？").setPositiveButton(R.string.determine,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rejectOrder(order.id, order.sn);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			CustomDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		}
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderInfo(final String order_id) {
		String url = "http://203.0.113.10/open/api?method=mall.order.info";
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonString = new String(responseBody, "UTF-8");
					System.out.println("订单详情====" + jsonString);
					// Same substring test for success as the other requests; the escaped-text
					// branch logs in again and then requests the same order id. Any other
					// response, and onFailure, change nothing on screen.
					if (jsonString.contains("\"error_response\":false")) {
						Gson gson = new Gson();
						OrderDetailInfoResult orderInfo = gson.fromJson(jsonString, OrderDetailInfoResult.class);
						order = orderInfo.response;
						// If the response carries no order object, nothing is filled in and the
						// progress bar stays visible.
						if (OrderDetailActivity.this.order != null) {
							setView();
							mProgressBar.setVisibility(View.GONE);
						} 
					} else if (jsonString.contains("\\u672a\\u767b\\u5f55")) {
						Utils.autoLogin(OrderDetailActivity.this);
						getOrderInfo(order_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * 接单
	 */
	private void acceptOrder(String orderId, String orderSn) {
		String url = Urls.URL_ACCEPT_ORDER;
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		params.put("order_sn", orderSn);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonString = new String(responseBody, "UTF-8");
					// The body is parsed before the success test, so a body that is not valid JSON
					// goes to the catch and no toast appears.
					JSONObject json = new JSONObject(jsonString);
					if (jsonString.contains("\"error_response\":false")) {
						Toast.makeText(mContext, "接单成功", Toast.LENGTH_SHORT).show();
						// The server returns the order's new status, and that status decides the
						// buttons; for example, a going-to-service code hides accept and reject.
						String orderStatus = json.getJSONObject("response").getString("order_status");
						setButtonStatus(orderStatus);
						sendBroadcast();
					} else {
						ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(jsonString));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 拒绝订单
	 */
	private void rejectOrder(String orderId, String orderSn) {
		String url = Urls.URL_REJECT_ORDER;
		RequestParams params = new RequestParams();
		params.put("order_id", orderId);
		params.put("order_sn", orderSn);
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String jsonString = new String(responseBody, "UTF-8");
					System.out.println("拒绝订单==========" + jsonString + "订单不可操作");
					if (jsonString.contains("\"error_response\":false")) {
						// Here the status text is set directly, not through setButtonStatus, so
						// the visibility of the accept and reject buttons does not change.
						Toast.makeText(mContext, "订单已取消", Toast.LENGTH_SHORT).show();
						sendBroadcast();
						mOrderStatus.setText("指派服务");
					} else {
						// A refusal from the server is shown as its error message in a dialog
						// instead of a toast.
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setMessage(JsonParseUtil.getErrorMessage(jsonString)).setPositiveButton(
								  R.string.confirm, new AlertDialogListener()).create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private void setButtonStatus(String order_status) {
		mOrderStatus.setText(Utils.orderStatus(order_status));
		if (Constant.REFUND.equals(order_status) || Constant.CANCEL_ORDER.equals(order_status)) { // 已取消
			mAcceptBtn.setVisibility(View.GONE);
			mRejectBtn.setVisibility(View.GONE);
			mOrderStatusBtn.setText("已取消");
			mOrderStatusBtn.setVisibility(View.VISIBLE);
		} else if (Constant.SERVICE_COMPLETED.equals(order_status) || Constant.ACCOUNT_COMPLETED.equals(order_status)) { // 服务完毕
			mAcceptBtn.setVisibility(View.GONE);
			mRejectBtn.setVisibility(View.GONE);
			mOrderStatusBtn.setVisibility(View.VISIBLE);
			mOrderStatusBtn.setText("服务完毕");
			mOrderStatus.setText("服务完毕");
		} else if (Constant.APPOINT_COMPLETED.equals(order_status)) {	// 待接单
			mOrderStatusBtn.setVisibility(View.GONE);
			mAcceptBtn.setVisibility(View.VISIBLE);
			mRejectBtn.setVisibility(View.VISIBLE);
		} else if (Constant.GOTO_SERVICE.equals(order_status) || Constant.SERVICING.equals(order_status)) {
			mAcceptBtn.setVisibility(View.GONE);
			mRejectBtn.setVisibility(View.GONE);
			mOrderStatusBtn.setVisibility(View.VISIBLE);
			mOrderStatusBtn.setText("正在服务");
			mOrderStatus.setText("正在服务");
		}
	}
	
	private void sendBroadcast() {
		// Receivers must filter on this exact action; the isChanged extra is always true.
		Intent intent = new Intent("com.ellano.stylist.CHANGE_ORDER_STATUS");
		intent.putExtra("isChanged", true);
		sendBroadcast(intent);
	}
}
