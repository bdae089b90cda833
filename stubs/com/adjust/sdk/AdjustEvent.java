// Stand-in for Adjust's AdjustEvent (com.adjust.sdk; plain analytics stand-in): an event token with its revenue,
// order id and partner parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

	private final String eventToken;
	private Double revenue;
	private String currency;
	private String orderId;
	private final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void addPartnerParameter(String key, String value) {
		partnerParameters.put(key, value);
	}

	public String getEventToken() {
		return eventToken;
	}

	public Double getRevenue() {
		return revenue;
	}

	public String getCurrency() {
		return currency;
	}

	public String getOrderId() {
		return orderId;
	}

	public Map<String, String> getPartnerParameters() {
		return partnerParameters;
	}
}
