/*
 * Edits the stylist's address. The current value arrives as the "stylist_address" extra and
 * prefills the field, and saving posts the new text to the server. On a successful response, the
 * screen broadcasts the MODIFY_ADDRESS action carrying "newAddress" so other screens can show the
 * change, then closes. An error response shows the server's message and keeps the screen open.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class ModifyAddressActivity extends BaseActivity {

    private EditText mAddress;
    private TextView mBackBtn;
    private TextView mSaveBtn;
    private Context mContext;
    private String oldAddress;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_modify_address);
        init ();
    }

    private void init () {
        mContext = this;
        mAddress = (EditText) findViewById (R.id.address_edt);
        mBackBtn = (TextView) findViewById (R.id.back_btn);
        mSaveBtn = (TextView) findViewById (R.id.save);
        mBackBtn.setOnClickListener (this);
        mSaveBtn.setOnClickListener (this);
        oldAddress = getIntent ().getStringExtra ("stylist_address");
        mAddress.setText (oldAddress);
        // Places the cursor at the end of the existing address so typing appends to it.
        mAddress.setSelection (oldAddress.length ());
    }

    @Override
    public void onClick (View v) {
        if (!Utils.isFastClick ()) {
            switch (v.getId ()) {
                case R.id.back_btn:
                    finish ();
                    break;
                case R.id.save:
                    // Only a completely empty field is rejected; text made only of spaces passes
                    // and is sent.
                    if (TextUtils.isEmpty (mAddress.getText ().toString ())) {
                        ToastUtil.setMessage (mContext, "地址不能为空");
                    } else {
                        modifyAddress (mAddress.getText ().toString ());
                    }
                    break;
            }
        }
    }

    /**
     * 修改地址，若成功则发送广播动态显示修改
     */
    private void modifyAddress (final String address) {
        try {
            String url = Urls.URL_ADD_INFO;
            RequestParams params = new RequestParams ();
            // Only the address field is posted to URL_ADD_INFO.
            params.put ("address", address);
            AsyncHttpClientUtils.post (url, params, new AsyncHttpResponseHandler () {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String (responseBody, "UTF-8");
                        System.out.println ("修改地址：：" + result);
                        // Success is judged by a literal substring in the raw body, with the exact
                        // spacing shown.
                        if (result.contains ("\"error_response\":false")) {
                            Intent intent = new Intent ("com.ellano.stylist.MODIFY_ADDRESS");
                            intent.putExtra ("newAddress", address);
                            // Receivers get the text the user submitted, not a value read back
                            // from the server; the screen closes only after the broadcast is sent.
                            mContext.sendBroadcast (intent);
                            finish ();
                        } else {
                            String errorMessage = JsonParseUtil.getErrorMessage (result);
                            ToastUtil.setMessage (mContext, errorMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                }

                @Override
                public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On a network failure the screen stays open with the edited text, so the user
                    // can try again.
                    ToastUtil.setMessage (mContext, "保存失败");
                }
            });
        } catch (Exception e) {
            // The outer catch covers building and sending the request; errors there are only
            // printed.
            e.printStackTrace ();
        }
    }

}
