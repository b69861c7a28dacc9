/*
 * Envelope for one product's details; toString prints the nested Product in its default Object
 * form, since Product has no toString of its own.
 */
package com.ellano.stylist.bean;

import java.io.Serializable;

public class ProductDetailResult implements Serializable{
	public  Product response;
	public boolean error_response;
	@Override
	public String toString() {
		return "ProductDetailResult [response=" + response
				+ ", error_response=" + error_response + "]";
	}
	
	 

}
