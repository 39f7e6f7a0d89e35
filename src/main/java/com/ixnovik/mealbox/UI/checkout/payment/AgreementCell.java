/*
 * Agreement row with a check box, checked by default, and a label whose agreement names become
 * links. prepare builds checkout text with two links; each requests an agreement document from the
 * server for the cell's address ids and hands the answer to a listener from HtmlActivity.
 * prepareForRegister builds one link that fetches membership text through StaticDataCash. Tapping
 * the label elsewhere toggles the check box, and checked reports its state. Both prepare methods
 * use the label found at inflation, so they must run afterwards.
 */
package com.ixnovik.mealbox.UI.checkout.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.StaticDataCash;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.HtmlActivity;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;

public class AgreementCell extends RelativeLayout {
	CheckBox cb;
	TextView tv;
	Activity activity;

	public AgreementCell(Context context) {
		super(context);
	}

	public AgreementCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AgreementCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void prepare(final Activity activity) {
		this.activity = activity;
		String agr1 = "Ön Bilgilendirme Koşulları";
		String agr2 = "Mesafeli Satış Sözleşmesi";

		String text = agr1 + "'n" + "ı ve " + agr2 + "'ni okudum onaylıyorum";
		// Span bounds come from indexOf on the assembled text, so each link covers exactly its
		// agreement name.
		int i1 = text.indexOf(agr1);
		int i2 = text.indexOf(agr2);
		SpannableString s = new SpannableString(text);
		// The whole text is white; the clickable spans draw in the link color set below.
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// linkColor is set before calling super, which applies that color to the link
				// text.
				ds.linkColor = Color.argb(255, 179, 12, 12);
				super.updateDrawState(ds);
			}

			@Override
			public void onClick(View widget) {
				// The first name requests agreement type 2; the second requests type 1.
				getAgreement(2, HtmlActivity.newStaticDataListener(activity));
			}
		}, i1, agr1.length() + i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.linkColor = Color.argb(255, 179, 12, 12);
				super.updateDrawState(ds);
			}

			@Override
			public void onClick(View widget) {
				getAgreement(1, HtmlActivity.newStaticDataListener(activity));
			}
		}, i2, agr2.length() + i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(s);
		// LinkMovementMethod is what lets the clickable spans receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cb = (CheckBox) findViewById(R.id.cb_agreement);
		// Without the check box, the rest of the setup is skipped and tv stays null.
		if (cb == null)
			return;
		cb.setChecked(true);
		tv = (TextView) findViewById(R.id.label);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the label outside a link toggles the check box.
				cb.setChecked(!cb.isChecked());
			}
		});

		if (ProgramVariables.getShared() != null)
			tv.setTypeface(ProgramVariables.getShared().fontNormal);
		if (tv != null)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	}

	public boolean checked() {
		return cb.isChecked();
	}

	public void prepareForRegister(final LoginActivity activity) {
		this.activity = activity;
		String agr1 = "Üyelik Sözleşmesi";

		String text = agr1 + "'ni okudum onaylıyorum";
		int i1 = text.indexOf(agr1);
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.linkColor = Color.argb(255, 179, 12, 12);
				super.updateDrawState(ds);
			}

			@Override
			public void onClick(View widget) {
				// Uses the activity stored above, which is the register screen here.
				StaticDataCash.Shared().getMemberShipData(AgreementCell.this.activity,
						HtmlActivity.newStaticDataListener(AgreementCell.this.activity));
			}
		}, i1, agr1.length() + i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(s);
		tv.setTextColor(Color.WHITE);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Sent with each agreement request, so callers set them before a link can be tapped.
	 */
	public int adressId;
	public int billAdressId;

	private void getAgreement(int type, final StaticDataCash.Listener<String> listener) {
		Models.AgreementParmas params = Models.Shared().newAgreementParmas(type,
				adressId, billAdressId);
		// The answer is passed to the listener whatever the result type.
		MarketClient.Shared().CallServerMethodSafe(activity,
				"/api/user/getAggreement", params,
				new MarketClientListener<String>() {

					@Override
					public void resultReady(MarketResult<String> result) {
						listener.onDataArrived(result.answer);
					}
				}, String.class, true);
	}
}
