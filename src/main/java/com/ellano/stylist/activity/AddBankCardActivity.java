/*
 * Adds a bank card account for the logged-in stylist by posting bank name, card number and the
 * stored real name as JSON, with type 1, to Urls.URL_STYLIST_SETACCOUNT. init reads the stylist
 * from Utils.getStylist, and that one object fills the read-only card-holder field and supplies
 * account_name. onClick validates both inputs and calls addCard. addCard's handler finishes the
 * screen on success, or retries after Utils.autoLogin when the error message is exactly "未登录". As
 * with the sibling account screen, onStop finishes the activity.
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

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Stylist;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class AddBankCardActivity extends BaseActivity{

	private EditText mBankName,mCardNum;
    private TextView mCardHolder;
	private Button mConfirmBtn;
	private TextView mAddAlipay,mBackBtn;
    private Context mContext;
    /**
     * Loaded once in init. Its real_name is both displayed and sent, so the cardholder name is
     * never typed by the user.
     */
    private Stylist stylist;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		init();
	}

    private void init() {
        mContext = this;
		mBackBtn = (TextView)findViewById(R.id.back_btn);
        mCardHolder = (TextView)findViewById(R.id.cardholder);
		mAddAlipay = (TextView)findViewById(R.id.add_alipay);
		mBankName = (EditText)findViewById(R.id.bank_name);
		mCardNum = (EditText)findViewById(R.id.card_number);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		
		// Only back, add-alipay and confirm are clickable; mCardHolder has no listener because it
		// only displays the stored name.
		mBackBtn.setOnClickListener(this);
		mAddAlipay.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

        stylist = Utils.getStylist(this);
        mCardHolder.setText(stylist.real_name);
	}
	@Override
	public void onClick(View v) {
        if (!Utils.isFastClick()) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.confirm_btn:
                    String bankName = mBankName.getText().toString().trim();
                    String cardNumber = mCardNum.getText().toString().trim();
                    // Bank name is checked before card number, so with both fields empty only the
                    // bank prompt appears.
                    if (TextUtils.isEmpty(bankName)) {
                        ToastUtil.setMessage(mContext, "请选择开户行");
                        return;
                    }
                    if (TextUtils.isEmpty(cardNumber)) {
                        ToastUtil.setMessage(mContext, "请输入银行卡卡号");
                        return;
                    }
                    // The type is always 1 from this screen. addCard takes it as a parameter so
                    // that the retry can resend identical arguments.
                    addCard(1,stylist.real_name, bankName, cardNumber);

                    break;
                case R.id.add_alipay:
                    Intent intent = new Intent(mContext, AddAlipayActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
	}

	/**
	 * Serialises the four values with Gson into a JSON body and posts it with a null parameter
	 * map. All arguments are final because the handler captures them for a possible retry.
	 */
	private void addCard(final int type, final String accountName, final String bankName,final String accountNumber) {
        try {
            String url = Urls.URL_STYLIST_SETACCOUNT;
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("type", type);
            params.put("account_name", accountName);
            params.put("bank_name", bankName);
            params.put("account_id", accountNumber);
            String json = new Gson().toJson(params);
            HttpEntity entity = new StringEntity(json, "UTF-8");
            AsyncHttpClientUtils.post(mContext, url, null, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
                    try {
                        String json = new String(responseBody,"UTF-8");
                        if (json.contains("\"error_response\":false")) {
                            ToastUtil.setMessage(mContext,"添加成功");
                            // On success this screen simply finishes and returns to whatever
                            // started it, unlike the other account screen, which opens
                            // ChooseAccountActivity.
                            finish();
                        }else{
                            String message = JsonParseUtil.getErrorMessage(json);
                            // When the message is exactly "未登录", autoLogin runs and addCard is
                            // called again recursively with the same captured values.
                            if (message.equals("未登录")) {
                                Utils.autoLogin(AddBankCardActivity.this);
                                addCard(type,accountName,bankName,accountNumber);
                            } else {
                                ToastUtil.setMessage(mContext,message);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Network failures and error statuses produce no toast and leave the form as it
                // is.
                @Override
                public void onFailure(int statusCode, Header[] header,byte[] responseBody, Throwable error) {

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, including by opening AddAlipayActivity, finishes it, so the two
        // account screens replace rather than stack on each other.
        finish();
    }
}
