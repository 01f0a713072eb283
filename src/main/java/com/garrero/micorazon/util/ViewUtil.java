/*
 * Removes a global layout listener from the view's current tree observer; ItemDetailsOption calls
 * it from inside the listener so that the listener runs once.
 */
package com.garrero.micorazon.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

	public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
}
