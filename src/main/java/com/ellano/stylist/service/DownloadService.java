/*
 * Downloads an APK from the url extra of the starting intent and shows its progress in one ongoing
 * notification. When the file arrives, it opens the system installer for it only if its package
 * name and signatures match the installed app. onStartCommand calls CreateInform, which posts the
 * start notification and starts an OkGo request; the request's callbacks update or cancel the
 * notification, pass the file to installApk and stop the service. nm and notifyId are shared by
 * these steps, so CreateInform must set nm before any callback uses it.
 */
package com.ellano.stylist.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.ellano.stylist.R;

import java.io.File;
import java.util.Arrays;

public class DownloadService extends Service {
    private Intent installIntent;
    private Context context;
    private NotificationManager nm;
    /**
     * Each notify with this id replaces the previous one, so start, progress and completion share
     * one notification.
     */
    private int notifyId = 100;

    @Override
    public void onCreate() {
        super.onCreate();
        // context supplies the app name used as the notification title.
        context = this.getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        CreateInform(url);
        // Restarted after being killed with this intent again (a sticky restart would pass null).
        return START_REDELIVER_INTENT;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void CreateInform(String url) {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(0);
        nm.notify(notifyId, notification);

        downloadApk(url);
    }

    private Notification getNotification(int progress) {
        CharSequence contentText;
        // 0 and 100 get fixed texts; any other value shows as a percentage, e.g. 42 becomes "42%".
        if (progress == 0) {
            contentText = "开始下载.....";
        } else if (progress == 100) {
            contentText = "下载完成";
        } else {
            contentText = progress + "%";
        }

        Notification.Builder builder = new Notification.Builder(getBaseContext());
        // setOngoing keeps the user from swiping the notification away while the download runs.
        builder.setSmallIcon(R.mipmap.ic_launcher).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(contentText).setWhen(System.currentTimeMillis()).
                setProgress(100, progress, false).
                setOngoing(true);
        return builder.build();
    }


    protected void downloadApk(String url) {

        // Tagged with the service so OkGo can identify its requests; Accept-Encoding identity asks
        // the server for an uncompressed body.
        OkGo.<File>get(url)
                .tag(this)
                .headers("Accept-Encoding", "identity")
                .execute(new FileCallback() {

                    @Override
                    public void onSuccess(Response<File> response) {
                        Notification notification = getNotification(100);
                        nm.notify(notifyId, notification);
                        // The completion notification is cancelled right after being posted,
                        // before the installer is opened.
                        nm.cancel(notifyId);
                        installApk(response.body());
                        stopSelf();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Multiplying before dividing keeps the long arithmetic from truncating to
                        // zero: 333 of 1000 bytes gives 33300 / 1000 = 33, whereas 333 / 1000
                        // would give 0.
                        Notification notification = getNotification((int) (100 * progress.currentSize / progress.totalSize));
                        nm.notify(notifyId, notification);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // On failure no file reaches installApk; the notification is removed and
                        // the service stops.
                        nm.cancel(notifyId);
                        stopSelf();
                    }
                });
    }


    private boolean isSignedLikeThisApp(File apkFile) {
        if (apkFile == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, report signatures and carry this app's package name before any
        // signatures are compared.
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same number of signatures in the same order, each equal
            // to its counterpart.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File apkFile) {
        // An APK that fails the check is deleted and no installer is shown.
        if (!isSignedLikeThisApp(apkFile)) {
            if (apkFile != null) {
                apkFile.delete();
            }
            return;
        }
        installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 由于没有在Activity环境下启动Activity,需要设置该标签
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        startActivity(installIntent);
    }
}
