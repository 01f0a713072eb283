/*
 * Maps each icon constant to the Unicode text that draws it.
 */
package com.garrero.micorazon.config;

public enum Icon {
	DELETE("\u2715"), CHECK("\u2713"), BACK("\u2190");

	private final String unicode;

	Icon(String unicode) {
		this.unicode = unicode;
	}

	public String getUnicode() {
		return unicode;
	}
}
