// Stand-in helper, not a Play services class: what MaskedWallet and FullWallet share.
package com.google.android.gms.wallet;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.identity.intents.model.UserAddress;

abstract class WalletResult extends AbstractSafeParcelable {
	private final String googleTransactionId, merchantTransactionId, email;
	private final String[] paymentDescriptions;
	private final InstrumentInfo[] instrumentInfos;
	private final UserAddress buyerBillingAddress, buyerShippingAddress;

	WalletResult(String googleTransactionId, String merchantTransactionId, String[] paymentDescriptions, String email,
			InstrumentInfo[] instrumentInfos, UserAddress buyerBillingAddress, UserAddress buyerShippingAddress) {
		this.googleTransactionId = googleTransactionId;
		this.merchantTransactionId = merchantTransactionId;
		this.paymentDescriptions = paymentDescriptions;
		this.email = email;
		this.instrumentInfos = instrumentInfos;
		this.buyerBillingAddress = buyerBillingAddress;
		this.buyerShippingAddress = buyerShippingAddress;
	}

	public String getGoogleTransactionId() {
		return googleTransactionId;
	}

	public String getMerchantTransactionId() {
		return merchantTransactionId;
	}

	public String[] getPaymentDescriptions() {
		return paymentDescriptions;
	}

	public String getEmail() {
		return email;
	}

	public InstrumentInfo[] getInstrumentInfos() {
		return instrumentInfos;
	}

	public UserAddress getBuyerBillingAddress() {
		return buyerBillingAddress;
	}

	public UserAddress getBuyerShippingAddress() {
		return buyerShippingAddress;
	}
}
