/*
 * A text view that can load a typeface from the app's assets, using a cache. Its TactileTextModule
 * builds a text colour that dims while the view is pressed.
 */
package com.garrero.micorazon.view.extension;

import java.util.HashMap;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CNTextView extends TextView {

	/**
	 * This is static, so every instance shares the cache, and each asset path is loaded at most
	 * once per process.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public CNTextView(Context context) {
		super(context);
	}

	public CNTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomTypeface(String assetPath) {
		Typeface typeface = typefaces.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
			typefaces.put(assetPath, typeface);
		}
		setTypeface(typeface);
	}

	public TactileTextModule getTactileTextModule() {
		return new TactileTextModule();
	}

	public class TactileTextModule {

		/** Shows the idle colour, and the same colour at half its alpha while pressed. */
		public void setIdleColor(int color) {
			// Keeps the colour bits and halves the alpha. For example 0xFF336699 gives 0x7F336699,
			// because the top byte shifted down by 25 is 0x7F.
			int pressed = (color & 0x00FFFFFF) | ((color >>> 25) << 24);
			// The pressed entry must come first: a ColorStateList uses the first matching state
			// set, and the empty set matches every state.
			setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { pressed, color }));
		}
	}
}
