/*
 * Checks for an app update. checkVersionName fetches the version record, compares its version code
 * with the installed one, and shows an update dialog for the first entry when the server version
 * is newer. Confirming starts DownloadService with that entry's url, while declining just closes
 * the dialog. The shared instance keeps an activity for the dialog and a context for the version
 * lookup and the service, so setActivity and setContext must be called before checkVersionName.
 */
package com.ellano.stylist.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ellano.stylist.bean.AppUPdate;
import com.ellano.stylist.service.DownloadService;
import com.ellano.stylist.widget.CustomDialog;

import org.apache.http.Header;

/**
 * 版本更新：获取服务器上的版本信息，有新版本时提示更新并在后台下载
 */
public class AppVersionManager {

	private static AppVersionManager instance;
	private Activity activity;
	private Context context;

	private AppVersionManager() {
	}

	public static synchronized AppVersionManager getInstance() {
		if (instance == null) {
			instance = new AppVersionManager();
		}
		return instance;
	}

	/**
	 * 显示更新提示框的界面
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 检查版本：当前版本号小于服务器的版本号且有更新内容时弹出更新提示
	 */
	public void checkVersionName() {
		AsyncHttpClientUtils.get(Urls.URL_GET_VERSION, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					AppUPdate appUpdate = new Gson().fromJson(json, AppUPdate.class);
					// Compares integer codes: installed 5 against "6" shows the dialog. A
					// non-numeric v or a null context throws into the catch below, so no dialog
					// appears.
					if (getVersionCode(context) < Integer.parseInt(appUpdate.v)
							&& appUpdate.list != null && appUpdate.list.size() > 0) {
						showUpdateDialog(appUpdate.list.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored, and no dialog or message follows.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void showUpdateDialog(final AppUPdate.Update update) {
		// The response arrives later, so the screen may be gone by then, and in that case no
		// dialog is built.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new CustomDialog.Builder(activity).setMessage(update.description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 开启后台下载服务
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("url", update.url);
						context.startService(intent);
					}
				}).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 当前版本号
	 */
	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A result of -1 makes any server code of 0 or above count as newer.
			return -1;
		}
	}

	/**
	 * 当前版本名
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers get an empty string when the package lookup fails.
			return "";
		}
	}
}
