// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class MaskedWallet extends WalletResult {
	public static final Creator<MaskedWallet> CREATOR = creator(MaskedWallet.class);

	/**
	 * Public here, unlike the Play services MaskedWallet, which offers no public constructor.
	 */
	public MaskedWallet(String googleTransactionId, String merchantTransactionId, String[] paymentDescriptions, String email,
			InstrumentInfo[] instrumentInfos, UserAddress buyerBillingAddress, UserAddress buyerShippingAddress) {
		super(googleTransactionId, merchantTransactionId, paymentDescriptions, email, instrumentInfos, buyerBillingAddress,
			buyerShippingAddress);
	}
}
