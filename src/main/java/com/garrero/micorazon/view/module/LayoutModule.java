/*
 * Sets sizes, margins, paddings and text size of views in proportion to one base view's current
 * size. Each call must come after the base has been laid out, because before that its width and
 * height are 0 and every computed size is 0.
 */
package com.garrero.micorazon.view.module;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes views as ratios of the base view: text sizes, heights and top/bottom spacing follow its
 * height; widths and left/right spacing follow its width. "Width" spacing sets both sides.
 */
public class LayoutModule {

	/**
	 * Passed in place of a pixel value to mean that this value stays as it is.
	 */
	private static final int KEEP = Integer.MIN_VALUE;

	private final View base;

	public LayoutModule(View base) {
		this.base = base;
	}

	/**
	 * Rounds to the nearest pixel; for example, a base 1000 px tall with ratio 0.045 gives 45.
	 */
	public int calcHeightPixels(float ratio) {
		return Math.round(base.getHeight() * ratio);
	}

	public int calcWidthPixels(float ratio) {
		return Math.round(base.getWidth() * ratio);
	}

	/**
	 * Text size is set in raw pixels and is not rounded, so a base 1000 px tall with ratio 0.045
	 * gives 45.0 px at any screen density. The cast throws if the view is not a TextView.
	 */
	public void layoutTextSize(View v, float ratio) {
		((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, base.getHeight() * ratio);
	}

	public void layoutTextSize(int id, float ratio) {
		layoutTextSize(find(id), ratio);
	}

	/**
	 * Unlike the other methods, this passes the ratio straight through as letter spacing in ems,
	 * without scaling it by the base.
	 */
	public void layoutTracking(int id, float ratio) {
		((TextView) find(id)).setLetterSpacing(ratio);
	}

	public void layoutWidth(View v, float ratio) {
		size(v, calcWidthPixels(ratio), KEEP);
	}

	public void layoutWidth(int id, float ratio) {
		layoutWidth(find(id), ratio);
	}

	public void layoutHeight(View v, float ratio) {
		size(v, KEEP, calcHeightPixels(ratio));
	}

	public void layoutHeight(int id, float ratio) {
		layoutHeight(find(id), ratio);
	}

	/**
	 * Height follows the base width, so using the same ratio here and in layoutWidth makes the
	 * view square.
	 */
	public void layoutHeightFromWidthRatio(View v, float ratio) {
		size(v, KEEP, calcWidthPixels(ratio));
	}

	public void layoutMarginTop(int id, float ratio) {
		margin(find(id), KEEP, calcHeightPixels(ratio), KEEP, KEEP);
	}

	public void layoutMarginLeft(View v, float ratio) {
		margin(v, calcWidthPixels(ratio), KEEP, KEEP, KEEP);
	}

	public void layoutMarginLeft(int id, float ratio) {
		layoutMarginLeft(find(id), ratio);
	}

	public void layoutMarginRight(View v, float ratio) {
		margin(v, KEEP, KEEP, calcWidthPixels(ratio), KEEP);
	}

	public void layoutMarginBottom(View v, float ratio) {
		margin(v, KEEP, KEEP, KEEP, calcHeightPixels(ratio));
	}

	public void layoutMarginBottom(int id, float ratio) {
		layoutMarginBottom(find(id), ratio);
	}

	public void layoutMarginWidth(View v, float ratio) {
		margin(v, calcWidthPixels(ratio), KEEP, calcWidthPixels(ratio), KEEP);
	}

	public void layoutMarginWidth(int id, float ratio) {
		layoutMarginWidth(find(id), ratio);
	}

	public void layoutPaddingTop(View v, float ratio) {
		padding(v, KEEP, calcHeightPixels(ratio), KEEP, KEEP);
	}

	public void layoutPaddingTop(int id, float ratio) {
		layoutPaddingTop(find(id), ratio);
	}

	public void layoutPaddingLeft(int id, float ratio) {
		padding(find(id), calcWidthPixels(ratio), KEEP, KEEP, KEEP);
	}

	public void layoutPaddingWidth(int id, float ratio) {
		padding(find(id), calcWidthPixels(ratio), KEEP, calcWidthPixels(ratio), KEEP);
	}

	public void layoutPaddingBottom(View v, float ratio) {
		padding(v, KEEP, KEEP, KEEP, calcHeightPixels(ratio));
	}

	/**
	 * Searches only the base view's subtree. An unknown id gives null, and the caller's next step
	 * then throws.
	 */
	private View find(int id) {
		return base.findViewById(id);
	}

	/**
	 * Writes into the view's existing layout params, so the view must already have them.
	 * requestLayout makes the new size take effect.
	 */
	private void size(View v, int w, int h) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		p.width = w == KEEP ? p.width : w;
		p.height = h == KEEP ? p.height : h;
		v.requestLayout();
	}

	private void margin(View v, int l, int t, int r, int b) {
		// The cast requires margin-capable layout params, such as those from a LinearLayout
		// parent; otherwise it throws ClassCastException.
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		p.setMargins(l == KEEP ? p.leftMargin : l, t == KEEP ? p.topMargin : t, r == KEEP ? p.rightMargin : r, b == KEEP ? p.bottomMargin : b);
		v.requestLayout();
	}

	/**
	 * Any side passed as KEEP keeps its current padding.
	 */
	private void padding(View v, int l, int t, int r, int b) {
		v.setPadding(l == KEEP ? v.getPaddingLeft() : l, t == KEEP ? v.getPaddingTop() : t, r == KEEP ? v.getPaddingRight() : r, b == KEEP ? v.getPaddingBottom() : b);
		v.requestLayout();
	}
}
