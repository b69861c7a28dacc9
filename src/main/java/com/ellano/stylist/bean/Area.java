/*
 * Serializable district entry that links back to its city through city_id.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class Area implements Serializable{
	private static final long serialVersionUID = 1L;
	public Integer area_id;
	public Integer city_id;
	public String name;
	
}
