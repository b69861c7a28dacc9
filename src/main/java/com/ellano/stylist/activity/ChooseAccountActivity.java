/*
 * Lists the user's withdrawal accounts. On creation it wires up the list, then fetches accounts
 * from the server. Bank accounts (type 1) go into the list adapter, while the account number of
 * any other type is shown in a separate text view. Back closes the screen and the add button opens
 * AddBankCardActivity, both behind the fast-click guard.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.BankCardAccountListAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Account;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.JsonParseUtil;
import com.ellano.stylist.utils.ToastUtil;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAccountActivity extends BaseActivity {

    private TextView mBackBtn;
    private Button mAddBtn;
    private ListView mBankCardAccountListView;
    private Context mContext;
    private BankCardAccountListAdapter mBankCardAccountAdapter;
    /**
     * This same list is handed to the adapter in init; the network callback appends to it and then
     * tells the adapter to refresh.
     */
    private List<Account> accountList = new ArrayList<Account>();
    private ImageView mAccountIcon;// 账户图标
    private TextView mAccountNumber;// 非银行账户的账号

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_choose_account);
        init ();
        // init must run first because the response handler writes to the adapter and to
        // mAccountNumber, which init creates.
        getAccount ();
    }

    private void init () {
        mContext = this;
        mBackBtn = (TextView) findViewById (R.id.back_btn);
        mAddBtn = (Button) findViewById (R.id.add_btn);
        mBankCardAccountListView = (ListView) findViewById (R.id.card_listview);
        mAccountIcon = (ImageView) findViewById (R.id.account_icon);
        mAccountNumber = (TextView) findViewById (R.id.account_number);

        mBankCardAccountAdapter = new BankCardAccountListAdapter (mContext, accountList);
        mBankCardAccountListView.setAdapter (mBankCardAccountAdapter);
        mAddBtn.setOnClickListener (this);
        mBackBtn.setOnClickListener (this);
    }

    @Override
    public void onClick (View v) {
        super.onClick (v);
        // Returns early to drop taps that come too close to the previous one.
        if (Utils.isFastClick ())
            return;
        switch (v.getId ()) {
            case R.id.back_btn:
                finish ();
                break;
            case R.id.add_btn:
                Intent intent = new Intent (mContext, AddBankCardActivity.class);
                startActivity (intent);
                break;
            default:
                break;
        }
    }

    private void getAccount () {
        String url = Urls.URL_STYLIST_GETACCOUNT;
        AsyncHttpClientUtils.get (url, new AsyncHttpResponseHandler () {

            @Override
            public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String (responseBody, "UTF-8");
                    System.out.println ("获取绑定的账户信息：：" + result);
                    // Success is detected by a substring match on the raw text, so the field must
                    // appear with exactly this spacing; any other body is treated as an error
                    // response.
                    if (result.contains ("\"error_response\":false")) {
                        JSONObject jsonObject = new JSONObject (result);
                        JSONArray jsonArray = jsonObject.getJSONArray ("response");
                        // Each element needs type, id and account_id. A missing key throws, and
                        // the outer catch only prints it, so accounts added before the failure sit
                        // in the list without the adapter being refreshed.
                        for (int i = 0; i < jsonArray.length (); i++) {
                            JSONObject object = jsonArray.getJSONObject (i);
                            Account account = new Account ();
                            int type = object.getInt ("type");
                            account.type = type;
                            account.id = object.getInt ("id");
                            account.account_id = object.getString ("account_id");
                            if (type == 1) {// 类型为1（银行账户）
                                account.account_name = object.getString ("account_name");
                                account.bank_name = object.getString ("bank_name");
                                accountList.add (account);// 把这些银行账户添加到集合中
                            } else {// 其他类型账户，直接显示账号
                                // If several non-bank accounts come back, each one overwrites this
                                // text, so only the last one's account_id stays visible.
                                mAccountNumber.setText (account.account_id);
                            }
                        }
                        mBankCardAccountAdapter.setDataChanged (accountList);
                    } else {
                        String errorReason = JsonParseUtil.getErrorMessage (result);
                        // A "not logged in" message triggers an automatic login and then repeats
                        // this same request.
                        if (errorReason.equals ("未登录")) {// 重新登录后再次获取
                            Utils.autoLogin (ChooseAccountActivity.this);
                            getAccount ();
                        } else {
                            ToastUtil.setMessage (mContext, errorReason);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }

            @Override
            public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures only show a toast, and the list stays as it was.
                ToastUtil.setMessage (mContext, "数据加载失败！");
            }
        });
    }
}
