/*
 * Holds one phone number and serializes it as a JSON object under number. A null number gives an
 * empty object, since org.json's put removes the key on null.
 */
package com.garrero.micorazon.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserPhone {
	private String phoneNumber;

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public JSONObject getJSON() throws JSONException {
		return new JSONObject().put("number", phoneNumber);
	}
}
