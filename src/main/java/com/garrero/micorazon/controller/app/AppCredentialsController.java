/*
 * Keeps one lazily created customer for the whole app, which starts as a blank CNUser until a
 * login stores the server's user.
 */
package com.garrero.micorazon.controller.app;

import com.garrero.micorazon.model.CNUser;

/**
 * Holds the customer, a guest until a login replaces it.
 */
public class AppCredentialsController {
	private static AppCredentialsController instance;
	private CNUser user = new CNUser();

	public static AppCredentialsController getInstance() {
		if (instance == null) {
			instance = new AppCredentialsController();
		}
		return instance;
	}

	public CNUser getUser() {
		return user;
	}

	public void setUser(CNUser user) {
		this.user = user;
	}

	public boolean isLoggedIn() {
		// A user counts as logged in only once it carries a cnId, which a blank CNUser is expected
		// to lack.
		return user.getCnId() != null;
	}

	public boolean hasDeliveryAddress() {
		return !user.getAddresses().isEmpty();
	}
}
