/*
 * Customer account profile nested in login and user-info responses. Balance, points and discount
 * are strings that callers must parse before using them as numbers. sex, region IDs and is_stylist
 * are Integers and may be null.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 261161863452212804L;
	// 用户ID
	public String user_id;
	// 帐号(手机号)
	public String mobile;
	// 账号(邮箱)
	public String email;
		// 用户昵称
	public String nick;
		// 用户真实姓名
	public String real_name;
	// 用户出生日期
	public String birthday;
	// 用户地址
	public String address;
	// 头像
	public String avatar;
	// 固定电话
	public String telphone;
	// 余额
	public String balance;
	// 性别
	public Integer sex;
	// 省份ID
	public Integer province_id;
	// 城市ID
	public Integer city_id;
	// 地区ID
	public Integer area_id;
	// 地址类型：0账单地址（收货地址）
	public String addr_type;
	// 用户服务状态：0.正常服务用户 1.冻结服务用户
	public String login_status;
	// 用户服务客户：0、1、2 分别对应不同客服
	public String service_customer;
	// 渠道
	public String channel;
	// 来源
	public String source;
	// 最后登录时间
	public String last_login_time;
	// 积分
	public String points;
	// 优惠券
	public String discount;
	//是否是造型师
	public Integer is_stylist;

	//三种注册时创建的用户名
	public String user_name;
	/**
	 * Kept apart from user_id; each maps from its own JSON key, so check which one a response
	 * fills before relying on it.
	 */
	public String id;
}
