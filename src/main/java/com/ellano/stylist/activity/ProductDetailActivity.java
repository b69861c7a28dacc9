/*
 * Shows one product's details. It reads the "productId" extra and fetches the product from
 * Urls.URL_GET_PRODUCT_INFO, then fills the text views and builds a ViewPager of its images with
 * one indicator dot per image. A Handler created in onCreate advances the pager every five seconds
 * by re-posting to itself, and the isShow flag, cleared in onStop, ends that loop. The page
 * listener keeps the highlighted dot in step with the pager through currentDot.
 */
package com.ellano.stylist.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.ViewPagerAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Product;
import com.ellano.stylist.bean.ProductDetailResult;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductDetailActivity extends BaseActivity {
	
	private TextView mBackBtn;
	private TextView mSummary; //产品描述
	private TextView mProName;//产品名称
	private TextView mDuration;//时常
	private TextView mPrice;//价格
	private ViewPager mViewPager;//顶部展示的广告图片位置
	private LinearLayout mDotsLayout;//放置轮播圆点的容器
	private Context mContext;//上下文
	/**
	 * Index into dots of the highlighted dot, kept in the range 0 to imgUris.size()-1 by the
	 * modulo in onPageSelected.
	 */
	private int currentDot = 0;//用于记录当前轮播圆点位置
	/**
	 * Checked when each delayed carousel message is due; once onStop clears it the loop ends, and
	 * nothing in this class sets it back to true after onCreate.
	 */
	private boolean isShow = true;//此时页面是否显示
	/**
	 * Makes the first carousel message skip the page change, so the first image stays up for a
	 * full five seconds.
	 */
	private boolean isFirst = true;//是否是第一次展示此页面
	
	private List<String> imgUris;
	private List<ImageView> dots;//轮播圆点
	private ImageLoader imgLoader;//异步加载图片
	private Product currPro;//当前商品
	private ProgressBar mProgressBar;//加载滚动条
	public static boolean isLogin = false;
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		
		initView();
		
		// Integer.parseInt throws if the extra is missing or not a number, so callers must pass
		// the id as a numeric String.
		int productId = Integer.parseInt(getIntent().getStringExtra("productId"));
		
		getProductDetail(productId);
		
		isShow = true;
		
		//循环滚动广告栏
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// The first message only clears isFirst. Each later message moves to
				// getCurrentItem()+1, and onPageSelected maps the page index back onto a dot.
				if (isFirst) {
					//第一次展示广告时
					isFirst = false;
				}else {
					//设置当前子view
					int currentAd = mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(currentAd+1);
				}
				// Each handled message schedules the next one after 5000 ms, so only one message
				// is pending at a time. isShow is tested when the delay ends, not when it is
				// scheduled.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isShow) {
							Message msg = new Message();
							sendMessage(msg);
						}
						
					}
				}, 5000);
			}
		};
		Message msg = new Message();
		handler.sendMessage(msg);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int index) {
					System.out.println("切换 "+index);
					// The old dot is deselected before currentDot is reassigned; otherwise it
					// would stay highlighted.
					dots.get(currentDot).setSelected(false);
					// Example: with 3 images, page 4 gives 4 % 3 = 1, so the second dot is
					// selected.
					currentDot = index%imgUris.size();
					dots.get(currentDot).setSelected(true);
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		
	}
	//初始化数据
	private void initView(){
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mProName = (TextView) findViewById(R.id.product_name);
		mDuration = (TextView) findViewById(R.id.product_duration);
		mSummary = (TextView) findViewById(R.id.product_summary);
		mPrice = (TextView) findViewById(R.id.product_price);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.viewpager_dots);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		mContext = this;
		imgUris = new ArrayList<String>();//商品的详情图片
		// Stays visible until the detail response is applied, and is hidden on failure or after
		// the views are filled.
		mProgressBar.setVisibility(View.VISIBLE);
		imgLoader = ImageLoader.getInstance();
		dots = new ArrayList<ImageView>();
		
		mBackBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 从服务器请求商品详情数据
	 * @param id 商品的Id
	 */
	private void getProductDetail(int id) {

		String url = Urls.URL_GET_PRODUCT_INFO;
		RequestParams params = new RequestParams();
		params.put("product_id", id);
		
		AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statuCode, Header[] headers, byte[] responseBody, Throwable error) {
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, "数据加载失败！", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try {
					String json = new String(responseBody,"UTF-8");
					System.out.println("产品详情："+json);
					Gson gson = new Gson();
					ProductDetailResult proDetail = gson.fromJson(json, ProductDetailResult.class);
					// When response is null, none of the views change and the progress bar stays
					// visible.
					currPro = proDetail.response;
					
					if (currPro != null) {
						// images is a comma-separated list. The first entry is added as it stands,
						// while each later entry gets the Urls.URL_UPLOAD_IMAGE prefix. One dot is
						// added per entry, so dots and imgUris always have the same length, which
						// the modulo in onPageSelected depends on.
						String[] array = currPro.images.split(",");
						imgUris.add(array[0]);
						dots.add(Utils.addDot(mDotsLayout,mContext));
						
						for (int i = 1; i < array.length; i++) {
							imgUris.add(Urls.URL_UPLOAD_IMAGE+array[i]);
							dots.add(Utils.addDot(mDotsLayout, mContext));
						}
						// Highlights dot 0, since currentDot is still at its initial value before
						// any paging.
						dots.get(currentDot).setSelected(true);
						
						mProName.setText(currPro.name);
						mDuration.setText("时常："+"约 "+currPro.duration+" 分钟");
						mSummary.setText(currPro.summary);
						mPrice.setText("￥"+ currPro.price);
						// The cast holds because initView created imgUris as an ArrayList.
						mViewPager.setAdapter(new ViewPagerAdapter((ArrayList<String>) imgUris,ProductDetailActivity.this,imgLoader));
						
						mProgressBar.setVisibility(View.GONE);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		isShow = false;
		// Stopping the loader here as well as in onDestroy halts image loading as soon as the
		// screen is hidden.
		imgLoader.stop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imgLoader.stop();
	}

}
