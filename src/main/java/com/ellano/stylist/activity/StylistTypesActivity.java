/*
 * Lets the user choose stylist types by toggling two text options, then returns the choice to the
 * calling activity. Each tap flips a selection flag and swaps that option's text colour and
 * background. save() turns the pair of flags into a numeric code and a display name, puts both in
 * the result intent with Constant.RESULT_OK_STYLIST_TYPE_CHOOSE, and closes the screen. The
 * display names are the option views' own text, read once during init().
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.Constant;
import com.ellano.stylist.utils.ToastUtil;

public class StylistTypesActivity extends BaseActivity {

	private TextView mBackBtn, mSaveBtn, mMakeuperArtist, mEyelashes,
			mManicurist;
	private Context mContext;

	private int stylistType;//技师类型
	private String makeuperArtist;
	private String eyelashes;
	private String manicurist;
	private String stylistTypeName;//技师类型名
	/**
	 * Only these two flags feed save(); the manicurist option has no flag and no case in onClick.
	 */
	boolean makeuperSelected = false, eyelashesSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stylist_types);
		init();
	}

	private void init() {
		mContext = this;
		mBackBtn = (TextView) findViewById(R.id.back_btn);
		mSaveBtn = (TextView) findViewById(R.id.save);
		mMakeuperArtist = (TextView) findViewById(R.id.type_makeuper_artist);
		mEyelashes = (TextView) findViewById(R.id.type_eyelashes);
		mManicurist = (TextView) findViewById(R.id.type_manicurist);

		mBackBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mMakeuperArtist.setOnClickListener(this);
		mEyelashes.setOnClickListener(this);
		mManicurist.setOnClickListener(this);
		
		// 美甲师不可点击
		mManicurist.setClickable(false);
		loadTypeName();
	}
	
	/**
	 * Caches the trimmed labels so the name returned to the caller matches what the layout shows.
	 */
	private void loadTypeName() {
		makeuperArtist = mMakeuperArtist.getText().toString().trim();
		eyelashes = mEyelashes.getText().toString().trim();
		manicurist = mManicurist.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Unlike the other screens, there is no fast-click guard here, so every tap toggles.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save:
			save();
			break;
		case R.id.type_makeuper_artist:
			if (!makeuperSelected) {
				makeuperSelected = true;
				mMakeuperArtist.setTextColor(Color.parseColor("#ffffff"));
				mMakeuperArtist
						.setBackgroundResource(R.drawable.shape_stylist_type_item_selected);
			} else {
				makeuperSelected = false;
				mMakeuperArtist.setTextColor(Color.parseColor("#e56a8d"));
				mMakeuperArtist
						.setBackgroundResource(R.drawable.shape_stylist_type_item);
			}
			break;
		case R.id.type_eyelashes:
			if (!eyelashesSelected) {
				eyelashesSelected = true;
				mEyelashes.setTextColor(Color.parseColor("#ffffff"));
				mEyelashes
						.setBackgroundResource(R.drawable.shape_stylist_type_item_selected);
			} else {
				eyelashesSelected = false;
				mEyelashes.setTextColor(Color.parseColor("#e56a8d"));
				mEyelashes.setBackgroundResource(R.drawable.shape_stylist_type_item);
			}
			break;
		}
	}

	private void save() {
		// With nothing selected, a toast asks for a choice, and the screen stays open with no
		// result set.
		if (!makeuperSelected && !eyelashesSelected) {
			ToastUtil.setMessage(mContext, "请选择技师类型");
		} else {
			// The codes combine like bit flags: makeup artist is 1, eyelashes is 64, and both
			// together give 65 = 1 + 64. For both, the name is the two labels joined by a
			// full-width comma.
			if (makeuperSelected && !eyelashesSelected) {
				//化妆师
				stylistType = 1;
				stylistTypeName = makeuperArtist;
			} else if (!makeuperSelected && eyelashesSelected) {
				//睫毛师
				stylistType = 64;
				stylistTypeName = eyelashes;
			} else if (makeuperSelected && eyelashesSelected) {
				//化妆师 + 睫毛师
				stylistType = 65;
				stylistTypeName = makeuperArtist+"，"+eyelashes;
			}
			Intent intent = new Intent();
			intent.putExtra("stylistType", stylistType);
			intent.putExtra("stylistTypeName", stylistTypeName);
			// The result code is Constant.RESULT_OK_STYLIST_TYPE_CHOOSE rather than RESULT_OK, so
			// the caller has to test for that value when it reads the result.
			setResult(Constant.RESULT_OK_STYLIST_TYPE_CHOOSE,intent);
			finish();
		}
	}
}
