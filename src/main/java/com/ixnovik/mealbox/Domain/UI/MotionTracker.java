package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * Turns raw touches into axis drags. Only one tracker per Mode may own a drag at a time, through
 * the static activeTrackers.
 */
public class MotionTracker implements View.OnTouchListener
{
	public enum Mode
	{
		X,
		Y,
		XY;
	}

	public enum State
	{
		Idle,
		WaitingForMinMotion, // will check mode and change to Motioning
		Motioning;
	}

	// old inputs
	int		inputCount;
	private int	MinMotion = 30;
	/**
	 * inputCount starts at 0, so -1 lets the very first move qualify.
	 */
	final static int	MinInputCount	= -1;
	/**
	 * While waiting for motion, a gap over 0.1 s between events restarts from the current point.
	 */
	final static float	MaxDeltaTime	= 0.1F;

	public void setMinMotionByDP(Context context, int minMotionIn_DP)
	{
		MinMotion = (int) CommonVisualGenerator.dp2px(minMotionIn_DP, context);
	}

	// //////////////////////////////////////////////////
	// TIME VALUES
	float	lastTime;	// used to keep previous motion time
						// time depricated in update functions
	float	vx, vy; // velocities on x,y directions
	float	mx, my; // last motion in touch
	/**
	 * While waiting, these hold the touch start point set by resetState. After invokeListener they
	 * hold the last step delta.
	 */
	float	dx, dy; // dragged pixels since last lifting from screen or active touch last update()

	// //////////////////////////////////////////////////
	// VALUES
	Mode								mode;
	State								state;
	MotionListener						listener;
	int									touch;

	public MotionTracker(Context context, MotionListener listener, Mode mode)
	{
		this.listener = listener;
		this.mode = mode;

		state = State.Idle;

		setMinMotionByDP(context, 30);
	}

	// //////////////////////////////////////////////////
	// PUBLIC
	public float getVelocityX()
	{
		return vx;
	}

	public float getVelocityY()
	{
		return vy;
	}

	public float getDeltaX()
	{
		return dx;
	}

	public float getDeltaY()
	{
		return dy;
	}

	public State getState()
	{
		return state;
	}

	// //////////////////////////////////////////////////
	// OVERRIDES
	public void onInterceptTouch(View v, MotionEvent ev)
	{
		onTouch(v, ev);
	}

	/**
	 * A claim expires 0.4 s after its last refresh. After that, another tracker of the same mode
	 * may take over, and isBusy stops counting it.
	 */
	static final float releaseTime = 0.4F;

	class tracker
	{
		public MotionTracker	tracker;
		public float			startTime;
	}

	/**
	 * Static and shared by every tracker, keyed by mode, so X and Y trackers never block each
	 * other.
	 */
	private static HashMap<Mode, tracker> activeTrackers = new HashMap<MotionTracker.Mode, MotionTracker.tracker>();;

	private boolean requestDrag()
	{
		tracker t = activeTrackers.get(mode);

		// Granted when there is no claim, the claim is our own, or the claim has gone stale.
		if (t == null
				|| t.tracker == this
				|| t.startTime + releaseTime < SystemClock.uptimeMillis() / 1000.0F)
		{
			maintainDrag();
			return true;
		}

		return false;
	}

	private void releaseDrag()
	{
		tracker t = activeTrackers.get(mode);
		if (t != null && t.tracker == this)
			activeTrackers.remove(mode);
	}

	private void maintainDrag()
	{
		tracker t = new tracker();

		t.tracker = this;
		t.startTime = SystemClock.uptimeMillis() / 1000.0F;

		activeTrackers.put(mode, t);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = event.getActionIndex();
		float x = event.getX(id);
		float y = event.getY(id);
		int touchId = event.getPointerId(id);
		// Step since the previous move, unlike this.dx and this.dy, which hold the start point
		// during detection.
		float dx = x - mx;
		float dy = y - my;

		// update time if waiting for motion
		if (getElapsed() > MaxDeltaTime && state == State.WaitingForMinMotion)
			resetState(touchId, x, y);

		// handling event
		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
			if (state == State.Idle)
				resetState(touchId, x, y);// start detecting motion
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the pointer that started detection ends it; End (Cancel when the gesture was
			// cancelled) is sent only if a drag had begun.
			if (touch == touchId)
			{
				// stop detecting motion
				State oldState = state;
				state = State.Idle;
				releaseDrag();

				if (oldState == State.Motioning)
					invokeListener(event.getAction() == MotionEvent.ACTION_UP ? MotionAction.End : MotionAction.Cancel, dx, dy);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// check if waiting for enough motion, change to Motioning state if
			// dragged enough
			if (touch == touchId)
			{
				if (state == State.WaitingForMinMotion)
				{
					inputCount++;
					// must be traced dragged enough
					if (inputCount >= MinInputCount)
					{
						// Horizontal start: at least MinMotion along x from the start point, and
						// more x than y. If another tracker holds the claim, this gesture goes
						// Idle.
						if (mode != Mode.Y
								&& Math.abs(x - this.dx) >= MinMotion
								&& Math.abs(y - this.dy) < Math.abs(x
										- this.dx))
						{
							if (requestDrag())
							{
								state = State.Motioning;
								invokeListener(MotionAction.Start, dx, dy);
							} else
								state = State.Idle;
						} else if (mode != Mode.X
								&& Math.abs(y - this.dy) >= MinMotion
								&& Math.abs(y - this.dy) > Math.abs(x
										- this.dx))
						{
							if (requestDrag())
							{
								state = State.Motioning;
								invokeListener(MotionAction.Start, dx, dy);
							} else
								state = State.Idle;
						}
					}
				} else if (state == State.Motioning)
				{
					maintainDrag();
					invokeListener(MotionAction.Move, dx, dy);
				}

				mx = x;
				my = y;
			}
			break;
		}

		// Times are in seconds, so velocity is pixels per second. approach returns the new value
		// in both branches.
		float dt = UpdateTime();
		if (dx != 0 && dt > 0)
			vx = approach(vx, dx / dt);
		if (dy != 0 && dt > 0)
			vy = approach(vy, dy / dt);

		// Never consumes, so the view still handles the event.
		return false;
	}

	float approach(float from, float to)
	{
		if (from != 0)
			return from + (to - from);
		else
			return to;
	}

	void resetState(int touchId, float x, float y)
	{
		touch = touchId;
		mx = x;
		my = y;
		vx = 0;
		vy = 0;
		dx = x;
		dy = y;
		state = State.WaitingForMinMotion;
		inputCount = 0;
	}

	// //////////////////////////////////////////////////
	// UTILS
	float getElapsed()
	{
		float time = SystemClock.uptimeMillis() / 1000.0F;
		return time - lastTime;
	}

	public static boolean isBusy()
	{
		for (tracker tr : activeTrackers.values())
			if (tr.startTime + releaseTime > SystemClock.uptimeMillis() / 1000.0F)
				return true;

		return false;
	}

	/**
	 * Moves lastTime to now. The first call measures from 0, which is the whole uptime.
	 */
	float UpdateTime()
	{
		float elapsed = getElapsed();
		lastTime += elapsed;
		return elapsed;
	}

	void invokeListener(MotionAction action, float dx, float dy)
	{
		this.dx = dx;
		this.dy = dy;
		listener.onMove(action, this);
	}
}
