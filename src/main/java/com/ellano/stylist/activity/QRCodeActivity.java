/*
 * Shows a page taken from the "url" intent extra in a WebView and, when the save button is
 * long-pressed, saves the image that page shows. A long press first opens a status dialog that
 * cannot be cancelled. It then reads the src of the page element with id qrcode through JavaScript
 * and downloads that address as a file with OkGo. The download callbacks write the outcome into
 * the dialog's text view, send a media-scan broadcast for the file and close the dialog a second
 * later. The dialog and its text view are shared fields, so showDialog must run before the
 * download reports back.
 */
package com.ellano.stylist.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;

import java.io.File;

public class QRCodeActivity extends BaseActivity {

    private WebView webView;
    private Button saveButton;
    private Dialog dialog;
    /**
     * Created in showDialog and written by both download callbacks, so it has to exist before the
     * download finishes.
     */
    private TextView contentTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        webView = (WebView) findViewById(R.id.webView);
        saveButton = (Button) findViewById(R.id.saveButton);

        // JavaScript and DOM storage are switched on before initData calls loadUrl, so the first
        // page load already runs with them.
        initWebView();
        initListener();
        initData();
    }

    private void initListener() {

        // Returning true consumes the long press, so no ordinary click follows it.
        saveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDialog();
                saveQRCode();
                return true;
            }
        });
    }

    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_qrcode, null);
        contentTV = (TextView) view.findViewById(R.id.contentTV);
        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
        // The window is resized to wrap its content instead of taking the theme's default size.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 保存图片
     */
    private void saveQRCode() {
        // Posting to the WebView runs the script call on the thread that owns the view.
        webView.post(new Runnable() {
            // evaluateJavascript exists only from API 19, which this annotation marks.
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // WebView执行JS方法，并回调JS方法的返回值
                webView.evaluateJavascript("document.getElementById('qrcode').src", new ValueCallback<String>() {
                    public void onReceiveValue(String value) {
                        //回调的值中自带引号，使用该方法移除引号，如result= "aaaa",则使用此方法会返回结果为result= aaaa
                        String url = value.substring(1, value.length() - 1);
                        downLoadQRCode(url);
                    }
                });
            }
        });
    }

    private void downLoadQRCode(String url) {
        Log.i("bzf", "url=" + url);

        OkGo.<File>get(url).execute(new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                if (response.body() != null) {
                    contentTV.setText("保存成功..");
                } else {
                    contentTV.setText("保存失败..");
                }
                // 广播扫描刷新相册
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media-scan broadcast for the saved file's URI lets the gallery index the
                // image.
                Uri uri = Uri.fromFile(response.body());
                scanIntent.setData(uri);
                sendBroadcast(scanIntent);

                dismissDialog();
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                contentTV.setText("保存失败..");
                dismissDialog();
            }

        });
    }

    /**
     * 关闭Dialog
     */
    private void dismissDialog() {
        // The one-second delay keeps the result text readable before the dialog closes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 1000);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 是否允许JavaScript脚本运行
        webSettings.setJavaScriptEnabled(true);
        // 是否使用localStorage
        webView.getSettings().setDomStorageEnabled(true);

    }

    private void initData() {
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
}
