/*
 * Delivery and contact details attached to an Order, carrying both the numeric region IDs and
 * their display names for province, city and district.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class Contact implements Serializable{
	public String send_time;
	public String order_id;
	public String consignee;//收货人
	public String address;//地址
	public String postscript;//附言
	public Integer province_id;//省份ID
	public Integer city_id;//城市ID
	public Integer area_id;//地区ID
	public String mobile;//手机号码
	public String city;//城市
	public String district;//地区
	public String province;//省份
}
