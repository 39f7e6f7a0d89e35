/*
 * Callback receiving each drag phase with the tracker holding current deltas.
 */
package com.ixnovik.mealbox.Domain.UI;

public interface MotionListener
{
	public void onMove(MotionAction action, MotionTracker tracker);
}
