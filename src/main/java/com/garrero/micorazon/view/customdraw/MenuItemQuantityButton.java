/*
 * A CNTextView whose onDraw first paints a circle in the dark colour, then the text over it,
 * optionally shifted upward. When selected the circle is filled and the text light; otherwise the
 * circle is outlined and the text dark.
 */
package com.garrero.micorazon.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garrero.micorazon.R;
import com.garrero.micorazon.view.extension.CNTextView;

/** Centered text on a circle: filled when selected, outlined otherwise. */
public class MenuItemQuantityButton extends CNTextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int dark;
	private final int light;
	private boolean selected;
	/**
	 * When true, the text is drawn a twelfth of the view's height higher.
	 */
	private boolean offset;

	@SuppressWarnings("deprecation")
	public MenuItemQuantityButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		dark = getResources().getColor(R.color.menu_title_dark);
		light = getResources().getColor(R.color.menu_title_light);
		paint.setColor(dark);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		// Sets the outlined look and the dark text colour before the first draw.
		setIsSelected(false);
	}

	@Override
	public String getText() {
		return super.getText().toString();
	}

	public void setText(String text) {
		super.setText(text);
	}

	public void offsetText(boolean offset) {
		this.offset = offset;
		invalidate();
	}

	public boolean getQB_Selected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
		setTextColor(selected ? light : dark);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
		// The radius is half the smaller side minus the whole stroke width, so the outline fits
		// inside. An 80px view at density 2 has a 4px stroke and a 36px radius.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth(), paint);
		canvas.save();
		// The shift, for example -5px at 60px height, moves only the drawn text; the layout and
		// touch area stay put. restore keeps it from reaching later drawing.
		canvas.translate(0, offset ? -getHeight() / 12f : 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
