/*
 * Fills the view in one colour from the top down to a wave that runs along its bottom edge. When
 * enabled, it strokes the same wave path again in a trim colour. The wave and fill paths are kept
 * as fields and rebuilt on every draw. Each setter invalidates, and the trim width is fixed at
 * construction from the screen density.
 */
package com.garrero.micorazon.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.micorazon.R;

/** Filled in color down to a wave that runs along the bottom edge; the wave line can carry a trim. */
public class WavyDivider extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wave = new Path();
	private final Path fill = new Path();
	private final float trimWidth;
	private int color;
	private int trimColor;
	private boolean drawTrim;

	@SuppressWarnings("deprecation")
	public WavyDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = getResources().getColor(R.color.menu_title_light);
		trimColor = getResources().getColor(R.color.menu_item_divider_trim);
		// The trim is two density-independent pixels wide; onDraw also uses it to lift the wave
		// off the bottom.
		trimWidth = 2 * getResources().getDisplayMetrics().density;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setTrimColor(int trimColor) {
		this.trimColor = trimColor;
		invalidate();
	}

	public void setDrawTrim(boolean drawTrim) {
		this.drawTrim = drawTrim;
		invalidate();
	}

	public int getTrimColor() {
		return trimColor;
	}

	public float getTrimWidth() {
		return trimWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example at height 40 and density 2: trimWidth 4, amp 10, y 28, step 80. A quadratic
		// segment reaches halfway to its control point, so troughs land at y + amp = 38 and crests
		// at y − amp = 18. That leaves half the trim clear above the bottom edge.
		float h = getHeight(), amp = h / 4, y = h - amp - trimWidth / 2, step = h * 2, x = 0;
		wave.reset();
		wave.moveTo(0, y);
		// Segments alternate down and up. The loop stops once x reaches the width, so the last
		// segment may run past the right edge, and x ends there.
		for (int i = 0; x < getWidth(); i++, x += step) {
			wave.quadTo(x + step / 2, y + (i % 2 == 0 ? 2 * amp : -2 * amp), x + step, y);
		}
		// The fill copies the wave, then closes along the top edge back to the origin, covering
		// everything above the curve.
		fill.set(wave);
		fill.lineTo(x, 0);
		fill.lineTo(0, 0);
		fill.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawPath(fill, paint);
		if (drawTrim) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(trimWidth);
			paint.setColor(trimColor);
			canvas.drawPath(wave, paint);
		}
	}
}
