/*
 * Shows a fullscreen splash animation while it asks the server for the latest app version, then
 * either opens MainActivity or offers an update. The animation's length sets the minimum splash
 * time: onResume starts it and records startTime, and both version callbacks wait out whatever
 * time remains before acting. When the installed versionCode is lower than the server's and an
 * update entry exists, an update dialog appears. A forced update downloads the APK here behind a
 * progress dialog and launches the installer, while an optional one hands the URL to
 * DownloadService and moves on. Every other path, errors included, ends in skip.
 */
package com.ellano.stylist.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.ellano.stylist.R;
import com.ellano.stylist.activity.MainActivity;
import com.ellano.stylist.bean.AppUPdate;
import com.ellano.stylist.service.DownloadService;
import com.ellano.stylist.utils.AppUtils;
import com.ellano.stylist.utils.DensityUtil;
import com.ellano.stylist.utils.NetworkUtils;
import com.ellano.stylist.utils.ServerSwitchUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StartActivity extends BaseActivity {

    private GifImageView gifImageView;
    private GifDrawable gifDrawable;
    private int mVersionCode;// 当前版本号
    private TextView mMessage;
    private Button mPositiveButton, mNegativeButton;
    private TextView downloadStatusTV;
    /**
     * The dialogs are fields because listeners and download callbacks dismiss or reopen them
     * later. updateDialog in particular is shown again after a failed download or a declined
     * mobile-data prompt.
     */
    private Dialog updateDialog;
    private Dialog downloadProgressDialog;
    private Dialog networkDialog;
    private NumberProgressBar downloadProgressBar;
    /**
     * Recorded in onResume when the animation starts; the version callbacks measure elapsed splash
     * time from here.
     */
    private long startTime;
    /**
     * Animation length in milliseconds, used as the minimum splash time. It stays 0 if the GIF
     * fails to load, so the next step then follows the response at once.
     */
    private int durationTime;

    /**
     * 是否已显示过引导页
     */
    public boolean is_guide_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //隐藏虚拟按键
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_start);

        // initView sets durationTime before the request goes out, so the callbacks can compute the
        // remaining wait.
        initView();
        checkVersion();
    }

    /**
     * Any exception in parsing or handling the response is sent to getVersionInfoFail. Every
     * outcome therefore ends in either the update flow or skip.
     */
    private void checkVersion() {
        OkGo.<String>get(ServerSwitchUtils.GET_APP_VERSION)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String json = response.body();
                            Log.i("http", ServerSwitchUtils.GET_APP_VERSION + "---json=" + json);
                            AppUPdate appUPdate = new Gson().fromJson(json, AppUPdate.class);

                            getVersionInfoSuccess(appUPdate);
                        } catch (Exception e) {
                            e.printStackTrace();
                            getVersionInfoFail();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        getVersionInfoFail();
                    }
                });
    }

    /**
     * get版本信息失败
     */
    public void getVersionInfoFail() {

        long endTime = System.currentTimeMillis();
        long expendTime = endTime - startTime;

        // Remaining splash time. A 3000 ms animation with a failed response after 1200 ms waits
        // another 1800 ms; a response after 3500 ms gives -500, and skip runs at once.
        long delay_time = durationTime - expendTime;

        if (delay_time > 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    skip();
                }
            }, delay_time);
        } else {
            skip();
        }

    }

    /**
     * get版本信息成功
     *
     * @param appUpdate
     */
    public void getVersionInfoSuccess(final AppUPdate appUpdate) {

        long endTime = System.currentTimeMillis();
        long expendTime = endTime - startTime;

        // Same timing rule as the failure path, so the update dialog does not appear before the
        // animation's duration has elapsed.
        long delay_time = durationTime - expendTime;

        if (delay_time > 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    toGoByVersion(appUpdate);
                }
            }, delay_time);
        } else {
            toGoByVersion(appUpdate);
        }
    }

    /**
     * 升级控制逻辑
     */
    private void toGoByVersion(AppUPdate appUpdate) {
        if (isFinishing()) {// 启动页已退出（如按了返回键），不再弹框或跳转
            return;
        }

        // A non-numeric v or a missing list throws here and is caught, so a malformed response
        // still leads to skip.
        try {
            // 如果当前版本小于接口的版本号，则弹出更新推送。
            if (getVersionCode() < Integer.parseInt(appUpdate.v) && appUpdate.list.size() > 0) {
                // Only the first entry is used, both for the dialog text and for the download URL.
                AppUPdate.Update update = appUpdate.list.get(0);
                showUpdateDialog(update, appUpdate.forced_update);// 弹框
            } else {
                skip();
            }
        } catch (Exception e) {
            e.printStackTrace();
            skip();
        }

    }

    /**
     * 更新提示弹框
     */
    protected void showUpdateDialog(final AppUPdate.Update update, final int forced_update) {
        // The positive button starts the download path; the negative one goes straight to
        // MainActivity.
        View view = View.inflate(getApplicationContext(), R.layout.dialog_update_custom, null);
        mPositiveButton = (Button) view.findViewById(R.id.positiveButton);
        mNegativeButton = (Button) view.findViewById(R.id.negativeButton);
        // A forced update hides the negative button, and setCancelable(false) below also blocks
        // the back key, so updating is the only way forward.
        if (forced_update == AppUPdate.UpdateType.FORCED) {
            mNegativeButton.setVisibility(View.GONE);
        }
        mMessage = (TextView) view.findViewById(R.id.message);

        mPositiveButton.setText("立即更新");
        mMessage.setText(update.description);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed but kept, so a failed download or a declined network
                // prompt can show it again.
                updateDialog.dismiss();

                // The download starts at once only on Wi-Fi. Otherwise the user must first confirm
                // in the network dialog.
                if (NetworkUtils.isWifiAvailable() && NetworkUtils.isWifiConnected()) {
                    startDownload(update.url, forced_update);
                } else {
                    showNetworkStatusDialog(update.url, forced_update);
                }

            }
        });
        mNegativeButton.setText("稍后再说");
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                skip();
            }
        });

        updateDialog = new Dialog(this, R.style.MyDialog);
        updateDialog.setContentView(view);
        updateDialog.setCancelable(false);
        updateDialog.show();
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();

        int width = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(getBaseContext(), 32));// 给左右边距都留16dp
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width;
        params.height = height;
        updateDialog.getWindow().setAttributes(params);
    }

    /**
     * 显示没有wifi时，确定提示弹框
     */
    private void showNetworkStatusDialog(final String url, final int forced_update) {
        // Confirming downloads anyway. Declining returns to the update dialog instead of leaving
        // the splash screen.
        View view = View.inflate(getApplicationContext(), R.layout.dialog_update_network_status, null);
        view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();

                startDownload(url, forced_update);

            }
        });
        view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkDialog.dismiss();

                updateDialog.show();
            }
        });
        networkDialog = new Dialog(this, R.style.MyDialog);
        networkDialog.setContentView(view);
        networkDialog.setCancelable(false);
        networkDialog.show();
        networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = networkDialog.getWindow().getAttributes();

        int width = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(getBaseContext(), 32));// 给左右边距都留16dp
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = width;
        params.height = height;
        networkDialog.getWindow().setAttributes(params);
    }

    /**
     * Forced updates download inside this activity behind a blocking progress dialog. Optional
     * ones go to DownloadService with the URL as its "url" extra, and the user continues to
     * MainActivity while it runs.
     */
    private void startDownload(String url, int forced_update) {
        if (forced_update == AppUPdate.UpdateType.FORCED) {
            showDownloadProgressDialog();
            downloadApk(url);
        } else {
            // 开启后台下载服务
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("url", url);
            startService(intent);
            skip();
        }
    }

    /**
     * 显示强制更新进度条
     */
    private void showDownloadProgressDialog() {
        // Stores the status text and progress bar in fields that downloadApk's callbacks update,
        // so this must run before downloadApk, as startDownload does.
        View view = getLayoutInflater().inflate(R.layout.dialog_apk_download_progress, null);
        downloadStatusTV = (TextView) view.findViewById(R.id.statusTV);
        downloadProgressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        downloadProgressDialog = new Dialog(this, R.style.MyDialog);
        downloadProgressDialog.setContentView(view);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.show();
        downloadProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = downloadProgressDialog.getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        downloadProgressDialog.getWindow().setAttributes(params);
    }

    public void downloadApk(String url) {
        // The request is tagged with this activity for OkGo's tag-based lookup. The identity
        // encoding asks the server not to compress the body, so the reported total size matches
        // the bytes received.
        OkGo.<File>get(url).tag(this)//
                .headers("Accept-Encoding", "identity")
                .execute(new FileCallback() {

                    @Override
                    public void onSuccess(Response<File> response) {
                        downloadApkSuccess(response.body());
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Multiplying before dividing keeps the percentage in long arithmetic. For
                        // example, 512 of 2048 bytes gives 51200 / 2048 = 25, whereas dividing
                        // first would give 0.
                        downloadApkProcesss((int) (progress.currentSize * 100 / progress.totalSize));
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        downloadStatusTV.setText("下载失败");
                        Toast.makeText(StartActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                        downloadProgressDialog.dismiss();
                        updateDialog.show();// 回到更新弹框，可重新下载
                    }
                });
    }

    public void downloadApkProcesss(int progress) {
        downloadProgressBar.setProgress(progress);
    }

    /**
     * Launches the installer and finishes the splash, so on the forced path MainActivity is never
     * started.
     */
    public void downloadApkSuccess(File apkFile) {
        downloadStatusTV.setText("下载完成");
        downloadProgressBar.setProgress(100);
        // 打开系统安装程序
        AppUtils.installApk(getBaseContext(), apkFile);
        downloadProgressDialog.dismiss();
        finish();
    }

    /**
     * 得到当前版本号
     *
     * @return
     */
    private int getVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionCode = packageInfo.versionCode;
            return mVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A result of -1 makes any non-negative server version count as newer, so the update
            // dialog is offered.
            return -1;
        }
    }

    /**
     * startTime is set after start(). If the GIF failed to load, start() throws, the empty catch
     * swallows it and startTime stays 0. The remaining wait is then negative, so the next step
     * runs at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            gifDrawable.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The catch covers a drawable that was never created because loading failed.
            gifDrawable.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.anima);
            // Plays a single loop and is stopped at once, so playback begins in onResume together
            // with startTime.
            gifDrawable.setLoopCount(1);
            durationTime = gifDrawable.getDuration();
            gifDrawable.stop();
            gifImageView.setBackground(gifDrawable);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 流程跳转
     */
    private void skip() {
        // Delayed callbacks and dialog buttons all reach here. This check stops a late call from
        // opening MainActivity after the splash has already been closed, for example by the back
        // key.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
