/*
 * Static helpers that move a view or resize a text view over time. Each animation is an empty
 * ValueAnimator used only as a clock: every frame turns elapsed play time into a fraction, eases
 * it with a decelerate curve, caps it at 1 and sets the view's position or size between the start
 * and target values. The returned animator lets callers cancel the run or listen to it.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class SolidAnimationTrigger {

	/**
	 * Relative form: the target is the current x and y plus dx and dy, so with x at 100 and dx of
	 * 50 the view ends at 150.
	 */
	public static ValueAnimator translateViewBy(View view, int dx, int dy) {
		float x = getViewX(view);
		float y = getViewY(view);
		return translateViewTo(view, dx+ x, dy + y);
	}

	/**
	 * Uses zero start speed and the default 0.05 to 0.3 second duration range.
	 */
	public static ValueAnimator translateViewTo(final View view, final float x, final float y) {
		return translateViewTo(view, x, y, 0, 0);
	}

	public static ValueAnimator translateViewTo(final View view, final float x, final float y, float sx, float sy) {
		return SolidAnimationTrigger.translateViewTo(view,x,y,sx,sy,0.05f,0.3f);
	}
	/**
	 * The start position is read once, and each frame sets the position from elapsed time, so any
	 * move made by other code during the run is overwritten. minDuration, maxDuration and the
	 * computed duration are in seconds and are converted to milliseconds below.
	 */
	public static ValueAnimator translateViewTo(final View view, final float x, final float y, float sx, float sy,float minDuration, float maxDuration) {
		final float startX = getViewX(view);
		final float startY = getViewY(view);
		float dx=x-startX;
		float dy=y-startY;
		float duration=AnimationTrigger.calculateDuration(dx, dy,sx,sy,minDuration,maxDuration);
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setInterpolator(new DecelerateInterpolator(2f));
		// No values are set; the update listener computes positions itself from play time.
		valueAnimator.setValues();
		valueAnimator.setDuration((long) (duration * 1000.0f));

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long playTime = animation.getCurrentPlayTime();
				long duration = animation.getDuration();
				// With a 300 ms run, a frame at 150 ms gives 0.5, which the decelerate curve with
				// factor 2 turns into 0.9375, so the view has covered about 94 percent of the way.
				float percent = playTime / (float) duration;
				percent=	animation.getInterpolator().getInterpolation(percent);
				// Play time can run past the duration on the last frame, so the fraction is capped
				// to land exactly on the target.
				if (percent > 1f) {
					percent = 1;
				}

				float cx= startX + (x - startX) * percent;
				float cy= startY + (y - startY) * percent;

				setViewPos(view, cx, cy);
			}
		});

		valueAnimator.start();
		return valueAnimator;
	}


	///////////////////////
	///  LAYOUT SIZE  ///
	/////////////////////

	public static ValueAnimator animateSizeTo(final TextView view,final float width,final float height, float duration) {
		final float startWidth = getViewWidth(view);
		final float startHeight = getViewHeight(view);

		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setInterpolator(new DecelerateInterpolator(2f));
		valueAnimator.setValues();
		valueAnimator.setDuration((long) (duration * 1000.0f));

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long playTime = animation.getCurrentPlayTime();
				long duration = animation.getDuration();
				float percent = playTime / (float) duration;
				percent=	animation.getInterpolator().getInterpolation(percent);
				if (percent > 1f) {
					percent = 1;
				}

				float cx= startWidth + (width - startWidth) * percent;
				float cy= startHeight + (height - startHeight) * percent;

				setViewSize(view, cx, cy);
			}
		});

		valueAnimator.start();
		return valueAnimator;
	}

	public static void setViewSize(TextView view, float width, float height) {
		// Sizes are rounded to whole pixels.
		view.setWidth(Math.round(width));
		view.setHeight(Math.round(height));
	}

	public static float getViewWidth(View v) {
		return v.getWidth();
	}

	public static float getViewHeight(View v) {
		return v.getHeight();
	}

	////////////////////
	///  LAYOUT XY  ///
	//////////////////

	public static float getViewX(View v) {
		return v.getX();
	}

	public static float getViewY(View v) {
		return v.getY();
	}

	/**
	 * Moves the view at once, without animation, by the given amounts.
	 */
	public static void translateView(View view, float dx, float dy) {
		float x = getViewX(view);
		float y = getViewY(view);
		setViewPos(view, x + dx, y + dy);
	}

	public static void setViewPos(View view, float x, float y) {
		view.setX(x);
		view.setY(y);
	}


}
