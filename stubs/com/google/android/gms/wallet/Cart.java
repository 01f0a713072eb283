// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import java.util.List;

/**
 * Unlike Play services, currency code and line items can be set but not read back.
 */
public final class Cart {
	private String currencyCode, totalPrice;
	private List<LineItem> lineItems;

	public static Builder newBuilder() {
		return new Cart().new Builder();
	}

	// Read by the Braintree library.
	public String getTotalPrice() {
		return totalPrice;
	}

	public final class Builder {
		public Builder setCurrencyCode(String value) {
			currencyCode = value;
			return this;
		}

		public Builder setTotalPrice(String value) {
			totalPrice = value;
			return this;
		}

		public Builder setLineItems(List<LineItem> value) {
			lineItems = value;
			return this;
		}

		public Cart build() {
			return Cart.this;
		}
	}
}
