package com.ixnovik.mealbox.Domain.UI;

/**
 * Drag phases sent to MotionListener: Start when a drag is accepted, then Move, then End.
 */
public enum MotionAction
{
	Start,
	Move,
	End,
	Cancel;
}
