/*
 * Stand-in for Google Play billing's record of one purchase (see IabHelper).
 */
package com.android.trivialdrive.util;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String token;
	private final String developerPayload;

	/**
	 * Takes the fields as given, unlike the TrivialDrive class, whose constructor parses purchase
	 * JSON.
	 */
	Purchase(String sku, String orderId, String token, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String toString() {
		return "Purchase(sku " + sku + ", order " + orderId + ", payload " + developerPayload + ")";
	}
}
