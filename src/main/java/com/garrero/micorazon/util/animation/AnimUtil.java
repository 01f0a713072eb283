/*
 * Starts property animations on views with the nineoldandroids library, each running once over the
 * given number of milliseconds.
 */
package com.garrero.micorazon.util.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimUtil {

	/**
	 * Animates from the current alpha to the target, and returns the started animator so callers
	 * can add listeners to it or cancel it.
	 */
	public static Animator animateAlpha(View view, float to, long ms) {
		return start(ObjectAnimator.ofFloat(view, "alpha", to), ms);
	}

	/**
	 * The property must take an int color. ArgbEvaluator blends each channel separately instead of
	 * interpolating the raw int.
	 */
	public static void animateViewColor(String property, int from, int to, View view, long ms) {
		ObjectAnimator anim = ObjectAnimator.ofInt(view, property, from, to);
		anim.setEvaluator(new ArgbEvaluator());
		start(anim, ms);
	}

	public static void rotateView(float from, float to, View view, long ms) {
		start(ObjectAnimator.ofFloat(view, "rotation", from, to), ms);
	}

	public static void translateY(float from, float to, View view, long ms) {
		start(ObjectAnimator.ofFloat(view, "translationY", from, to), ms);
	}

	private static Animator start(ObjectAnimator anim, long ms) {
		anim.setDuration(ms);
		anim.start();
		return anim;
	}
}
