/*
 * Top of the region tree: a province with its cities.
 */
package com.ellano.stylist.bean;

import java.util.List;

public class Province {
	public Integer province_id;
	public String province_name;
	public List<City> cityList;
}
