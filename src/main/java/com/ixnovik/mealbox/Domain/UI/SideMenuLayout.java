package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SideMenuLayout extends RelativeLayout
{
	public SideMenuLayout(Context context)
	{
		super(context);
		
		setClickable(true);
	}

	public SideMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SideMenuLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private Listener listener;
	
	public void setOnLayoutListener(Listener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The listener runs before the children are laid out, so it sees the new bounds first.
		if (listener != null)
			listener.layout(this, changed, l, t, r, b);
		
		super.onLayout(changed, l, t, r, b);
	}
	
	MotionTracker tracker;
	/**
	 * Tracks horizontal drags only. This must be called before touches arrive, because
	 * onInterceptTouchEvent uses tracker without a null check.
	 */
	public MotionTracker initializeMotionTracker(MotionListener l)
	{
		tracker= new MotionTracker(getContext(), l, MotionTracker.Mode.X);
		tracker.setMinMotionByDP(getContext(), 30);
				
		return tracker;
	}
	
	int	interceptDelay	= 2, interceptCount = 0;
	MotionEvent prevEvent;
	
	/**
	 * Feeds the tracker the previous event, one step behind; only a gesture's first event is fed
	 * directly. It intercepts once the tracker reaches Motioning, then clears the stored event. The
	 * stored event is a copy, as the framework recycles the one it passes in.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean ret;
		if (prevEvent != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN)
			tracker.onInterceptTouch(this.getRootView(), prevEvent);
		else
			tracker.onInterceptTouch(this.getRootView(), ev);
		interceptCount++;

		prevEvent = MotionEvent.obtain(ev);

		ret = tracker.getState() == MotionTracker.State.Motioning;
		
		if (ret)
		{
			prevEvent = null;
			interceptCount = 0;
		}
		
		return ret;
	}
	
	public static interface Listener
	{
		public void layout(SideMenuLayout sml, boolean changed, int l, int t, int r, int b);
	}
}
