package com.garrero.micorazon.util;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

public class TactileUtil {

	/**
	 * While touchTarget is pressed, highlight shows argb as an overlay. Each inset flag pulls that
	 * edge of the overlay in by 1dp. Returns false from the touch listener so clicks still fire.
	 */
	public static void setupTactileButton(View touchTarget, final View highlight, int argb, final boolean insetLeft, final boolean insetTop, final boolean insetRight, final boolean insetBottom) {
		final ColorDrawable overlay = new ColorDrawable(argb);
		// One dp in pixels, rounded: 1 at density 1, 3 at density 3.
		final int inset = Math.round(highlight.getResources().getDisplayMetrics().density);
		touchTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Bounds are taken at press time so the overlay follows the highlight's
					// current size.
					overlay.setBounds(insetLeft ? inset : 0, insetTop ? inset : 0,
							highlight.getWidth() - (insetRight ? inset : 0), highlight.getHeight() - (insetBottom ? inset : 0));
					highlight.getOverlay().add(overlay);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// CANCEL also removes it, or a press that turns into a scroll would leave the
					// overlay showing.
					highlight.getOverlay().remove(overlay);
					break;
				}
				return false;
			}
		});
	}
}
