/*
 * An option value read from JSON. A missing id reads as 0, a missing name as empty, and a missing
 * price as 0.
 */
package com.garrero.micorazon.model;

import org.json.JSONObject;

public class CNMenuItemOptionValue {
	private final int id;
	private final String name;
	private final double price;

	public CNMenuItemOptionValue(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		price = json.optDouble("price", 0);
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
}
