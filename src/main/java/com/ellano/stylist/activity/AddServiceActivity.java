/*
 * Lists products the stylist can add, one product type per tab, and sends an add request for each
 * product the user ticks. init loads the stored stylist, sets up the pull-to-refresh list, and
 * calls showTabForStylistType, which picks the visible tabs and fires the first getWorkList. The
 * shared fields page and type drive every later load from tab clicks and pulls. getWorkList
 * replaces the list on page 1 and appends on later pages. Row clicks record checked positions in
 * the adapter's isSelected. addConfirm turns those positions into product ids and calls
 * addOrRemoveService with action 1 for each. A success there broadcasts
 * "com.ellano.stylist.addService" and closes the screen.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.AddServiceAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Product;
import com.ellano.stylist.bean.ProductListResult;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;
import com.ellano.stylist.widget.CustomDialog;
import com.ellano.stylist.widget.PullToRefreshListViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class AddServiceActivity extends BaseActivity{
	
	/**
	 * Keeps "0" and 0 when Utils.getStylist returns null. Stylist type 0 falls to the default
	 * branch of showTabForStylistType, so no list is loaded.
	 */
	private String stylistId = "0";
	private int stylistType = 0;
	private int COLOR_SELECTED,COLOR_NORMAL;
	
	/**
	 * The current list page, shared by tab clicks and pull handlers. It is reset to 1 by
	 * clearOptions and pull-down, raised by pull-up, and lowered again when a later page fails to
	 * load.
	 */
	private int page = 1;
	/**
	 * The product type currently listed. It starts at 1 and is changed by the tab handlers or by
	 * showTabForStylistType; pull handlers reuse it.
	 */
	private int type = 1;
	
	private TextView mMakeup,mBeautifyFingernail,mBeautifyEyelash,mBackBtn;
	private Button mAddServiceBtn;
	private ProgressBar mProgressBar;
	private Context mContext;
	
	private PullToRefreshListView mListView;
	private AddServiceAdapter mAdapter;
	private ArrayList<Product> productList;

    /**
     * Only meaningful inside addConfirm, which resets it before scanning the selections.
     */
    private boolean isSelected = false;

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_service);
		init();
	}
	
	private void init() {
		Stylist stylist = Utils.getStylist(AddServiceActivity.this);
		if (stylist != null) {
			stylistId = stylist.id;
			stylistType = stylist.type;
		}
		mContext = this;
		// ARGB colours for the highlighted tab text and the other tabs.
		COLOR_SELECTED = 0xffe56a8d;
		COLOR_NORMAL = 0xff8a8a8a;
		mMakeup = (TextView)findViewById(R.id.makeup);
		mBeautifyFingernail = (TextView)findViewById(R.id.beautify_fingernail);
		// Hidden here first. showTabForStylistType runs later and may show it again, so that call
		// must stay after this line.
		mBeautifyFingernail.setVisibility(View.GONE);
		mBeautifyEyelash = (TextView)findViewById(R.id.beautify_eyelash);
		mBackBtn = (TextView)findViewById(R.id.back_btn);
		mAddServiceBtn = (Button) findViewById(R.id.add_service_btn);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);

		// Must run before showTabForStylistType, because that method starts a request whose reply
		// uses mListView, productList and mAdapter.
		initListView();
		
		showTabForStylistType(stylistType);
		setListener();
	}
	
	private void initListView() {
		productList = new ArrayList<Product>();
		mListView = (PullToRefreshListView)findViewById(R.id.listview);
		PullToRefreshListViewUtil.initBoth(mListView);
		mListView.setVisibility(View.VISIBLE);
		mAdapter = new AddServiceAdapter(mContext, productList);
		mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the checkbox held by the row's view holder and stores its new state
                // under the row position. addConfirm later reads that position as an index into
                // productList.
                AddServiceAdapter.ViewHolder vh = (AddServiceAdapter.ViewHolder) view.getTag();
                vh.mCheckbox.toggle();
                mAdapter.isSelected.put(position, vh.mCheckbox.isChecked());
            }
        });

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, which makes getWorkList's success handler clear
				// the list before adding results.
				page = 1;
				getWorkList(type, page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request. For example, if loading page 3 fails, onFailure sets
				// page back to 2, so the next pull-up asks for page 3 again.
				page++;
				getWorkList(type, page);
			}
		});
	}
	
	private void setListener() {
		mMakeup.setOnClickListener(this);
		mBeautifyFingernail.setOnClickListener(this);
		mBeautifyEyelash.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mAddServiceBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.makeup:
			// clearOptions returns false for a fast click, and then the tab click is ignored
			// entirely: no colour change and no request.
			if (!clearOptions())
				break;
            type = 1;
			mMakeup.setTextColor(COLOR_SELECTED);
            getWorkList(type, page);
			break;
		case R.id.beautify_fingernail:
			if (!clearOptions())
				break;
            type = 2;
            mBeautifyFingernail.setTextColor(COLOR_SELECTED);
            getWorkList(type, page);
			break;
		case R.id.beautify_eyelash:
			if (!clearOptions())
				break;
            type = 64;
            mBeautifyEyelash.setTextColor(COLOR_SELECTED);
            getWorkList(type, page);
			break;
        case R.id.add_service_btn:
            addConfirm();
            break;
		default:
			break;
		}
	}

    /**
     * Scans isSelected from 0 to size-1 and collects the ids of checked rows from productList. For
     * example, if rows 0 and 3 are checked, idList holds those two products' ids and the dialog
     * reports 2 items. If nothing is checked, only a toast is shown.
     */
    private void addConfirm() {
        final ArrayList<Integer> idList = new ArrayList<Integer>();
        isSelected = false;
        for (int i = 0; i < mAdapter.isSelected.size(); i++) {
            if (mAdapter.isSelected.get(i)) {
                isSelected = true;
                idList.add(productList.get(i).id);
            }
        }
        if (isSelected) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage("已选中 " + idList.size() + " 项服务，确定添加？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends one addOrRemoveService request per selected id, with action 1
                            // and this stylist's id. The requests are asynchronous, so each
                            // success builds its own dialog.
                            for (int i = 0; i < idList.size(); i++) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                addOrRemoveService(idList.get(i), stylistId, 1);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else {
            ToastUtil.setMessage(mContext, "请选择要添加的服务");
        }
    }

	/**
	 * Chooses the first product type to load and which tabs are visible from the stylist type.
	 * Cases 1, 3 and 65 pass 1 directly and leave the field type at its initial 1, so later pulls
	 * also use 1. For example, type 3 shows makeup and fingernail and loads type 1. Cases 2, 64
	 * and 66 set the field first, so pulls keep the same type. Any other value loads nothing.
	 */
	private void showTabForStylistType(int type){
		switch (type) {
		case 1:
			getWorkList(1, page);
			mMakeup.setVisibility(View.VISIBLE);
            mBeautifyFingernail.setVisibility(View.GONE);
			mBeautifyEyelash.setVisibility(View.GONE);
			break;
		case 2:
			this.type = 2;
			getWorkList(this.type, page);
            mMakeup.setVisibility(View.GONE);
			mBeautifyFingernail.setVisibility(View.VISIBLE);
			mBeautifyEyelash.setVisibility(View.GONE);
			break;
		case 3:
			getWorkList(1, page);
			mMakeup.setVisibility(View.VISIBLE);
			mBeautifyFingernail.setVisibility(View.VISIBLE);
			mBeautifyEyelash.setVisibility(View.GONE);
			break;
		case 64:
			this.type = 64;
			getWorkList(this.type, page);
            mMakeup.setVisibility(View.GONE);
			mBeautifyFingernail.setVisibility(View.GONE);
			mBeautifyEyelash.setVisibility(View.VISIBLE);
			break;
		case 65:
			getWorkList(1, page);
			mMakeup.setVisibility(View.VISIBLE);
			mBeautifyFingernail.setVisibility(View.GONE);
			mBeautifyEyelash.setVisibility(View.VISIBLE);
			break;
		case 66:
			this.type = 2;
			getWorkList(this.type, page);
            mMakeup.setVisibility(View.GONE);
			mBeautifyFingernail.setVisibility(View.VISIBLE);
			mBeautifyEyelash.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * On a non-fast click, resets page to 1, shows the progress bar and greys all three tabs
	 * before the caller highlights one. It returns whether the caller should go ahead.
	 */
	private boolean clearOptions() {
		if (!Utils.isFastClick()) {
            page = 1;
            mProgressBar.setVisibility(View.VISIBLE);
			mMakeup.setTextColor(COLOR_NORMAL);
			mBeautifyFingernail.setTextColor(COLOR_NORMAL);
			mBeautifyEyelash.setTextColor(COLOR_NORMAL);
			return true;
		}
		return false;
	}

	/**
	 * The parameters are final so that the handlers compare and retry with the captured values,
	 * not the shared fields, which may change while the request is in flight.
	 */
	private void getWorkList(final int type,final int page) {
        String url = Urls.URL_GET_WORK_LIST;
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("stylist_id", stylistId);
        params.put("page", page);
        params.put("status", 1);
        // Asks the server for only these product fields.
        params.put("fields", "id,name,images,price,market_price,duration");
        AsyncHttpClientUtils.get(url,params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                try {
                    String json = new String(responseBody,"UTF-8");
                    System.out.println("产品列表：："+json);
                    // Ends the pull animation before checking the reply, so it also stops on the
                    // error branch.
                    mListView.onRefreshComplete();
                    if (json.contains("\"error_response\":false")) {
                        Gson gson = new Gson();
                        ProductListResult result = gson.fromJson(json, ProductListResult.class);
                        ArrayList<Product> dataList = result.response;
                        // Page 1 replaces the list; any later page is appended to it.
                        if (page == 1)
                            productList.clear();
                        productList.addAll(dataList);
                        mAdapter.notifyDataSetChanged(productList);
                        mProgressBar.setVisibility(View.GONE);
                    }else {
                        // When the raw body contains this escaped marker, autoLogin runs and the
                        // same type and page are requested again, with the progress bar left
                        // showing.
                        if (json.contains("\\u672a\\u767b\\u5f55")) {
                            Utils.autoLogin(AddServiceActivity.this);
                            getWorkList(type,page);
                        }else{
                            mProgressBar.setVisibility(View.GONE);
                            ToastUtil.setMessage(mContext, JsonParseUtil.getErrorMessage(json));
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, byte[] responseBody, Throwable error) {
                mListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
                // Rolls the shared page back by one only for pages above 1, using the captured
                // page so that a concurrent change to the field does not matter.
                if (page > 1)
                    AddServiceActivity.this.page = page - 1;
                ToastUtil.setMessage(mContext, "数据加载失败！");
            }
        });
	}

    /**
     * Sends product_id, stylist_id and action as query parameters of a GET. The action value comes
     * from the caller, which is 1 in addConfirm.
     */
    private void addOrRemoveService(final int productId,final String stylistId,final int action){
        mProgressBar.setVisibility(View.VISIBLE);
        String url = Urls.URL_POST_STYLIST_ADD_REMOVE_WORK;

        RequestParams params = new RequestParams();
        params.put("product_id",productId);
        params.put("stylist_id", stylistId);
        params.put("action", action);

        AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                try {
                    mProgressBar.setVisibility(View.GONE);
                    String json = new String(responseBody,"UTF-8");
                    System.out.println("添加产品："+json);
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    if (json.contains("\"error_response\":false")) {
                        builder.setMessage("产品添加成功,正在审核中...")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //广播服务已添加
                                        Intent intent = new Intent();
                                        intent.setAction("com.ellano.stylist.addService");
                                        mContext.sendBroadcast(intent);
                                        AddServiceActivity.this.finish();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        // Outside touches cannot dismiss the dialog, so the broadcast and finish
                        // happen only through its button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }else{
                        // Same retry rule as getWorkList: after autoLogin the identical request is
                        // sent again recursively.
                        if (json.contains("\\u672a\\u767b\\u5f55")) {
                            Utils.autoLogin(AddServiceActivity.this);
                            addOrRemoveService(productId, stylistId, action);
                        }else{
                            String errorMessage = JsonParseUtil.getErrorMessage(json);
                            ToastUtil.setMessage(mContext, errorMessage);
                        }
                    }
                } catch (Exception e) {
                    // The progress bar was already hidden at the top of onSuccess, so an exception
                    // here only prints.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtil.setMessage(mContext, "产品添加失败");
            }
        });
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
