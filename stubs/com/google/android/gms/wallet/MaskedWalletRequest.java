// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

public final class MaskedWalletRequest {
	private String merchantName, currencyCode, estimatedTotalPrice;
	private boolean phoneNumberRequired, shippingAddressRequired, isBillingAgreement;
	private Cart cart;
	private PaymentMethodTokenizationParameters paymentMethodTokenizationParameters;

	public static Builder newBuilder() {
		return new MaskedWalletRequest().new Builder();
	}

	public final class Builder {
		public Builder setMerchantName(String value) {
			merchantName = value;
			return this;
		}

		public Builder setPhoneNumberRequired(boolean value) {
			phoneNumberRequired = value;
			return this;
		}

		public Builder setShippingAddressRequired(boolean value) {
			shippingAddressRequired = value;
			return this;
		}

		public Builder setCurrencyCode(String value) {
			currencyCode = value;
			return this;
		}

		public Builder setEstimatedTotalPrice(String value) {
			estimatedTotalPrice = value;
			return this;
		}

		public Builder setCart(Cart value) {
			cart = value;
			return this;
		}

		public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters value) {
			paymentMethodTokenizationParameters = value;
			return this;
		}

		// Called by the Braintree library.
		public Builder setIsBillingAgreement(boolean value) {
			isBillingAgreement = value;
			return this;
		}

		/**
		 * Returns the filled request; unlike the Play services class, it offers no getters, so
		 * none of these values can be read back.
		 */
		public MaskedWalletRequest build() {
			return MaskedWalletRequest.this;
		}
	}
}
