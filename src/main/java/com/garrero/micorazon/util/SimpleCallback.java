/*
 * A callback with no arguments and no result; LoadingWheel runs one after its fade ends.
 */
package com.garrero.micorazon.util;

public interface SimpleCallback {
	void call();
}
