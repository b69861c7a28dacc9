/*
 * File helpers for photos taken or picked from the gallery: checking external storage, resolving a
 * gallery Uri to a file path, copying a file, decoding a downscaled Bitmap, and writing a Bitmap
 * as JPEG. copyPic and saveFile create missing parent folders before writing, and both let
 * IOException reach the caller.
 */
package com.ellano.stylist.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、选图后的图片处理：路径、复制、压缩、保存
 */
public class SelectImageUtils {

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDcard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 图片缓存文件夹：SD卡根目录下的pic_caches
	 */
	public static String getCacheDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pic_caches";
	}

	/**
	 * 由图库返回的Uri得到图片的文件路径
	 */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Uris with the file: scheme already carry the path. Others are looked up in the media
		// store's DATA column, which gives null when the cursor is null or empty.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 复制图片文件
	 */
	public static void copyPic(String fromPath, String toPath) throws IOException {
		File toFile = new File(toPath);
		if (toFile.getParentFile() != null) {
			toFile.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(fromPath);
		OutputStream out = new FileOutputStream(toFile);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 按比例缩小图片：长边不超过800，短边不超过480
	 */
	public static Bitmap compressForScaleFromPath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, and the
		// real decode below reuses the same options.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Halves until both sides fit: a 3264x2448 photo goes through 1, 2 and 4 (816 is still
		// over 800) and stops at 8, giving about 408x306.
		while (longSide / sampleSize > 800 || shortSide / sampleSize > 480) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以jpg格式保存到指定路径
	 */
	public static File saveFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// Always writes JPEG at quality 80, whatever extension the path has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}
}
