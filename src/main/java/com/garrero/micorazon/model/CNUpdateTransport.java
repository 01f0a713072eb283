package com.garrero.micorazon.model;

import java.util.LinkedHashMap;

/**
 * Carries data to the server for the user and brings back the saved data, or the server's errors
 * keyed by field.
 */
public class CNUpdateTransport {
	private final CNUser user;
	/**
	 * Starts as the address but may be replaced with other data, so readers must check its type.
	 */
	private Object data;
	private LinkedHashMap<String, String> errors = new LinkedHashMap<String, String>();

	public CNUpdateTransport(CNUser user, CNUserAddress address) {
		this.user = user;
		this.data = address;
	}

	public CNUser getUser() {
		return user;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public LinkedHashMap<String, String> getErrors() {
		return errors;
	}
}
