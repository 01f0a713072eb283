// Stand-in, not the real Play services class.
package com.google.android.gms.wallet;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class InstrumentInfo extends AbstractSafeParcelable {
	public static final Creator<InstrumentInfo> CREATOR = creator(InstrumentInfo.class);

	private final String instrumentType;
	private final String instrumentDetails;

	public InstrumentInfo(String instrumentType, String instrumentDetails) {
		this.instrumentType = instrumentType;
		this.instrumentDetails = instrumentDetails;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	public String getInstrumentDetails() {
		return instrumentDetails;
	}
}
