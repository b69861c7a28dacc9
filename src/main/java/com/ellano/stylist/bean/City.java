/*
 * Serializable city record with its coordinates kept as strings and its districts nested in
 * areaList. Province holds a list of these, which forms a province, city and area tree. toString
 * leaves the area list out.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;
import java.util.List;

public class City  implements Serializable{
	public Integer province_id;// 省份ID
	public Integer city_id;// 城市ID
	public String lon;// 经度
	public String lat;// 纬度
	public String city_name;// 城市名字

	public List<Area> areaList;// 城市下的地区集合

	@Override
	public String toString() {
		return "City [province_id=" + province_id + ", city_id=" + city_id
				+ ", lon=" + lon + ", lat=" + lat + ", city_name=" + city_name
				+ "]";
	}
	 

}
