/*
 * One notification between two users, tied to an order through related_id. Read and deletion
 * states are Integers where 0 and null both mean the unset state, so a check must treat both
 * alike.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	public String id;// 信息ID
	public String send_time;// 发送时间
	public String receive_uid;// 接收信息的用户ID
	public String sender_id;// 发送信息的用户id
 
	public String content;// 信息内容
	public Integer message_type;// 信息状况 0或NULL未读 1已读
	public String related_id;// 关联订单ID
	public String update_at;// 上次修改时间
	public String delete_at;// 删除时间
	public Integer is_send_delete;// 信息?是否删除 0或NULL 未删除 1已删除
	public Integer is_receive_delete;// 信息?是否删除 0或NULL 未删除 1已删除
	public Integer is_reade;// 消息是否阅读 0或NULL 未阅读 1已阅读 2已删除
}
