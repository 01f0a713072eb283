/*
 * Wraps a restaurant's raw JSON and reads each field on every call, falling back to the opt
 * defaults when a key is missing. Nothing is parsed or checked up front.
 */
package com.garrero.micorazon.model;

import org.json.JSONObject;

public class CNRestaurant {
	private final JSONObject json;

	public CNRestaurant(JSONObject json) {
		this.json = json;
	}

	public int getId() {
		return json.optInt("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getPayment_processor_id() {
		return json.optString("payment_processor_id");
	}

	public boolean isCashOnly() {
		return json.optBoolean("cash_only");
	}

	public boolean isDeliveryHasTip() {
		return json.optBoolean("delivery_has_tip");
	}

	public boolean getSpecialInstructionsBoolean() {
		return json.optBoolean("special_instructions_enabled");
	}

	public String getSpecialInstructions() {
		return json.optString("special_instructions");
	}

	public String getCurrency() {
		// A restaurant without a currency is treated as using USD.
		return json.optString("currency", "USD");
	}

	/**
	 * Opening and closing time of day as "HH:mm".
	 */
	public String getOpen() {
		// Without stored hours a restaurant opens at 00:00 and closes at 23:59, so
		// AppDataController treats it as open almost all day.
		return json.optString("open", "00:00");
	}

	public String getClose() {
		return json.optString("close", "23:59");
	}
}
