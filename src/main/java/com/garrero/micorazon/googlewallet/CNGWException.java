/*
 * Checked exception that carries only a message string.
 */
package com.garrero.micorazon.googlewallet;

public class CNGWException extends Exception {
	public CNGWException(String message) {
		super(message);
	}
}
