/*
 * Order as parsed from JSON, where all amounts and status codes are strings, so callers must parse
 * them before doing arithmetic or comparisons. It nests the ordered products, the Contact for
 * delivery and the buyer User, and HomeFragment reads id and sn from it to open the order details.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Order implements Serializable {
	private static final long serialVersionUID = 7549477675816641544L;

	public String id;// "订单ID",
	public String seller_id;// "卖家ID",
	public String sn;// "订单编号",
	public Map<String, String> seller;// "卖家信息SN：截取店铺名称",
	public String order_status;// "订单状态 0交易完成 无需评价\"--待接单\" 2 \"--待上门 3 \"--进行中\"--服务完成\" 5 \"--已投诉\" 8 \"--已取消\"",
	public String pay_status;// "支付状态: 0或NULL未支付 1已支付 0尾款未支付",
	public String need_to_pay;// "需要支付",
	public String already_paid;// "已经支付",
	public String coupon_paid;// "优惠支付",
	public String three_paid;// "第三方支付",
	public String pay_type;// "支付方式：0或空 支付宝 1微信",
	public String balance_paid;// "余额支付",
	public String order_amount;// "订单总金额",
	public String created_at;// "下单时间",

	public ArrayList<OrderProduct> products;// 产品列表
	public Contact contact;
	public User buyer;
}
