/*
 * Stylist profile as exchanged with the server: identity, verification state, type, star level and
 * location. Codes such as type and is_check are Integers, so they may be null. Region IDs here are
 * strings, unlike the Integer IDs in User and Contact. Portfolio images arrive as Work items in
 * product_img.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Stylist implements Serializable {

	private static final long serialVersionUID = -2703552816316681005L;

	public String id;// "序号",
	public String mobile; // "手机号",
	public String idcard; // "身份证号",
	public String real_name; // "姓名",
	public String user_img; // "用户头像",
	public Integer sex; // "性别",
	public String age; // "年龄",
	public Integer type; // "造型师类型：0-临时造型师 1-专职造型师 2-店铺人员",
	public Integer is_check; // "资料是否经过审核：0否；1是",
	public String idcard_img; // "职业资格证书",
	public String intro; // "个人简介",
	public ArrayList<Work> product_img;// "作品",
	public Integer level; // "星级",
	public String nick; // "昵称",
	public String email; // "邮箱",
	public String work_years; // "工作年份",
	public String is_online; // "是否在线",
	public String province_id; // "省分id",
	public String city_id; // "城市id",
	public String area_id; // "区域id",
	public String address; // "详细地址",
	public String reason;
}
