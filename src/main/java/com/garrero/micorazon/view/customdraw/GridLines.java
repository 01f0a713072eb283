/*
 * Draws rows minus 1 horizontal and cols minus 1 vertical lines at equal spacing across the view.
 * It defaults to 2 by 3 with a 1dp stroke in the divider colour, and each setter redraws.
 */
package com.garrero.micorazon.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.micorazon.R;

/** The inner lines of a rows x cols grid. */
public class GridLines extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rows = 2;
	private int cols = 3;

	@SuppressWarnings("deprecation")
	public GridLines(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.menu_item_divider_trim));
		// Density is pixels per dp, which makes the default stroke 1dp.
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setGridColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	public void setRows(int rows) {
		this.rows = rows;
		invalidate();
	}

	public void setCols(int cols) {
		this.cols = cols;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// A count of 1 or less draws no lines in that direction.
		for (int i = 1; i < rows; i++) {
			// Row line i sits at h*i/rows; a 300px tall view with 2 rows gets one line at 150px.
			// Float division avoids integer rounding.
			canvas.drawLine(0, h * i / rows, w, h * i / rows, paint);
		}
		for (int i = 1; i < cols; i++) {
			canvas.drawLine(w * i / cols, 0, w * i / cols, h, paint);
		}
	}
}
