/*
 * Scroll view that, after a child takes an event while some MotionTracker still holds an unexpired
 * drag claim, stops itself and its ancestors from intercepting, so the scroll doesn't steal that
 * drag.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewPlusV1 extends ScrollView
{
	public ScrollViewPlusV1(Context context)
	{
		super(context);
	}
	public ScrollViewPlusV1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ScrollViewPlusV1(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean ret= super.dispatchTouchEvent(ev);
		
		if (ret)
			if (MotionTracker.isBusy())
				this.requestDisallowInterceptTouchEvent(true);

		return ret;
	}
}
