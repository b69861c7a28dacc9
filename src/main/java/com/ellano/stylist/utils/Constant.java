/*
 * Collects app-wide constants: intent action strings, login and register type flags, integer
 * result and request codes, and order or account status values kept as strings.
 */
package com.ellano.stylist.utils;

/**
 * The status values are Strings, so they must be compared with equals; "1" and "1000", for
 * example, are different statuses.
 */
public class Constant {
    //service intent的回调地址
    public static final String ACTION_ADD_SERVICE = "com.ellano.stylist.addService";
    public static final String ACTION_SELECTED_SERVICE = "com.ellano.stylist.selectedService";

    //登录,注册类型的常量
    public static final int TYPE_LOGIN = 0X01;//登录
    /**
     * TYPE_LOGIN is 1 and TYPE_REGISTER is 2; the two must stay distinct to tell the flows apart.
     */
    public static final int TYPE_REGISTER = 0X02;//注册


    //回调到mainf里面的后退键
    public static final int RESULT_BACK = 4;

    /**
     * 选择服务地址的常量
     */
    public static final int RESULT_SERVICE_ADDR = 5;

    /**
     * 选择服务时间的常量
     */
    public static final int RESULT_SERVICE_TIME = 6;

    /**
     * 充值成功跳转到我的界面需要刷新的常量
     */
    public static final int RESULT_OK_RECHARGE = 7;

    /**
     * 优惠券选择
     */
    public static final int RESULT_OK_COUPON_CHOOSE = 8;


    /**
     * 业务类型选择
     */
    public static final int RESULT_OK_STYLIST_TYPE_CHOOSE = 9;

    /**
     * 登录后的回调标识
     */
    public static final int RESULT_OK_LOGIN = 3;

    /**
     * 上传身份证正反照
     */
    public static final int UPLOAD_IDCARD = 10;

    /**
     * 上传作品照片
     */
    public static final int UPLOAD_WORKS = 11;

    /**
     * 选择服务状态
     */
    // 未付款
    public static final String PENDING_PAY = "0";

    //已付款
    public static final String PAY_COMPLETED = "1";

    // 服务完成
    public static final String SERVICE_COMPLETED = "1000";

    // 待审核 (预约中)
    public static final String PENDING_CHECK = "200";

    // 服务中
    public static final String SERVICING = "301";

    // 预约服务
    public static final String APPOINT_SERVICE = "201";

    // 预约完成
    public static final String APPOINT_COMPLETED = "202";

    // 账号已完善
    public static final String ACCOUNT_COMPLETED = "1200";

    // 订单取消
    public static final String CANCEL_ORDER = "11000";

    // 退款
    public static final String REFUND = "10000";

    // 前往服务
    public static final String GOTO_SERVICE = "300";

    //拍照,选图及个人介绍的请求码
    public static final int PHOTO_CAMERA = 0X0D;
    /**
     * 0X0C, 0X0D and 0X0E are 12, 13 and 14, which stay clear of the result codes 3 to 11 above.
     */
    public static final int PHOTO_PICK = 0X0E;
    public static final int PERSONAL_INTRODUCTION = 0X0C;  //个人介绍改变

}
