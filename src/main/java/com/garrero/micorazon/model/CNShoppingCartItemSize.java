package com.garrero.micorazon.model;

import org.json.JSONObject;

/**
 * One orderable size of a menu item; its id is what an order line names.
 */
public class CNShoppingCartItemSize {
	private final int id;
	private final String name;
	private final double price;
	private final CNMenuItem item;

	public CNShoppingCartItemSize(JSONObject json, CNMenuItem item) {
		id = json.optInt("id");
		name = json.optString("name");
		// A missing price reads as 0 rather than NaN, so sums over sizes stay numeric.
		price = json.optDouble("price", 0);
		this.item = item;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public CNMenuItem getItem() {
		return item;
	}
}
