/*
 * Draws a 270-degree arc that rotate spins with a repeating one-second linear rotation. fadeOut
 * animates alpha to zero, then stops the spin and runs its callback. Hiding the view also stops
 * the spin. rotate resets alpha to 1, so it can follow an earlier fade.
 */
package com.garrero.micorazon.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garrero.micorazon.R;
import com.garrero.micorazon.util.SimpleCallback;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/** A three-quarter arc that spins until faded out or hidden. */
public class LoadingWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * The running spin, or null before the first rotate; kept so it can be cancelled.
	 */
	private ObjectAnimator spin;

	@SuppressWarnings("deprecation")
	public LoadingWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.menu_title_dark));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void rotate() {
		if (spin != null) {
			// Cancels any previous spin so that two animators never drive the rotation at once.
			spin.cancel();
		}
		// Undoes an earlier fadeOut, which leaves alpha at 0.
		ViewHelper.setAlpha(this, 1);
		spin = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
		spin.setDuration(1000);
		spin.setRepeatCount(ValueAnimator.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		spin.start();
	}

	public void fadeOut(long ms, final SimpleCallback onDone) {
		// Fades from the current alpha; only rotate raises it again.
		ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 0);
		fade.setDuration(ms);
		fade.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (spin != null) {
					spin.cancel();
				}
				if (onDone != null) {
					onDone.call();
				}
			}
		});
		fade.start();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// visibility is that of changedView, which may be an ancestor, so hiding anything up the
		// tree stops the spin. Showing the view again does not restart it.
		if (visibility != VISIBLE && spin != null) {
			spin.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, and the oval is inset by a full stroke so the
		// arc's edge stays inside. At 100px that gives a 10px stroke and an oval from 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(oval, 0, 270, false, paint);
	}
}
