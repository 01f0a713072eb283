/*
 * A text view that loads an icon font in its constructor and shows an Icon by setting the icon's
 * unicode text.
 */
package com.garrero.micorazon.view.extension;

import android.content.Context;
import android.util.AttributeSet;

import com.garrero.micorazon.config.Icon;

public class CNIcon extends CNTextView {

	public CNIcon(Context context) {
		this(context, null);
	}

	public CNIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomTypeface("fonts/ss-gizmo.otf");
	}

	public void setIcon(Icon icon) {
		setText(icon.getUnicode());
	}
}
