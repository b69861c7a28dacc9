/*
 * Shows the stylist's notification messages in a list. onCreate binds the views and requests page
 * 1. A successful GET response replaces both the list field and the adapter's data. Tapping a row
 * opens OrderDetailActivity with that message's related_id. The list field is shared by the
 * adapter setup, the response handler and the click handler, so all three must point at the same
 * list.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ellano.stylist.R;
import com.ellano.stylist.adapter.NotificationsAdapter;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.NotificationListResultOfJson;
import com.ellano.stylist.bean.NotificationMessage;
import com.ellano.stylist.utils.AsyncHttpClientUtils;
import com.ellano.stylist.utils.Urls;
import com.ellano.stylist.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 通知消息列表
 *
 */
public class NotificationActivity extends BaseActivity {
    private TextView mBackBtn;
    private Context mContext;
    private ListView mListView;
    /**
     * Backs the click handler. Each successful load replaces this list as a whole rather than
     * appending to it.
     */
    private ArrayList<NotificationMessage> notificationList;
    private NotificationsAdapter notificationsAdapter;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
        // Starts the load right away. The progress bar is hidden only after a response arrives.
        getNotificationList(1, 1);
    }

    private void init() {
        mContext = this;
        mBackBtn = (TextView) findViewById(R.id.back_btn);
        mListView = (ListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        notificationList = new ArrayList<NotificationMessage>();
        // The adapter starts with this empty list, so no rows appear until the first response.
        notificationsAdapter = new NotificationsAdapter(mContext, notificationList);
        mListView.setAdapter(notificationsAdapter);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationMessage notificationMessage = notificationList.get(position);
                String related_id = notificationMessage.related_id;
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // Every notification opens an order detail, with related_id passed under the extra
                // key orderId.
                intent.putExtra("orderId", related_id);
                startActivity(intent);
            }
        });
    }

    /**
     * 消息列表
     */
    private void getNotificationList(final int type, final int page) {
        String url = Urls.URL_GET_MESSAGE_LIST;
        RequestParams params = new RequestParams();
        params.put("page", page);
        AsyncHttpClientUtils.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statuCode, Header[] header, byte[] bytes) {
                String json;
                try {
                    // The body is decoded as UTF-8. The outcome is then chosen by matching text in
                    // the raw JSON, so only success bodies are parsed by Gson.
                    json = new String(bytes, "UTF-8");
                    System.out.println("通知消息列表。。" + json);
                    if (json.contains("\"error_response\":false")) {
                        Gson gson = new Gson();
                        NotificationListResultOfJson listResultBean = gson.fromJson(json, NotificationListResultOfJson.class);
                        // Replacing the field keeps item clicks indexed into the same list the
                        // adapter now shows.
                        notificationList = listResultBean.response;
                        notificationsAdapter.setDataChange(notificationList);
                        mProgressBar.setVisibility(View.GONE);
                    } else if (json.contains("\"code\":13000")) {
                        // Code 13000 triggers Utils.autoLogin, then repeats the same request with
                        // the original type and page.
                        Utils.autoLogin(NotificationActivity.this);
                        getNotificationList(type, page);
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(mContext, "数据加载失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Decoding or parsing errors are only printed, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statuCode, Header[] header, byte[] bytes, Throwable e) {
                // Transport or HTTP failures end the same way as a non-success body: the progress
                // bar is hidden and the load-failure toast is shown.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "数据加载失败！", Toast.LENGTH_LONG).show();
            }
        });
    }
}
