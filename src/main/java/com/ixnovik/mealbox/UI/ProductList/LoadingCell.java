package com.ixnovik.mealbox.UI.ProductList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.R;

/**
 * The last row of a list: a spinner while more is loading, otherwise a message. Its children
 * come from pl_cell_loading and are bound when inflation finishes.
 */
public class LoadingCell extends RelativeLayout {

	public LoadingCell(Context context) {
		super(context);
	}

	public LoadingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextView labelTitle;
	ProgressBar progressBar;

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		labelTitle = (TextView) findViewById(R.id.label_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	/**
	 * While loading only the spinner shows. Otherwise the spinner is hidden and text is shown;
	 * null or "" leaves the row blank.
	 */
	public void setState(boolean loading, String text) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
			labelTitle.setText("");
			labelTitle.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			labelTitle.setText(text == null ? "" : text);
			labelTitle.setVisibility(View.VISIBLE);
		}
	}
}
