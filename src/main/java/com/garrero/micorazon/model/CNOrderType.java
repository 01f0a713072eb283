/*
 * Order kinds, each with the string the server's JSON uses for it.
 */
package com.garrero.micorazon.model;

public enum CNOrderType {
	PICK_UP("pickup"),
	DELIVERY("delivery");

	private final String token;

	CNOrderType(String token) {
		this.token = token;
	}

	public String api2JSONToken() {
		return token;
	}
}
