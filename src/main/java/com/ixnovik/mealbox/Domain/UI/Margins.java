/*
 * Mutable holder of four float margins; the full constructor takes them as left, top, right,
 * bottom.
 */
package com.ixnovik.mealbox.Domain.UI;

public class Margins
{
	public float	bottom;
	public float	top;
	public float	right;
	public float	left;

	public Margins(float left, float top, float right, float bottom)
	{
		this.bottom = bottom;
		this.top = top;
		this.right = right;
		this.left = left;
	}

	public Margins()
	{
		this(0, 0, 0, 0);
	}
}
