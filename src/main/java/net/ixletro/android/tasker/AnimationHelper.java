/*
 * Static helpers that load or build a view animation, optionally set its duration and listener,
 * and start it at once or after a delay. Every start path runs configureAnimation first and then
 * runAnimation; a null animation is skipped without error. A duration of 0 keeps the animation's
 * own duration, and an offset of 0 starts it immediately. The class is also an abstract listener
 * that turns the end callback into onAnimationDone and ignores start and repeat.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public abstract class AnimationHelper implements AnimationListener {
	public static void startAnimation(Context context, View view, int animResource) {
		startAnimationFull(context, view, animResource, 0L, 0L, null);
	}

	public static void startAnimationWithDelay(Context context, View view, int animResource, long offset, long duration) {
		startAnimationFull(context, view, animResource, offset, duration, null);
	}

	public static void startAnimationFull(Context context, View view, int animResource, long offset, long duration, AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, animResource);
		if (configureAnimation(animation, duration, listener)) {
			runAnimation(view, animation, offset);
		}
	}

	/**
	 * Always plays R.anim.movedown; the animResource argument is not read.
	 */
	public static void startMoveDownAnimation(Context context, View view, int animResource, AnimationListener listener) {
		startAnimationFull(context, view, R.anim.movedown, 0L, 0L, listener);
	}

	/**
	 * The deltas are absolute pixels from the view's current position, e.g. 0 and 50 slide it 50
	 * pixels down.
	 */
	public static void startTranslateAnimation(View view, int newXSize, int newYSize, long offset, long duration, AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(0.0f, (float) newXSize, 0.0f, (float) newYSize);
		if (configureAnimation(animation, duration, listener)) {
			runAnimation(view, animation, offset);
		}
	}

	/**
	 * A non-zero offset sets the start time that many milliseconds past the animation clock and
	 * attaches the animation with setAnimation, so it begins on a later frame.
	 */
	private static void runAnimation(View view, Animation animation, long offset) {
		if (offset == 0) {
			///begin the animation immediately
			view.startAnimation(animation);
		} else {
			animation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + offset);
			view.setAnimation(animation);
		}
	}

	/**
	 * Returns false only for a null animation. The repeat count is forced to 0, so each animation
	 * plays once.
	 */
	private static boolean configureAnimation(Animation animation, long duration, AnimationListener listener) {
		if (animation == null) {
			return false;
		}
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		if (duration != 0L) {
			animation.setDuration(duration);
		}
		animation.setRepeatCount(0);
		return true;
	}

	public static void hideWithAnimation(Context context, View view, int animResource) {
		startAnimationFull(context, view, animResource, 0L, 0L, new HideViewAnimationListener(view));
	}

	/**
	 * Factors are target size over current size with the pivot at the top-left corner, e.g. a 200
	 * px wide view with newXSize 100 scales x to 0.5. The view must already be measured, since a
	 * width or height of 0 makes the factor infinite.
	 */
	public static void startScaleAnimation(View view, int newXSize, int newYSize, long offset, long duration, AnimationListener listener) {
		float xScale = ((float) newXSize) / ((float) view.getWidth());
		float yScale = ((float) newYSize) / ((float) view.getHeight());
		ScaleAnimation animation = new ScaleAnimation(1.0f, xScale, 1.0f, yScale, 0.0f, 0.0f);
		if (configureAnimation(animation, duration, listener)) {
			runAnimation(view, animation, offset);
		}
	}

	public void onAnimationEnd(Animation animation) {
		onAnimationDone();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public abstract void onAnimationDone();
}
