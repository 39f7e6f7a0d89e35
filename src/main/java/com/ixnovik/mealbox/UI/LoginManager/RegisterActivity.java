/*
 * Registration form with an email field, two password fields, advertising opt-in checkboxes and an
 * agreement cell. Pressing register first requires the agreement to be accepted, then validates
 * the fields with inline errors, and only if all pass sends the email, password and opt-in flags
 * to /api/user/register/. On Status 1 the returned token is stored and district selection is
 * pushed; any other status puts the server's message, or a default text, as the error on the email
 * field.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.payment.AgreementCell;
import com.ixnovik.mealbox.UI.settings.account.AccountSettings;

public class RegisterActivity extends Fragment {

	/**
	 * Must be set before the view is built, since the checkbox styling, agreement setup, alerts
	 * and token storage all use it.
	 */
	public LoginActivity la;

	View v;

	EditView mailView, passwordView, password2View;

	CheckBox adEmailField, adSmsField;

	AgreementCell agg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(ProgramVariables.isMealBox() ? R.layout.lp_register_mb : R.layout.lp_register,
				container, false);

		// These lookups go through the private findViewById, which searches only the freshly
		// inflated v, so v has to be assigned first.
		this.mailView = (EditView) this.findViewById(R.id.textfield_mail);
		this.passwordView = (EditView) this.findViewById(R.id.textfield_password);
		this.password2View = (EditView) this.findViewById(R.id.textfield_password_repeat);
		this.adSmsField = (CheckBox) this.findViewById(R.id.adSms);

		this.adEmailField = (CheckBox) this.findViewById(R.id.adEmail);

		formatCheckbox(adEmailField,"Kampanya ve reklam E-POSTAsı gönderilmesine izin veriyorum.");
		formatCheckbox(adSmsField,"Kampanya ve reklam SMS'i gönderilmesine izin veriyorum.");

		mailView.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		passwordView.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.editField
		.setTransformationMethod(PasswordTransformationMethod.getInstance());

		password2View.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password2View.editField
		.setTransformationMethod(PasswordTransformationMethod.getInstance());

		mailView.setTitle("e-mail");
		passwordView.setTitle("şifre");
		password2View.setTitle("şifre tekrar");

		initAgreement();
		

		ButtonPlus b = (ButtonPlus) findViewById(R.id.button_register);
		
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Checked before any field validation; when unchecked only the alert appears and
				// earlier field errors are left as they were.
				if (!agg.checked()) {
					CommonFunctions.showAlert( la, "Lütfen sözleşme koşullarını kabul ediniz.", new String[] { "Tamam"},null);
					return;
				}

				boolean error = false;
				
				// Errors from a previous attempt are cleared before the checks set them again.
				mailView.editField.setError(null);
				passwordView.editField.setError(null);
				password2View.editField.setError(null);			
				

				if (!checkMailValid()) {
					error = true;
				}
				
				
				// The repeat is compared only when the first password is long enough; example:
				// 'abc' and 'abd' show only the length error.
				if (!checkPasswordValid()) {
					error = true;
				}
				else
				{
					if (!checkPassword2Valid()) {
						error = true;
					}
				}
				
				if (!error) {
					
					Models.LoginInfo li = Models.Shared().newLoginInfo(mailView.editField.getText().toString(),
							passwordView.editField.getText().toString());
					
					// Checkbox states are sent as 1 or 0.
					li.CustomerAllowEmail = adEmailField.isChecked() ? 1 : 0;
					
					li.CustomerAllowSMS = adSmsField.isChecked() ? 1 : 0;
					
					MarketClient.Shared().CallServerMethod("/api/user/register/",li ,
					Models.LoginMessage.class,
					new MarketClientListener<Models.LoginMessage>() {
						@Override
						public void resultReady(MarketResult<Models.LoginMessage> result) {
							
							
							// A transport failure or null answer leaves error true but sets no
							// message, so the form stays as it is.
							boolean error = true;

							if (result.type == MarketResultType.Success) {

								if (result.answer != null) {


									switch (result.answer.Status) {
									case 1:
										error = false;
										MarketClient.setToken(la,result.answer.accessToken);
										break;
									default:
										error = true;
										String message = result.answer.Message;

										// Null, empty or one-character messages fall back to the
										// already-registered text.
										if (message == null || message.length() < 2) {
											message = "Girdiğiniz mail adresi sistemde zaten kayıtlıdır.";
										}

										mailView.editField.setError(message);

										break;

									}

								}
							}

							if (!error) {					
								DistrictSelectFromAdress lm = new DistrictSelectFromAdress();
								lm.activity = la;
								la.replaceFragment(RegisterActivity.this, lm);
							}
						}
					});
				}
			}
		});
		return v;
	}

	/**
	 * Sets the label, applies the shared account-settings checkbox style with la as context, and
	 * starts unchecked.
	 */
	void formatCheckbox(CheckBox cb,String text) {
		cb.setText(text);
		AccountSettings.formatCheckbox(cb, la);
		cb.setChecked(false);
	}

	/**
	 * Null or empty input fails at once; otherwise the whole text must match the platform
	 * EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}
	
	private void initAgreement() {
		
		agg = (AgreementCell) this.findViewById(R.id.agreement_stuff);
		agg.prepareForRegister(la);
	}
	
	

	private View findViewById(int id) {
		return v.findViewById(id);
	}

	private LoginActivity loginActivity() {
		return la;
	}
	
	boolean checkMailValid()
	{
		boolean z = true;

		// Sets or clears the inline error to match the result it returns.
		if (!isValidEmail(getMailText())) {

			mailView.editField.setError("E-mail adresi geçerli değil");
			z = false;

		} else {

			mailView.editField.setError(null);

		}
		
		return z;
	}
	
	boolean checkPasswordValid()
	{
		boolean z = true;
		// Example: a 5-character password fails and a 6-character one passes.
		if (getPasswordText().length() < 6) {
			passwordView.editField
			.setError("Şifre uzunluğu en az 6 karakter olmalı.");
			z = false;

		} else {

			passwordView.editField.setError(null);

		}
		return z;
	}
	
	boolean checkPassword2Valid()
	{
		boolean z = false;

		// String.equals compares exactly, so a difference in case or trailing spaces makes the
		// passwords differ.
		if (getPasswordText().equals(getPassword2Text())) {
			password2View.editField.setError(null);
			z = true;
		} else {
			password2View.editField
			.setError("Şifrelerin aynı olduğundan emin olunuz.");
		}
		
		return z;
	}

	String getMailText() {
		return mailView.editField.getText().toString();
	}

	String getPasswordText() {
		return passwordView.editField.getText().toString();
	}

	String getPassword2Text() {
		return password2View.editField.getText().toString();
	}
}
