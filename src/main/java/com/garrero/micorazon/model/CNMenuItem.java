/*
 * Builds a menu item from server JSON, along with its serving sizes and option groups. fromJSON
 * chooses between a plain item and a meta collection.
 */
package com.garrero.micorazon.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class CNMenuItem {
	/**
	 * The fields are protected so a meta collection can replace sizes and options after this
	 * constructor runs.
	 */
	protected int id;
	protected String name;
	protected String description;
	protected CNShoppingCartItemSize[] servingSizes;
	protected CNMenuItemOption[] options;

	/**
	 * An item whose JSON holds sub-items is a meta collection.
	 */
	public static CNMenuItem fromJSON(JSONObject json) {
		return json.has("items") ? new CNMenuItemMetaCollection(json) : new CNMenuItem(json);
	}

	protected CNMenuItem(JSONObject json) {
		// Missing keys fall back to the opt defaults: id 0, and an empty name and description.
		id = json.optInt("id");
		name = json.optString("name");
		description = json.optString("description");
		JSONArray sizes = json.optJSONArray("sizes");
		// A missing sizes array gives no sizes. Each size keeps a reference back to this item.
		servingSizes = new CNShoppingCartItemSize[sizes == null ? 0 : sizes.length()];
		for (int i = 0; i < servingSizes.length; i++) {
			servingSizes[i] = new CNShoppingCartItemSize(sizes.optJSONObject(i), this);
		}
		JSONArray array = json.optJSONArray("options");
		options = new CNMenuItemOption[array == null ? 0 : array.length()];
		for (int i = 0; i < options.length; i++) {
			options[i] = new CNMenuItemOption(array.optJSONObject(i));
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

	public CNShoppingCartItemSize[] getServingSizes() {
		return servingSizes;
	}

	public CNMenuItemOption[] getOptions() {
		return options;
	}

	public boolean hasRequiredOptions() {
		for (CNMenuItemOption option : options) {
			if (option.isRequired()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when both items offer the same options, in the same order.
	 */
	public boolean compareOptions(CNMenuItem other) {
		// Options are compared by id and position. For example, option ids [1, 2] against [2, 1]
		// give false, and two items with no options give true.
		if (other.options.length != options.length) {
			return false;
		}
		for (int i = 0; i < options.length; i++) {
			if (options[i].getId() != other.options[i].getId()) {
				return false;
			}
		}
		return true;
	}
}
