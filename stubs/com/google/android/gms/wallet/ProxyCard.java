// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class ProxyCard extends AbstractSafeParcelable {
	public static final Creator<ProxyCard> CREATOR = creator(ProxyCard.class);

	private final String pan;
	private final String cvn;
	private final int expirationMonth;
	private final int expirationYear;

	public ProxyCard(String pan, String cvn, int expirationMonth, int expirationYear) {
		this.pan = pan;
		this.cvn = cvn;
		this.expirationMonth = expirationMonth;
		this.expirationYear = expirationYear;
	}

	public String getPan() {
		return pan;
	}

	public String getCvn() {
		return cvn;
	}

	public int getExpirationMonth() {
		return expirationMonth;
	}

	public int getExpirationYear() {
		return expirationYear;
	}
}
