// Stand-in, not the real Play services class.
package com.google.android.gms.identity.intents.model;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class UserAddress extends AbstractSafeParcelable {
	/**
	 * Unlike the Play services creator, this one reads only the Gson JSON string that the base
	 * class writes.
	 */
	public static final Creator<UserAddress> CREATOR = creator(UserAddress.class);

	private final String name, companyName, address1, address2, address3, address4, address5, locality,
		administrativeArea, countryCode, postalCode, sortingCode, phoneNumber, emailAddress;
	private final boolean isPostBox;

	public UserAddress(String name, String companyName, String address1, String address2, String address3,
			String address4, String address5, String locality, String administrativeArea, String countryCode,
			String postalCode, String sortingCode, String phoneNumber, String emailAddress, boolean isPostBox) {
		this.name = name;
		this.companyName = companyName;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.address4 = address4;
		this.address5 = address5;
		this.locality = locality;
		this.administrativeArea = administrativeArea;
		this.countryCode = countryCode;
		this.postalCode = postalCode;
		this.sortingCode = sortingCode;
		this.phoneNumber = phoneNumber;
		this.emailAddress = emailAddress;
		this.isPostBox = isPostBox;
	}

	public String getName() {
		return name;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getAddress4() {
		return address4;
	}

	public String getAddress5() {
		return address5;
	}

	public String getLocality() {
		return locality;
	}

	public String getAdministrativeArea() {
		return administrativeArea;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getSortingCode() {
		return sortingCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public boolean isPostBox() {
		return isPostBox;
	}
}
