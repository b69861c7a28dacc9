/*
 * Plain holder for one payout account of a stylist; type picks bank, WeChat or Alipay, and
 * bank_name only applies to the bank kind.
 */
package com.ellano.stylist.bean;

public class Account {
	
	public int id;//账号id
	public String stylist_id;//所属造型师用户id
	public int type;//账号类型：1：银行账号，2：微信收款账号，3：支付宝收款
	public String account_name;//所属账号名：持有人姓名
	public String bank_name;//如果为银行卡填写开户行
	public String account_id;//账号：银行账号/支付宝账户/微信账户
	
	@Override
	public String toString() {
		return "Account [id=" + id + ", stylist_id=" + stylist_id + ", type="
				+ type + ", account_name=" + account_name + ", bank_name="
				+ bank_name + ", account_id=" + account_id + "]";
	}
	
	

}
