package com.caldador.common.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Starts view animations and reports their end through a one-method listener.
 */
public class AnimUtils {

	public interface AnimationListener {
		void onAnimationEnd();
	}

	/**
	 * Plays the animation resource animRes on view for duration ms. A null interpolator keeps the
	 * one the resource declares.
	 */
	public static void animate(Context context, int animRes, View view, long duration, Interpolator interpolator,
			AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		start(animation, view, duration, interpolator, listener);
	}

	/**
	 * Moves the drawing of view from (fromX, fromY) to (toX, toY), in pixels relative to its
	 * position. The end offset is kept until the caller clears the animation.
	 */
	public static void animate(View view, int fromX, int toX, int fromY, int toY, long duration,
			Interpolator interpolator, AnimationListener listener) {
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setFillAfter(true);
		start(animation, view, duration, interpolator, listener);
	}

	private static void start(Animation animation, View view, long duration, Interpolator interpolator,
			final AnimationListener listener) {
		animation.setDuration(duration);
		if (interpolator != null) {
			animation.setInterpolator(interpolator);
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onAnimationEnd();
			}
		});
		view.startAnimation(animation);
	}
}
