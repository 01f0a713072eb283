/*
 * Returns the display's size in pixels, in a new Point filled by Display.getSize.
 */
package com.garrero.micorazon.util;

import android.graphics.Point;
import android.view.Display;

public class DisplayUtil {

	public static Point getScreenSize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
