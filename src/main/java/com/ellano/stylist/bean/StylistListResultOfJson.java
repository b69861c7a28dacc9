/*
 * Envelope for a list of stylists plus an error flag.
 */
package com.ellano.stylist.bean;

import java.util.ArrayList;

public class StylistListResultOfJson {
	public ArrayList<Stylist> response;
	public boolean error_response;
}
