/*
 * Layout holding confirm, cancel and delete buttons, looked up by id once the layout is inflated;
 * other code reads the public button fields to attach its own handlers.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.R;

public class ConfirmCell extends LinearLayout {
	public ConfirmCell(Context context) {
		super(context);
	}

	public ConfirmCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfirmCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonPlus buttonConfirm;
	public ButtonPlus buttonCancel;
	public ButtonPlus buttonDelete;

	/**
	 * GONE also frees the button's space. Call only after inflation, because the field is null
	 * before onFinishInflate runs.
	 */
	public void setDeleteButtonHidden(boolean hidden) {
		buttonDelete.setVisibility(hidden ? GONE : VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		buttonConfirm = (ButtonPlus) findViewById(R.id.button_confirm);
		buttonCancel = (ButtonPlus) findViewById(R.id.button_cancel);
		buttonDelete = (ButtonPlus) findViewById(R.id.button_delete);
	}

}
