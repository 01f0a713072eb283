/*
 * Wraps a mutable JSON object that is the only store of the address. get and set read and write
 * its keys directly, and getJSON returns that same object rather than a copy.
 */
package com.garrero.micorazon.model;

import org.json.JSONObject;

/**
 * A delivery address; getCnID() is -1 until the server has stored it.
 */
public class CNUserAddress {
	/**
	 * Keys meant for get and set; the id key is not among them.
	 */
	public static final String[] FIELDS = {"address1", "address2", "city", "state", "zip"};

	private final JSONObject json;

	public CNUserAddress() {
		this(new JSONObject());
	}

	public CNUserAddress(JSONObject json) {
		this.json = json;
	}

	public int getCnID() {
		return json.optInt("id", -1);
	}

	public String get(String field) {
		return json.optString(field);
	}

	public void set(String field, String value) {
		try {
			json.put(field, value);
		} catch (Exception e) {
			// Rethrown unchecked, so set needs no throws clause.
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject getJSON() {
		return json;
	}
}
