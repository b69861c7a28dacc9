/*
 * Shows why a stylist's review was rejected and lets the user reopen WriteDetailInfoActivity to
 * apply again. The Stylist comes in as the serialized "stylist" extra, and the same object is
 * passed on together with the incoming "isRegister" flag.
 */
package com.ellano.stylist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.bean.Stylist;

/**
 * 查看未通过审核的原因
 */
public class CheckReasonActivity extends BaseActivity {
	
	private TextView mBackBtn;
	private TextView mReason;
	private Button mApplyAgainBtn;
	private Stylist stylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_reason);
		init();
	}

	private void init(){
		mBackBtn=(TextView) findViewById(R.id.back_btn);
		mReason=(TextView) findViewById(R.id.reason);
		mApplyAgainBtn=(Button) findViewById(R.id.apply_again_btn);
		// When the extra is missing, stylist stays null and the reason view keeps its layout
		// default text.
		stylist=(Stylist) getIntent().getSerializableExtra("stylist");//获取到传递过来的bean数据
		if(stylist!=null){
			mReason.setText(stylist.reason);
		}
		mBackBtn.setOnClickListener(this);
		mApplyAgainBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.apply_again_btn:
			Intent intent=new Intent(this,WriteDetailInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("stylist", stylist);
			// isRegister falls back to false when the starting intent did not carry it, and the
			// stylist is put into the bundle even if it is null.
			intent.putExtra("isRegister", getIntent().getBooleanExtra("isRegister", false));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
