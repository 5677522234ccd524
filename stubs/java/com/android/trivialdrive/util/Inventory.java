/*
 * Stand-in for Google Play billing's inventory: the purchases held and not yet consumed (see
 * IabHelper).
 */
package com.android.trivialdrive.util;

import java.util.List;

public class Inventory {
	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public Purchase getPurchase(String sku) {
		for (Purchase purchase : purchases) {
			if (purchase.getSku().equals(sku))
				return purchase;
		}
		return null;
	}
}
