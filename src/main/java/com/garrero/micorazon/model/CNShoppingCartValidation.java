package com.garrero.micorazon.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's last answer about the cart: totals, errors keyed by field, and the order's id and
 * status once it was submitted.
 */
public class CNShoppingCartValidation {
	private CNShoppingCartTotals totals;
	/**
	 * The same map is kept and refilled, so a caller holding getErrors() sees each new answer.
	 */
	private LinkedHashMap<String, String> errors = new LinkedHashMap<String, String>();
	private String orderId;
	private String status;

	/**
	 * Takes a server answer. Errors are replaced; totals, order id and status only when the answer
	 * has them.
	 */
	public void setResponse(JSONObject json) {
		readErrors(json, errors);
		if (json.has("totals")) {
			totals = new CNShoppingCartTotals(json.optJSONObject("totals"));
		}
		orderId = json.optString("order_id", orderId);
		status = json.optString("status", status);
	}

	/**
	 * Replaces the map's content with the answer's errors, field name to message.
	 */
	public static void readErrors(JSONObject json, Map<String, String> errors) {
		errors.clear();
		JSONObject errorsJSON = json.optJSONObject("errors");
		// An answer without errors empties the map, so no error is reported.
		Iterator<String> keys = errorsJSON == null ? new ArrayList<String>().iterator() : errorsJSON.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			errors.put(key, errorsJSON.optJSONObject(key).optString("message"));
		}
	}

	public CNShoppingCartTotals getTotals() {
		return totals;
	}

	public LinkedHashMap<String, String> getErrors() {
		return errors;
	}

	public boolean hasError(String key) {
		return errors.containsKey(key);
	}

	public String getOrderId() {
		return orderId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
