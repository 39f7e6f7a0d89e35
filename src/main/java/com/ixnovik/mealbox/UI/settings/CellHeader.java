/*
 * Header row layout that looks up its title label and icon children once it has been inflated from
 * XML, so callers can set text and image directly.
 */
package com.ixnovik.mealbox.UI.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.R;

public class CellHeader extends RelativeLayout {

	public CellHeader(Context context) {
		super(context);
	}

	public CellHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextView labelTitle;
	public ImageView icon;
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		labelTitle = (TextView) findViewById(R.id.label_title);
		icon = (ImageView) findViewById(R.id.icon);
	}
	
}
