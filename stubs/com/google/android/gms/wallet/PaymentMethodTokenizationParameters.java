// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class PaymentMethodTokenizationParameters {
	private int paymentMethodTokenizationType;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public static Builder newBuilder() {
		return new PaymentMethodTokenizationParameters().new Builder();
	}

	public final class Builder {
		public Builder setPaymentMethodTokenizationType(int value) {
			paymentMethodTokenizationType = value;
			return this;
		}

		/**
		 * Accepts empty names and values, which Play services rejects with an exception.
		 */
		public Builder addParameter(String name, String value) {
			parameters.put(name, value);
			return this;
		}

		public PaymentMethodTokenizationParameters build() {
			return PaymentMethodTokenizationParameters.this;
		}
	}
}
