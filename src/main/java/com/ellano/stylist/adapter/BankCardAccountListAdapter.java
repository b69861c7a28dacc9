/*
 * Backs a list of bank card accounts, where each row shows the bank name, the holder name after a
 * "持卡人：" label, and the card number from the Account at that position. Rows are inflated once and
 * reuse a ViewHolder stored in the view's tag, and setDataChanged swaps the whole list.
 */
package com.ellano.stylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellano.stylist.R;
import com.ellano.stylist.bean.Account;

import java.util.List;

/**
 * 银行卡账户列表Adapter
 * 
 */
public class BankCardAccountListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Account> accountList;

	public BankCardAccountListAdapter(Context context, List<Account> accountList) {
		this.mContext = context;
		this.accountList = accountList;
	}

	@Override
	public int getCount() {
		// The list must not be null, and an empty list yields no rows.
		return accountList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available; otherwise its tag already holds
		// the ViewHolder built here, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_bank_card,
					null);
			holder = new ViewHolder();
			holder.mBankName = (TextView) convertView
					.findViewById(R.id.bank_name);
			holder.mAccountName = (TextView) convertView
					.findViewById(R.id.account_name);
			holder.mCardNumber = (TextView) convertView
					.findViewById(R.id.card_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Account account = accountList.get(position);
		// 开户行、持卡人、卡号
		holder.mBankName.setText(account.bank_name);
		holder.mAccountName.setText("持卡人：" + account.account_name);
		holder.mCardNumber.setText(account.account_id);
		return convertView;
	}

	/**
	 * Keeps the list reference passed in and redraws.
	 */
	public void setDataChanged(List<Account> accountList) {
		this.accountList = accountList;
		this.notifyDataSetChanged();
	}

	/** ViewHolder **/
	private class ViewHolder {
		TextView mBankName, mAccountName, mCardNumber;
	}
}
