package com.garrero.micorazon.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Several menu items offered as one, each of their sizes standing for its own item: the
 * collection's sizes are all of theirs, and its options are those of the first item.
 */
public class CNMenuItemMetaCollection extends CNMenuItem {

	CNMenuItemMetaCollection(JSONObject json) {
		// The collection's own sizes are read here, then replaced below.
		super(json);
		JSONArray array = json.optJSONArray("items");
		ArrayList<CNShoppingCartItemSize> sizes = new ArrayList<CNShoppingCartItemSize>();
		for (int i = 0; i < array.length(); i++) {
			CNMenuItem item = new CNMenuItem(array.optJSONObject(i));
			if (i == 0) {
				// Options come from the first item alone. With no items, the collection keeps the
				// options read by super.
				options = item.getOptions();
			}
			for (CNShoppingCartItemSize size : item.getServingSizes()) {
				// Sizes keep pointing at their own item, not at the collection.
				sizes.add(size);
			}
		}
		servingSizes = sizes.toArray(new CNShoppingCartItemSize[sizes.size()]);
	}
}
