package com.ixnovik.mealbox.UI.basket;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge showing how many of an item are in the basket.
 */
public class CountView extends TextView {

	public CountView(Context context) {
		super(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCount(int count) {
		setText("" + count);
	}
}
