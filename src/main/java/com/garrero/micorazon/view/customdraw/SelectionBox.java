/*
 * Draws a rounded outline over the text in the current text colour. Unless that is turned off, it
 * also draws a filled down-pointing triangle near the right edge with three small dots to its
 * left. The icon size comes from the view height unless one is set.
 */
package com.garrero.micorazon.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garrero.micorazon.view.extension.CNTextView;

/** Text in a rounded border, optionally with three dots and a down-arrow at the right. */
public class SelectionBox extends CNTextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF border = new RectF();
	private final Path arrow = new Path();
	private boolean drawArrowAndDots = true;
	private int iconSize;

	public SelectionBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is one density-independent pixel wide, and the border inset below depends on
		// it.
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setText(String text) {
		super.setText(text);
	}

	public void setDrawArrowAndDots(boolean draw) {
		drawArrowAndDots = draw;
		invalidate();
	}

	public void setIconSize(int size) {
		iconSize = size;
		invalidate();
	}

	public void setTextPad(int pad) {
		// Only the left padding changes, so only the text's distance from the left border moves.
		setPadding(pad, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first, so the border and icons paint on top of it.
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight(), s = paint.getStrokeWidth(), cy = h / 2;
		// Example at height 48 with no icon size: i = 16, and the triangle spans w − 32 to w − 16.
		// The dots sit at w − 38.4, w − 44.8 and w − 51.2 with radius about 1.3.
		float i = iconSize > 0 ? iconSize : h / 3, left = w - 2 * i;
		// The colour is read on every draw, so the outline follows the text colour's current
		// state.
		paint.setColor(getCurrentTextColor());
		paint.setStyle(Paint.Style.STROKE);
		// Inset by half the stroke so the whole line stays inside the view bounds. The corner
		// radius is a sixth of the height.
		border.set(s / 2, s / 2, w - s / 2, h - s / 2);
		canvas.drawRoundRect(border, h / 6, h / 6, paint);
		if (drawArrowAndDots) {
			paint.setStyle(Paint.Style.FILL);
			arrow.reset();
			arrow.moveTo(left, cy - i / 4);
			arrow.lineTo(left + i, cy - i / 4);
			arrow.lineTo(left + i / 2, cy + i / 4);
			arrow.close();
			canvas.drawPath(arrow, paint);
			for (int d = 1; d <= 3; d++) {
				canvas.drawCircle(left - d * i * 0.4f, cy, i / 12, paint);
			}
		}
	}
}
