package com.ixnovik.mealbox.Domain.UI;

/**
 * Drag phases sent to MotionListener: Start when a drag is accepted, then Move, then End, or Cancel
 * when the gesture is cancelled.
 */
public enum MotionAction
{
	Start,
	Move,
	End,
	Cancel;
}
