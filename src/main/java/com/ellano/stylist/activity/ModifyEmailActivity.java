/*
 * Lets the user edit the name passed in by the launching screen and send it to a remote API. init
 * fills the field and routes both button clicks to onClick. onClick drops clicks that
 * Utils.isFastClick flags, rejects empty text with a toast, and otherwise calls modifyName.
 * modifyName posts the text as a JSON body under the key "nick". On a matching success response it
 * broadcasts the new name and closes; otherwise it toasts the server's error message.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 修改姓名
 */
public class ModifyEmailActivity extends BaseActivity {
	private Context mContext;
	private TextView mBackBtn;
	private EditText mName;
	private Button mConfirm;

	/**
	 * Value of the "stylist_name" extra, used as the starting text of the field.
	 */
	private String oldName;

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
		mConfirm = (Button) findViewById(R.id.confirm_changes);

		mBackBtn.setOnClickListener(this);
		mConfirm.setOnClickListener(this);

		// 设置之前的姓名
		oldName = getIntent().getStringExtra("stylist_name");
		// The later setSelection uses the prefilled text's length, so a 5-character name puts the
		// cursor at index 5, after the last character.
		mName.setText(oldName);
		// 输入光标移到结尾
		mName.setSelection(oldName.length());
	}

	@Override
	public void onClick(View v) {
		// A click for which Utils.isFastClick returns true is ignored completely, for both
		// buttons.
		if (!Utils.isFastClick()) {

			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.confirm_changes:
				// Only zero-length input is rejected; whitespace-only text passes this check and
				// is sent unchanged.
				if (TextUtils.isEmpty(mName.getText().toString())) {
					Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					modifyName(mName.getText().toString());
				}
				break;
			default:
				break;
			}
		}
	}

	// 修改姓名
	private void modifyName(final String name) {
		try {
			String url = "http://203.0.113.28/open/api?method=mall.stylist.modify";
			Map<String, String> params = new HashMap<String, String>();
			params.put("nick", name);

			Gson gson = new Gson();
			// Gson turns the one-entry map into a body of the form {"nick":"..."}, encoded as
			// UTF-8 and sent as application/json.
			String paramsJson = gson.toJson(params);
			HttpEntity entity = new StringEntity(paramsJson, "UTF-8");
			AsyncHttpClientUtils.post(mContext, url, null, entity,
					"application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String json = new String(responseBody, "UTF-8");
								System.out.println("修改姓名"+json);
								// Success is a plain substring test for "error_response":false
								// with no space after the colon. Any other body goes to the error
								// branch, including one that writes the same value with a space.
								if (json.contains("\"error_response\":false")) {

									// Listeners for this action receive the submitted name under
									// "newName". The screen closes only after the broadcast has
									// been sent.
									Intent intent = new Intent(
											"com.ellano.stylist.MODIFY_NAME");
									intent.putExtra("newName", name);
									mContext.sendBroadcast(intent);
									finish();
								} else {
									Toast.makeText(
											mContext,
											JsonParseUtil
													.getErrorMessage(json),
											Toast.LENGTH_SHORT).show();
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
			// Thrown only by the StringEntity constructor, so when it occurs no request is posted.
			e.printStackTrace();
		}
		

	}
}
