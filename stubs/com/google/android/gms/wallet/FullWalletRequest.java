// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

public final class FullWalletRequest {
	private String googleTransactionId;
	private Cart cart;

	public static Builder newBuilder() {
		return new FullWalletRequest().new Builder();
	}

	public final class Builder {
		public Builder setGoogleTransactionId(String value) {
			googleTransactionId = value;
			return this;
		}

		public Builder setCart(Cart value) {
			cart = value;
			return this;
		}

		/**
		 * Unlike Play services, the built request has no getters.
		 */
		public FullWalletRequest build() {
			return FullWalletRequest.this;
		}
	}
}
