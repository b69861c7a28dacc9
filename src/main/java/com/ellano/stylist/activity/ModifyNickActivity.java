/*
 * Lets the user edit a nickname prefilled from the "stylist_name" intent extra and save it through
 * a remote API. init binds the back and save controls to onClick. onClick skips clicks that
 * Utils.isFastClick flags and blocks empty input with a ToastUtil message. Otherwise it calls
 * modifyName, which posts a JSON body under the key "nick". On a matching response it broadcasts
 * the new value and finishes; otherwise it shows the server's error text via ToastUtil.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 修改昵称
 */
public class ModifyNickActivity extends BaseActivity {
	private Context mContext;
	private TextView mBackBtn;
	private TextView mSaveBtn;
	private EditText mName;

	/**
	 * The empty default is replaced in init by the intent extra, whose length then sets the cursor
	 * position.
	 */
	private String oldName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		init();
	}

	private void init() {
		mContext = this;
		mName = (EditText) findViewById(R.id.name_edt);
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mSaveBtn = (TextView) findViewById(R.id.save);

		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);

		// 设置之前的昵称
		oldName = getIntent().getStringExtra("stylist_name");
		mName.setText(oldName);
		// 输入光标移到结尾
		mName.setSelection(oldName.length());
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks flagged by Utils.isFastClick do nothing, so a quick double tap does
		// not act twice.
		if (!Utils.isFastClick()) {

			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.save:
				// TextUtils.isEmpty only checks for length zero, so a nickname of spaces is still
				// submitted.
				if (TextUtils.isEmpty(mName.getText().toString())) {
					ToastUtil.setMessage(mContext, "昵称不能为空");
				} else {
					modifyName(mName.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	}

	// 修改昵称
	private void modifyName(final String name) {
		try {
			String url = "http://203.0.113.28/open/api?method=mall.stylist.modify";
			Map<String, String> params = new HashMap<String, String>();
			params.put("nick", name);

			Gson gson = new Gson();
			// The map has one entry, so the body is {"nick":"..."}, sent as UTF-8 JSON.
			String paramsJson = gson.toJson(params);
			HttpEntity entity = new StringEntity(paramsJson, "UTF-8");
			AsyncHttpClientUtils.post(mContext, url, null, entity,
					 "application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								// Decided by substring match on "error_response":false exactly as
								// written. A body that formats it differently, or lacks it, is
								// treated as an error.
								if (json.contains("\"error_response\":false")) {

									// The broadcast carries the submitted text as "newName" for
									// any receiver of this action; finish runs after it is sent.
									Intent intent = new Intent(
											"com.ellano.stylist.MODIFY_NAME");
									intent.putExtra("newName", name);
									mContext.sendBroadcast(intent);
									finish();
								} else {
									// The message comes from JsonParseUtil parsing the same
									// response body.
									String errorMessage = JsonParseUtil
											.getErrorMessage(json);
									ToastUtil.setMessage(mContext, errorMessage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});

		} catch (UnsupportedEncodingException e) {
			// Only the StringEntity constructor can throw here, so in that case nothing is posted.
			e.printStackTrace();
		}
		
	}
}
