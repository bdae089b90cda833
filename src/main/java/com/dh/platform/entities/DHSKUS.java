/*
 * Holds one product's name, id, price, currency, title, description and raw data as strings, each
 * initialised to an empty string rather than null.
 */
package com.dh.platform.entities;

public class DHSKUS {
	public String productName = "";
	public String productId = "";
	public String productPrice = "";
	public String productCurrency = "";
	public String productCurrencyUnit = "";
	public String productTitle = "";
	public String productDescription = "";
	public String originalData = "";
}
