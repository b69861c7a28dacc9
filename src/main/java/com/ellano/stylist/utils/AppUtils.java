/*
 * Hands an apk file to the system installer through an ACTION_VIEW intent; a null or missing file
 * does nothing.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtils {

	/**
	 * 打开系统安装程序安装apk
	 */
	public static void installApk(Context context, File apkFile) {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 不在Activity中启动Activity，需要新任务栈
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The package-archive MIME type is what routes the file Uri to the installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
