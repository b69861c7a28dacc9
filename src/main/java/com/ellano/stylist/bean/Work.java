/*
 * One portfolio image, its link and caption, as listed under Stylist.product_img.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class Work implements Serializable {

	public String pic_url;//"图片链接",
	public String desc;//"图片描述",

}
