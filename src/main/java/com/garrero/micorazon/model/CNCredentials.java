/*
 * Holds a login's token and username and whether the login came through Google sign-in; after
 * construction only the username can change.
 */
package com.garrero.micorazon.model;

public class CNCredentials {
	private final String token;
	private final boolean googleLogin;
	private String username;

	public CNCredentials(String token, String username, boolean googleLogin) {
		this.token = token;
		this.username = username;
		this.googleLogin = googleLogin;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean getIsGoogleLogin() {
		return googleLogin;
	}
}
