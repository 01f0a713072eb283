/*
 * Collects card and billing fields into one JSON object, with each setter writing one key. getJSON
 * returns a copy made by reparsing that object's text, so adding the google_wallet flag never
 * changes the stored card.
 */
package com.garrero.micorazon.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored card (known by its id) or a temporary one made from a wallet.
 */
public class CNUserCard {
	private final JSONObject json;

	public CNUserCard() {
		this(new JSONObject());
	}

	public CNUserCard(JSONObject json) {
		this.json = json;
	}

	/**
	 * Turns org.json's checked exception into an unchecked one, so the public setters need no
	 * throws clause.
	 */
	private void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setAddressLine1(String value) {
		set("address1", value);
	}

	public void setAddressLine2(String value) {
		set("address2", value);
	}

	public void setCardHolderName(String value) {
		set("card_holder_name", value);
	}

	public void setCity(String value) {
		set("city", value);
	}

	public void setState(String value) {
		set("state", value);
	}

	public void setZip(String value) {
		set("zip", value);
	}

	public void setExpirationDate(String value) {
		set("expiration", value);
	}

	public void setSecurityCode(String value) {
		set("security_code", value);
	}

	public void setCardNumber(String value) {
		set("card_number", value);
	}

	public void setPaymentGatewayToken(String value) {
		set("payment_gateway_token", value);
	}

	/**
	 * Stored as a JSON boolean, while the other setters store strings.
	 */
	public void setVisible(boolean visible) {
		set("visible", visible);
	}

	public JSONObject getJSON(boolean googleWallet) throws JSONException {
		// The copy is a fresh parse of the text, so later puts on it leave json untouched.
		JSONObject copy = new JSONObject(json.toString());
		return googleWallet ? copy.put("google_wallet", true) : copy;
	}
}
