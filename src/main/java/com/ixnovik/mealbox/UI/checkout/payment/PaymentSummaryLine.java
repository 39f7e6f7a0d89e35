/*
 * A summary row with a key label, a value label and a dots label. After XML inflation it finds the
 * three children and gives them the shared normal font and the theme text colour, white for
 * MealBox and otherwise black. makeBold switches all three to the bold font. setTexts and makeBold
 * depend on onFinishInflate having run, so the row must come from a layout with those three ids.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class PaymentSummaryLine extends RelativeLayout {

	TextView labelValue;
	TextView labelKey;
	TextView labelDots;
	TextView[] labels;

	public PaymentSummaryLine(Context context) {
		super(context);
	}

	public PaymentSummaryLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaymentSummaryLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		labelValue = (TextView) findViewById(R.id.label_value);
		labelKey = (TextView) findViewById(R.id.label_key);
		labelDots = (TextView) findViewById(R.id.label_dots);

		labels = new TextView[] { labelValue, labelKey, labelDots };
		// Without shared ProgramVariables the labels keep their layout font and colour.
		if (ProgramVariables.getShared() != null) {
			int textcolor = Color.BLACK;
			if (ProgramVariables.isMealBox())
				textcolor = Color.WHITE;
			Typeface tf = ProgramVariables.getShared().fontNormal;
			for (int i = 0; i < labels.length; i++) {
				TextView l = labels[i];
				l.setTypeface(tf);
				l.setTextColor(textcolor);
			}
		}
	}

	/**
	 * Only the value and key change; the dots label keeps its layout text.
	 */
	public void setTexts(String value, String key) {
		labelValue.setText(value);
		labelKey.setText(key);
	}

	public void makeBold() {
		// Unlike onFinishInflate, this dereferences ProgramVariables.getShared() without a null
		// check.
		Typeface tf = ProgramVariables.getShared().fontBold;
		for (int i = 0; i < labels.length; i++) {
			TextView l = labels[i];
			l.setTypeface(tf);
		}
	}
}
