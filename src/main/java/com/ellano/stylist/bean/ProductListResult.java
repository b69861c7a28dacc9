/*
 * Envelope for a product list plus an error flag; it is not Serializable.
 */
package com.ellano.stylist.bean;

import java.util.ArrayList;

public class ProductListResult {
	public  ArrayList<Product> response;
	public boolean error_response;

}
