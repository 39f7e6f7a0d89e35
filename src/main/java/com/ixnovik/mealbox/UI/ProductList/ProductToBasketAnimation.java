/*
 * Flies a small "1x" badge with the product icon from one view to another inside a parent
 * ViewGroup. animateProduct converts both views' centres to coordinates relative to the parent and
 * adds the badge to the parent. It then runs a 700 ms animation that moves the badge along a
 * straight line while scaling it up and back down, and removes it at the end. Positions are
 * two-element int arrays from getLocationInWindow, combined with the multiply, add and substrac
 * helpers.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.R;

public class ProductToBasketAnimation {
	ViewGroup vg;

	public ProductToBasketAnimation(ViewGroup parent) {
		vg = parent;
	}

	public static final int ViewDimensionDP = 40;
	public static final int LabelWidth = 15;

	public void animateProduct(Models.ProductInfo pinfo, View from, View to) {
		// All three positions are window coordinates, so subtracting the parent's origin makes
		// them parent-relative. For example, a parent at (0, 100) and a source centre at (50, 300)
		// give (50, 200).
		final int[] mainPos = getLocation(vg);
		final int[] startPos = substrac(getCenter(from), mainPos);
		final int[] targetPos = substrac(getCenter(to), mainPos);
		final View v = generateView(pinfo);
		vg.addView(v);
		setCenter(v, startPos);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Clamped to [0, 1] because the interpolated value drives both position and scale.
				// For example, at time 0.25 the scale is 1 + 8 * 0.1875 = 2.5.
				float time = Math.max(Math.min(interpolatedTime, 1), 0);
				// scale grows to 3x halfway and back to 1x at the end
				float scl = 1 + 8 * (time - time * time);
				// Linear blend of the two points: start (50, 200) and target (250, 0) at time 0.5
				// give (150, 100).
				int[] pos = add(multiply(startPos, 1 - time), multiply(targetPos, time));

				setCenter(v, pos);
				v.setScaleX(scl);
				v.setScaleY(scl);
			}
		};
		animation.setDuration(700); // in ms
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is deferred to a posted Runnable, so it runs after the animation end
				// callback has returned.
				vg.post(new Runnable() {

					@Override
					public void run() {
						vg.removeView(v);
					}
				});
			}
		});
		v.startAnimation(animation);
	}

	void setCenter(View v, int[] pos) {
		// Translation offsets the badge from where the parent laid it out. Subtracting half the
		// width and height makes pos the badge's middle.
		v.setTranslationX(pos[0] - v.getWidth() / 2);
		v.setTranslationY(pos[1] - v.getHeight() / 2);

	}

	int[] getCenter(View v) {
		int[] pos = getLocation(v);
		// Integer division: a view 41 px wide adds 20 to x.
		pos[0] += v.getWidth() / 2;
		pos[1] += v.getHeight() / 2;
		return pos;

	}

	/**
	 * Each coordinate is rounded on its own, so a blended point can be a pixel off the exact line.
	 */
	int[] multiply(int[] pos, float multiplier) {
		int[] r = new int[pos.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = Math.round(pos[i] * multiplier);
		}
		return r;
	}

	int[] add(int[] pos1, int[] pos2) {
		int[] r = new int[pos2.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = pos1[i] + pos2[i];
		}
		return r;
	}

	int[] substrac(int[] pos1, int[] pos2) {
		int[] r = new int[pos2.length];
		for (int i = 0; i < r.length; i++) {
			r[i] = pos1[i] - pos2[i];
		}
		return r;
	}

	int[] getLocation(View v) {
		int[] mainPos = new int[2];
		v.getLocationInWindow(mainPos);
		return mainPos;
	}

	/**
	 * Builds a rounded white square with a "1x" label LabelWidth dp wide on the left. The
	 * product's mid-size icon fills the rest, pushed right by a margin of that same width so the
	 * two don't overlap. pinfo.midIconImage must be set.
	 */
	private View generateView(Models.ProductInfo pinfo) {

		RelativeLayout rl = new RelativeLayout(vg.getContext());
		// The box side is ViewDimensionDP passed through dp2pxInt.
		rl.setLayoutParams(new RelativeLayout.LayoutParams(dpToInt(ViewDimensionDP), dpToInt(ViewDimensionDP)));
		rl.setBackgroundResource(R.drawable.white_rounded_5);
		int pad = dpToInt(3);
		rl.setPadding(pad, pad, pad, pad);
		TextView tv = new TextView(vg.getContext());
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.BLACK);
		tv.setText("1x");
		rl.addView(tv);
		tv.setLayoutParams(CommonVisualGenerator.getShared().generateLayLeftRelativeLayoutParameters(0, dpToInt(LabelWidth)));
		

		ImageView iv = new ImageView(vg.getContext());
		 Margins margins = new Margins(dpToInt(LabelWidth), 0,0,0);
		
		rl.addView(iv);
		pinfo.midIconImage.loadImageFor(iv);
		iv.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(margins));
		
		
		return rl;
	}

	/**
	 * Uses the parent's context, so dp sizes follow the density of the display the badge is drawn
	 * on.
	 */
	private int dpToInt(float f) {
		return CommonVisualGenerator.dp2pxInt(f, vg.getContext());
	}
}
