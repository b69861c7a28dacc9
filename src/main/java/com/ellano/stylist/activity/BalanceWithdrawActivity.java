/*
 * Withdrawal screen with a back button that closes it and an account row that opens
 * ChooseAccountActivity, both handled in one onClick that drops quick repeat taps.
 */
package com.ellano.stylist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.base.BaseActivity;
import com.ellano.stylist.utils.Utils;

/**
 * 提现
 */
public class BalanceWithdrawActivity extends BaseActivity {
	
	private TextView mBackBtn;
	private RelativeLayout mChooseAccount;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_withdraw);
		init();
	}
	
	private void init(){
		mContext=this;
		mChooseAccount=(RelativeLayout) findViewById(R.id.choose_account);
		mBackBtn=(TextView) findViewById(R.id.back_btn);
		mChooseAccount.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click, including taps that are then dropped
		// as too fast.
		super.onClick(v);
		if(!Utils.isFastClick()){
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.choose_account:
				Intent intent=new Intent(mContext,ChooseAccountActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
