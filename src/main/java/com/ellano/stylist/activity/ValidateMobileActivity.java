/*
 * Screen with a text field and buttons that posts the entered text as the "address" parameter to
 * Urls.URL_ADD_INFO. On a success response it broadcasts the com.ellano.stylist.MODIFY_ADDRESS
 * action, carrying the value under newAddress, and closes; otherwise it shows the server's error
 * message. onClick dispatches on R.id.back_btn and R.id.save, after first filtering out rapid
 * repeat clicks.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import org.apache.http.Header;

public class ValidateMobileActivity extends BaseActivity {

    private TextView mBackBtn;
    private Context mContext;
    private EditText mMobile;
    private Button mGetCodeBtn;
    private Button mValidateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_mobile);
        init();
    }

    private void init() {
        mContext = this;
        mMobile = (EditText) findViewById(R.id.mobile);
        mGetCodeBtn = (Button) findViewById(R.id.get_code_btn);
        mValidateBtn = (Button) findViewById(R.id.validate_btn);
        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mValidateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When Utils.isFastClick reports true, the click is dropped before any branch runs,
        // including back.
        if(Utils.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Only a view with id save starts submission, and empty input shows a toast instead of
            // sending a request.
            case R.id.save:
                if (TextUtils.isEmpty(mMobile.getText().toString())) {
                    ToastUtil.setMessage(mContext, "请输入原手机号码");
                } else {
                    validateMobile(mMobile.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter is final because the response callback reads it to fill the broadcast extra.
     */
    private void validateMobile(final String address) {
        try{
            String url = Urls.URL_ADD_INFO;
            RequestParams param = new RequestParams();
            param.put("address", address);
            AsyncHttpClientUtils.post(url, param, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] binaryData) {
                            try {
                                String json = new String(binaryData, "UTF-8");
                                System.out.println("修改地址：：" + json);
                                // Success is decided by a substring match on the raw JSON rather
                                // than by parsing it.
                                if (json.contains("\"error_response\":false")) {
                                    Intent intent = new Intent("com.ellano.stylist.MODIFY_ADDRESS");
                                    intent.putExtra("newAddress", address);
                                    // The broadcast lets any registered receiver pick up the new
                                    // value before this screen finishes.
                                    mContext.sendBroadcast(intent);
                                    finish();
                                } else {
                                    String errorMessage = JsonParseUtil.getErrorMessage(json);
                                    ToastUtil.setMessage(mContext, errorMessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A network failure is ignored: the screen stays open and shows no
                        // message.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] binaryData, Throwable error) {
                        }
                    }
            );
        }catch (Exception e){
            // This outer catch covers building and sending the request; errors inside the callback
            // are caught separately.
            e.printStackTrace();
        }

    }
}
