/*
 * One line item of an Order, linking back to its order, buyer and seller. Prices, quantity and
 * type are all strings, with type "0" for goods and "1" for a service, so numeric use needs
 * parsing first.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class OrderProduct implements Serializable {

	public static final long serialVersionUID = 7167323902944128869L;
	public String id;// ID
	public String product_id;// 产品ID
	public String product_sn;// 产品编号
	public String product_name;// 产品名称
	public String product_price;// 产品实际价格
	public String product_number;// 产品数量
	public String product_attr;// 产品属性
	public String product_summary;// 产品简介
	public String b2c_price;// 产品原标价
	public String market_price;// 产品市场价格
	public String discount;// 产品优惠后折扣价
	public String images;// 产品图片
	public String order_id;// 订单ID
	public String order_sn;// 订单SN
	public String buyer_id;// 买家ID
	public String seller_id;// 卖家ID
	public String parent_id;// 父ID
	public String type;// 产品类型（商品或者服务）0：商品 1：服务
	public String comment_id;// 产品评论ID

}
