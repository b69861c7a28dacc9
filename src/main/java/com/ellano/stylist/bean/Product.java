/*
 * Catalog product or service. Only id is a primitive, so it reads 0 when the JSON omits it, while
 * every other field reads null.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class Product implements Serializable {

	private static final long serialVersionUID = 4038357048089624701L;
	public int id;
	public Integer cate_id;
	public String duration;
	public String sn;
	public String name;
	public String price;
	public String summary;
	public String description;
	public String score;
	public String market_price;
	public String promotion_price;
	public String images;
	public String type;
	
}
