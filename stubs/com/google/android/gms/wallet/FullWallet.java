// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class FullWallet extends WalletResult {
	public static final Creator<FullWallet> CREATOR = creator(FullWallet.class);

	private final PaymentMethodToken paymentMethodToken;
	private final ProxyCard proxyCard;

	/**
	 * Public here so a result can be built directly, while the Play services FullWallet offers no
	 * public constructor.
	 */
	public FullWallet(String googleTransactionId, String merchantTransactionId, String[] paymentDescriptions, String email,
			InstrumentInfo[] instrumentInfos, UserAddress buyerBillingAddress, UserAddress buyerShippingAddress,
			PaymentMethodToken paymentMethodToken, ProxyCard proxyCard) {
		super(googleTransactionId, merchantTransactionId, paymentDescriptions, email, instrumentInfos, buyerBillingAddress,
			buyerShippingAddress);
		this.paymentMethodToken = paymentMethodToken;
		this.proxyCard = proxyCard;
	}

	public PaymentMethodToken getPaymentMethodToken() {
		return paymentMethodToken;
	}

	public ProxyCard getProxyCard() {
		return proxyCard;
	}
}
