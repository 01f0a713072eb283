/*
 * Holds the customer's name, notification flag, login credentials and saved addresses, plus the
 * address, card and phone currently chosen. The no-argument constructor makes a guest with no id,
 * notifications off and empty credentials. The JSON constructor fills everything from the server's
 * user object and preselects the first entry of each array. Addresses are kept as a list, while of
 * cards and phones only the first one is kept.
 */
package com.garrero.micorazon.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The customer: a guest (no id) until logged in.
 */
public class CNUser {
	/**
	 * Boxed, so it stays null for a guest; in the JSON constructor a missing id becomes 0.
	 */
	private Integer cnId;
	private String firstName;
	private String lastName;
	private Boolean notificationsOn = false;
	private CNCredentials credentials = new CNCredentials(null, null, false);
	private ArrayList<CNUserAddress> addresses = new ArrayList<CNUserAddress>();
	private CNUserAddress selectedAddress;
	private CNUserCard selectedCard;
	private CNUserPhone selectedPhone;

	public CNUser() {
	}

	/**
	 * A logged-in user; the first address, card and phone start selected.
	 */
	public CNUser(JSONObject json) {
		cnId = json.optInt("id");
		firstName = json.optString("first_name");
		lastName = json.optString("last_name");
		notificationsOn = json.optBoolean("notifications_on");
		credentials = new CNCredentials(json.optString("token"), json.optString("email"), json.optBoolean("google_login"));
		JSONArray array = json.optJSONArray("addresses");
		// A missing addresses array leaves the list empty, and then no address is selected.
		for (int i = 0; array != null && i < array.length(); i++) {
			addAddress(new CNUserAddress(array.optJSONObject(i)));
		}
		selectedAddress = addresses.isEmpty() ? null : addresses.get(0);
		array = json.optJSONArray("cards");
		// Only the first card is read; later entries of the array are not kept.
		if (array != null && array.length() > 0) {
			selectedCard = new CNUserCard(array.optJSONObject(0));
		}
		array = json.optJSONArray("phones");
		if (array != null && array.length() > 0) {
			// The phone is rebuilt from its number alone, so any other fields of that phone object
			// are dropped.
			selectedPhone = new CNUserPhone();
			selectedPhone.setPhoneNumber(array.optJSONObject(0).optString("number"));
		}
	}

	public Integer getCnId() {
		return cnId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Boolean getNotificationsOn() {
		return notificationsOn;
	}

	public CNCredentials getCredentials() {
		return credentials;
	}

	public ArrayList<CNUserAddress> getAddresses() {
		return addresses;
	}

	public void addAddress(CNUserAddress address) {
		addresses.add(address);
	}

	/**
	 * Replaces the stored address with the same id.
	 */
	public void updateAddress(CNUserAddress address) {
		for (int i = 0; i < addresses.size(); i++) {
			// Matching is by id, so every entry with that id is replaced, and unsaved addresses
			// (id -1) all match each other. selectedAddress keeps referring to the replaced
			// object.
			if (addresses.get(i).getCnID() == address.getCnID()) {
				addresses.set(i, address);
			}
		}
	}

	public CNUserAddress getSelectedAddress() {
		return selectedAddress;
	}

	public void setSelectedAddress(CNUserAddress selectedAddress) {
		this.selectedAddress = selectedAddress;
	}

	public CNUserCard getSelectedCard() {
		return selectedCard;
	}

	public void setSelectedCard(CNUserCard selectedCard) {
		this.selectedCard = selectedCard;
	}

	public CNUserPhone getSelectedPhone() {
		return selectedPhone;
	}

	public void setSelectedPhone(CNUserPhone selectedPhone) {
		this.selectedPhone = selectedPhone;
	}
}
