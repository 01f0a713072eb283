/*
 * A ScrollView that reports each scroll offset to one optional listener and can be frozen. While
 * scrolling is disabled it neither consumes touches nor intercepts them from its children.
 */
package com.garrero.micorazon.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class OptionsScrollView extends ScrollView {

	private ScrollChangeListener scrollChangeListener;
	private boolean scrollingEnabled = true;

	public interface ScrollChangeListener {

		public void onScrollChanged(int l, int t);

	}

	public OptionsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(ScrollChangeListener listener) {
		scrollChangeListener = listener;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangeListener != null) {
			// Only the new left and top offsets are passed on.
			scrollChangeListener.onScrollChanged(l, t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This short-circuits, so while disabled super never sees the event and no scroll or fling
		// starts.
		return scrollingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}
}
