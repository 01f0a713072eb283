/*
 * Draws a price as four text runs, centred across the view: a sign, the whole dollars, a separator
 * and two-digit cents. setPrice splits the amount into whole units and hundredths and also sets
 * the accessibility description. Each setter stores a pixel size, and every setter invalidates so
 * onDraw lays the runs out again. Sizes left at zero are worked out from the view height at draw
 * time.
 */
package com.garrero.micorazon.view.customdraw;

import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.micorazon.R;

/** "$", dollars, "." and cents, centered; the sign and cents are raised to the dollars' cap height. */
public class MenuPriceTag extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long dollars;
	private long cents;
	private float dollarTextSize;
	private float centsTextSize;
	private float separatorSize;
	private float signSize;

	@SuppressWarnings("deprecation")
	public MenuPriceTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.menu_title_dark));
	}

	public void setPrice(double price) {
		// Works in whole cents so rounding happens once. For example 4.05 gives total 405, dollars
		// 4 and cents 5, which onDraw pads to "05".
		long total = Math.round(price * 100);
		dollars = total / 100;
		cents = total % 100;
		setContentDescription(String.format(Locale.US, "$%.2f", price));
		invalidate();
	}

	public void setDollarTextSize(int size) {
		dollarTextSize = size;
		invalidate();
	}

	public void setCentsTextSize(int size) {
		centsTextSize = size;
		invalidate();
	}

	public void setDollarSeperatorSize(int size) {
		separatorSize = size;
		invalidate();
	}

	public void setDollarSignSize(float size) {
		signSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// unset sizes fall back to fractions of the view height
		float big = dollarTextSize > 0 ? dollarTextSize : getHeight() * 0.6f;
		// Example at height 100 with no sizes set: big is 60, and sign, cents and separator are
		// each 30.
		float sign = signSize > 0 ? signSize : big / 2;
		float small = centsTextSize > 0 ? centsTextSize : big / 2;
		float sep = separatorSize > 0 ? separatorSize : small;
		// The parts and sizes arrays share indexes, and onDraw treats index 2 as the separator.
		String[] parts = { "$", String.valueOf(dollars), ".", String.format(Locale.US, "%02d", cents) };
		float[] sizes = { sign, big, sep, small };
		float width = 0;
		for (int i = 0; i < parts.length; i++) {
			paint.setTextSize(sizes[i]);
			width += paint.measureText(parts[i]);
		}
		// The whole width is measured first so drawing can start at the left edge of the centred
		// run. 0.7 times the text size stands for the cap height, and the baseline centres a
		// cap-high dollar run: (100 + 42) / 2 = 71 in the example.
		float x = (getWidth() - width) / 2, baseline = (getHeight() + big * 0.7f) / 2;
		for (int i = 0; i < parts.length; i++) {
			paint.setTextSize(sizes[i]);
			// Every run except the separator is raised by the cap-height difference, 0.7 × (60 −
			// 30) = 21, so its top lines up with the dollars. The dollars themselves get an offset
			// of zero.
			canvas.drawText(parts[i], x, i == 2 ? baseline : baseline - 0.7f * (big - sizes[i]), paint);
			x += paint.measureText(parts[i]);
		}
	}
}
