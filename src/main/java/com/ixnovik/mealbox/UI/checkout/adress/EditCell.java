/*
 * Labeled form cell: after inflation it finds a container, a name label and an error label, and a
 * content view supplied later is placed inside that container. When shared program variables
 * exist, the label takes their normal font. Callers read the content back through getters that
 * cast it to EditText or PhoneField, so they must know which kind was set.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.PhoneField;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class EditCell extends RelativeLayout {
	RelativeLayout parentEditView;

	public EditCell(Context context) {
		super(context);
		setup();
	}

	public EditCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public EditCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	TextView errorView;

	public void useAutoFocusRecover() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View v = findViewById(R.id.parent_edit_view);
		// If the view with this id is not a RelativeLayout, parentEditView stays null, and
		// setContentView relies on it.
		if (v instanceof RelativeLayout)
			parentEditView = (RelativeLayout) v;
		tvName = (TextView) findViewById(R.id.label_name);
		if (ProgramVariables.getShared() != null)
			tvName.setTypeface(ProgramVariables.getShared().fontNormal);
		errorView = (TextView) findViewById(R.id.label_error);
	}

	public TextView tvName;
	public View contentView;

	void setup() {
	}

	public int defaultHeight;

	public void setEditView(EditText ev) {
		setContentView(ev);
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	/**
	 * The kind argument only fixes T. The cast is unchecked, so a mismatch shows up where the
	 * caller uses the result.
	 */
	public <T> T getContentView(Class<T> kind) {
		return (T) contentView;
	}

	public void setContentView(View view) {
		contentView = view;
		// Layout parameters come from the shared generator with width argument 0 and wrap-content
		// height before the view joins the container. Each call adds another view and replaces
		// only the stored reference.
		view.setLayoutParams(CommonVisualGenerator.getShared()
				.generateLayTopRelativeLayoutParameters(0, LayoutParams.WRAP_CONTENT));
		parentEditView.addView(view);
	}

	public EditText getEditView() {
		return (EditText) contentView;
	}

	public PhoneField getPhoneView() {
		return (PhoneField) contentView;
	}

	/**
	 * The error is set on the error label, not on the content view.
	 */
	public void setError(String error) {
		errorView.setError(error);
	}
}
