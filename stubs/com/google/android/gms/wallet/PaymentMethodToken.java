// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class PaymentMethodToken extends AbstractSafeParcelable {
	public static final Creator<PaymentMethodToken> CREATOR = creator(PaymentMethodToken.class);

	private final String token;

	public PaymentMethodToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
