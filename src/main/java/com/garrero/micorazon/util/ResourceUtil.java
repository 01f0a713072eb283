/*
 * Looks up a string resource through the application-wide context, so callers need no Context.
 */
package com.garrero.micorazon.util;

import com.garrero.micorazon.controller.GarreRoApplication;

public class ResourceUtil {
	public static String getString(int id) {
		return GarreRoApplication.getAppContext().getString(id);
	}
}
