/*
 * Shows an error message in a TextView that animates open to its parent's width and the stored
 * height when the text turns non-empty, and shrinks to 0×0 when it turns empty; only a change
 * between empty and non-empty starts an animation.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class HiddenErrorView extends TextView
{
	public HiddenErrorView(Context context)
	{
		super(context);
		setup();
	}

	public HiddenErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup();
	}

	public HiddenErrorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}

	// METHODS
	private float	height;

	public void setHeightDip(float height)
	{
		// Stored after the dp2px conversion. setup() sets 30, which is the default expanded
		// height.
		this.height = CommonVisualGenerator.dp2px(height, getContext());
	}

	/**
	 * Clearing the text first leaves old and new text both empty, so no animation runs during
	 * construction.
	 */
	void setup()
	{
		setErrorText(null);
		setHeightDip(30);
	}

	public void setErrorText(String errorText)
	{
		boolean oldEnabled= isValid(getText().toString());
		super.setText(errorText);
		boolean enabled= isValid(getText().toString());
		
		if (oldEnabled != enabled)
		{
			if (enabled)
			{
				float w= 0;
				// Width stays 0 when the view is not yet attached to a parent.
				if (getParent() != null)
					w= ((View)getParent()).getWidth();

				SolidAnimationTrigger.animateSizeTo(
						this,
						w,
						Math.round(height),
						0.3F);
			} else
				SolidAnimationTrigger.animateSizeTo(this, 0, 0, 0.3F);
		}
	}

	private boolean isValid(String errorText)
	{
		return errorText != null && errorText.length() > 0;
	}
}
