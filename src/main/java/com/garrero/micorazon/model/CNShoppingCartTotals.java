/*
 * Reads the server's cart amounts from one JSON object, and each amount falls back to 0 when its
 * key is absent. Only the tip can change afterwards, through setAdditionalTip.
 */
package com.garrero.micorazon.model;

import org.json.JSONObject;

/**
 * The amounts the server computed for the cart; the tip is the customer's and goes back with the
 * next validation.
 */
public class CNShoppingCartTotals {
	private final double subTotal;
	private final double discount;
	private final double taxesAndFees;
	private final double total;
	private final String validatedTotal;
	private final Double validatedTotalActualCharge;
	private final boolean coupon;
	private double additionalTip;

	public CNShoppingCartTotals(JSONObject json) {
		subTotal = json.optDouble("subtotal", 0);
		discount = json.optDouble("discount", 0);
		taxesAndFees = json.optDouble("taxes_and_fees", 0);
		// Read from the same answer as the other amounts, but not final, so the value the customer
		// sets replaces it.
		additionalTip = json.optDouble("tip", 0);
		total = json.optDouble("total", 0);
		// The explicit null fallback leaves this null, not empty text, when the server sent no
		// validated total.
		validatedTotal = json.optString("validated_total", null);
		// Boxed so that a missing key gives null instead of 0. A key that is present but not
		// numeric gives NaN from optDouble.
		validatedTotalActualCharge = json.has("validated_total_actual_charge") ? json.optDouble("validated_total_actual_charge") : null;
		coupon = json.optBoolean("coupon");
	}

	public double getSubTotal() {
		return subTotal;
	}

	public double getDiscount() {
		return discount;
	}

	public double getTaxesAndFees() {
		return taxesAndFees;
	}

	public double getTotal() {
		return total;
	}

	public double getAdditionalTip() {
		return additionalTip;
	}

	public void setAdditionalTip(double additionalTip) {
		this.additionalTip = additionalTip;
	}

	public String getValidatedTotal() {
		return validatedTotal;
	}

	public Double getValidatedTotalActualCharge() {
		return validatedTotalActualCharge;
	}

	public boolean hasCoupon() {
		return coupon;
	}
}
