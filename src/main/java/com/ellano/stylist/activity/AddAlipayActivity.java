/*
 * Lets the user enter one payment account and posts it, as a JSON body with type 2 and the trimmed
 * text as account_id, to Urls.URL_STYLIST_SETACCOUNT. onClick checks the input before calling
 * setAlipayAccount, and that method's response handler decides what happens next. A success reply
 * opens ChooseAccountActivity. A reply whose error message is exactly "未登录" triggers
 * Utils.autoLogin and then the same request again. The activity finishes itself in onStop, so once
 * another screen covers it, it is gone from the back stack.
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

public class AddAlipayActivity extends BaseActivity{

    private EditText mAlipayAccount;
    private Button mConfirmBtn;
    private TextView mAddDebitCard,mBackBtn;
    /**
     * Holds this activity so that the toasts and intents built inside the anonymous response
     * handler have a Context, since `this` there is the handler.
     */
    private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alipay);
		init();
	}
	private void init(){
        mContext = this;
		mBackBtn = (TextView)findViewById(R.id.back_btn);
		mAddDebitCard = (TextView)findViewById(R.id.add_debit_card);
		mAlipayAccount = (EditText)findViewById(R.id.alipay_account);
		mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
		mBackBtn.setOnClickListener(this);
		mAddDebitCard.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
        // When Utils.isFastClick() returns true the whole switch is skipped, so that click does
        // nothing at all, the back button included.
        if(!Utils.isFastClick()){
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.confirm_btn:
                    // Trimming makes whitespace-only input count as empty, so it is refused with a
                    // toast and the early return sends no request.
                    String alipayAccount = mAlipayAccount.getText().toString().trim();
                    if (TextUtils.isEmpty(alipayAccount)) {
                        ToastUtil.setMessage(mContext,"请输入支付宝账号");
                        return;
                    }
                    setAlipayAccount(alipayAccount);
                    break;
                case R.id.add_debit_card:
                    // Because onStop finishes this activity, pressing back in the bank card screen
                    // will not come back here.
                    Intent intent = new Intent(mContext, AddBankCardActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
	}

    private void setAlipayAccount(final String alipayAccount) {
        try {
            String url = Urls.URL_STYLIST_SETACCOUNT;
            Map<String,Object> params = new HashMap<String, Object>();
            // Only type and account_id are sent; AddBankCardActivity posts to the same URL with
            // type 1 plus account_name and bank_name.
            params.put("type", 2);
            params.put("account_id", alipayAccount);
            String json = new Gson().toJson(params);
            // StringEntity with a named charset is what can throw the UnsupportedEncodingException
            // caught below, and in that case nothing is sent.
            HttpEntity entity = new StringEntity(json, "UTF-8");
            AsyncHttpClientUtils.post(mContext,url,null,entity,"application/json",new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json;
                    try {
                        json = new String(responseBody,"UTF-8");
                        System.out.println("添加支付宝：："+json );
                        // Success is decided by a plain substring match on the raw body rather
                        // than by parsing it, and anything else takes the error path.
                        if (json.contains("\"error_response\":false")) {
                            ToastUtil.setMessage(mContext,"添加成功");
                            Intent intent = new Intent(mContext,ChooseAccountActivity.class);
                            startActivity(intent);
                        }else{
                            String message = JsonParseUtil.getErrorMessage(json);
                            // Only this exact message leads to autoLogin followed by a recursive
                            // resend of the same captured account; any other message is shown as a
                            // toast.
                            if (message.equals("未登录")) {
                                Utils.autoLogin(AddAlipayActivity.this);
                                setAlipayAccount(alipayAccount);
                            }else{
                                ToastUtil.setMessage(mContext,message);
                            }
                        }
                    } catch (Exception e) {
                        // Decoding or error-parsing exceptions are only printed, and the user sees
                        // no message.
                        e.printStackTrace();
                    }
                }

                // A transport failure or error status ends here and gives the user no feedback.
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop closes this screen whenever it leaves view, for example after starting
        // ChooseAccountActivity.
        finish();
    }
}
