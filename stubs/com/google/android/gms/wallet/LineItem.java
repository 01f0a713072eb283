// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

public final class LineItem {
	private String currencyCode, description, unitPrice, totalPrice, quantity;
	private int role;

	public static Builder newBuilder() {
		return new LineItem().new Builder();
	}

	public final class Builder {
		public Builder setCurrencyCode(String value) {
			currencyCode = value;
			return this;
		}

		public Builder setDescription(String value) {
			description = value;
			return this;
		}

		public Builder setUnitPrice(String value) {
			unitPrice = value;
			return this;
		}

		public Builder setTotalPrice(String value) {
			totalPrice = value;
			return this;
		}

		public Builder setQuantity(String value) {
			quantity = value;
			return this;
		}

		public Builder setRole(int value) {
			role = value;
			return this;
		}

		/**
		 * Unlike the Play services LineItem, the built item offers no getters.
		 */
		public LineItem build() {
			return LineItem.this;
		}
	}
}
