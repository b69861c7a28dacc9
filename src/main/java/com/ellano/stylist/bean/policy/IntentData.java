/*
 * Process-wide holder for the images picked during stylist sign-up, so that reopening the profile
 * form can show them again. The URL fields record which remote images were already downloaded, so
 * those images are not fetched a second time.
 */
package com.ellano.stylist.bean.policy;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 用于存储入驻时需要上传的图片（以便重新编辑资料的时候，重新加载回来）
 */
public class IntentData {

	private static IntentData instance;

	private IntentData() {
	}

	/**
	 * Creates the single instance lazily on the first call; its state then lasts for the life of
	 * the process.
	 */
	public static IntentData getInstance() {
		if (instance == null) {
			instance = new IntentData();
		}
		return instance;
	}

	/**
	 * Starts as an empty list, while idcardBitmap and both URL fields start as null, so callers
	 * must null-check those.
	 */
	private ArrayList<Bitmap> worksBitmap = new ArrayList<>();
	private ArrayList<Bitmap> idcardBitmap;
	/**
	 * 用于重新编辑时判断 作品图是否已经下载，避免重新下载作品图
	 */
	private ArrayList<String> worksUrlList;
	/**
	 * 用于重新编辑时判断身份证照是否已经下载，避免重新下载身份证照
	 */
	private String idcardUrl;

	/**
	 * Keeps the caller's list reference itself, so later changes the caller makes to that list
	 * show here too.
	 */
	public void setWorksBitmap(ArrayList<Bitmap> worksBitmap) {
		this.worksBitmap = worksBitmap;
	}

	public ArrayList<Bitmap> getWorksBitmap() {
		return worksBitmap;
	}

	public void setIdcardBitmap(ArrayList<Bitmap> idcardBitmap) {
		this.idcardBitmap = idcardBitmap;
	}

	public ArrayList<Bitmap> getIdcardBitmap() {
		return idcardBitmap;
	}

	public ArrayList<String> getWorksUrlList() {
		return worksUrlList;
	}

	public void setWorksUrlList(ArrayList<String> worksUrlList) {
		this.worksUrlList = worksUrlList;
	}

	public String getIdcardUrl() {
		return idcardUrl;
	}

	public void setIdcardUrl(String idcardUrl) {
		this.idcardUrl = idcardUrl;
	}

}
