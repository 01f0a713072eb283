/*
 * An option group read from JSON, together with its list of values. CNShoppingCartItem uses
 * required and max when values are picked and checked.
 */
package com.garrero.micorazon.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group of values the customer picks from; at most getMax() of them, at least one when required.
 */
public class CNMenuItemOption {
	private final int id;
	private final String name;
	private final String description;
	private final boolean required;
	private final int max;
	private final CNMenuItemOptionValue[] values;

	public CNMenuItemOption(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		description = json.optString("description");
		// A missing required flag reads as false.
		required = json.optBoolean("required");
		// A missing max defaults to 1, which makes the option single-choice: picking a new value
		// unpicks the old one.
		max = json.optInt("max", 1);
		JSONArray array = json.optJSONArray("values");
		// A missing values array gives an empty array, never null.
		values = new CNMenuItemOptionValue[array == null ? 0 : array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new CNMenuItemOptionValue(array.optJSONObject(i));
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}

	public int getMax() {
		return max;
	}

	public CNMenuItemOptionValue[] getValues() {
		return values;
	}
}
