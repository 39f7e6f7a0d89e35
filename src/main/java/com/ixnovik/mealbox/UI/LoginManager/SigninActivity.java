/*
 * Sign-in screen fragment. It inflates one of two login layouts and checks that the mail and
 * password each have at least three characters. It then posts them to the login endpoint and acts
 * on the numeric status in the reply. Status 1 stores the returned access token through
 * MarketClient and swaps this fragment for a DistrictSelectFromAdress fragment. Statuses 0 and 2
 * put an error on the mail or password field. The forgot-password link hands control to the
 * LoginActivity in activity, which must be set before the user taps it.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovik.Domain.ui.ButtonPlus;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.HiddenErrorView;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;

public class SigninActivity extends Fragment {

	/**
	 * Host used for the forgot-password callback and as the context when the token is stored.
	 */
	public LoginActivity activity;
	/**
	 * Host that replaces this fragment after a successful login; it is also passed on as the next
	 * fragment's host.
	 */
	LoginActivity la;
	View rootView;

	EditView mailView;
	EditView passwordView;

	HiddenErrorView errorMail;
	HiddenErrorView errorPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		// Returning the already inflated view skips all the setup below, so listeners are wired
		// once per fragment instance and typed text survives a view rebuild.
		if (rootView != null) {
			return rootView;
		}
		// ProgramVariables.isMealBox() picks between two layout variants, so both must contain
		// every id looked up below.
		rootView = inflater.inflate(ProgramVariables.isMealBox() ? R.layout.lp_login_mb : R.layout.lp_login, container, false);
		
		mailView = (EditView) rootView.findViewById(R.id.textfield_mail);
		passwordView = (EditView) rootView.findViewById(R.id.textfield_password);

		errorMail = (HiddenErrorView) rootView.findViewById(R.id.error_mail);
		errorPassword = (HiddenErrorView) rootView.findViewById(R.id.error_password);

		errorMail.setHeightDip(20);
		errorPassword.setHeightDip(20);
		// The input types only choose the keyboard; the transformation method set below is what
		// masks the typed password.
		mailView.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordView.setEditFieldType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.editField.setTransformationMethod(PasswordTransformationMethod.getInstance());

		mailView.setTitle("e-mail");
		passwordView.setTitle("şifre");
		
		View forgot = rootView.findViewById(R.id.button_already_registered);
		forgot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				activity.openForgotPassword(SigninActivity.this);
			}
		});
		
		ButtonPlus b = (ButtonPlus) rootView.findViewById(R.id.button_signin);
		
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Both checks always run, even when the first fails, so each bad field shows its
				// own error at once.
				boolean error = false;
				// Errors left from an earlier server reply are cleared before the new validation.
				mailView.editField.setError(null);
				passwordView.editField.setError(null);
				if (!checkMailValid()) { 
					error = true;
				}
				
				if (!checkPasswordValid()) {
					error = true;
				}
				
				if (!error) {
					// The text is read only after both length checks passed, so the request
					// carries exactly the validated values.
					final Models.LoginInfo li = Models.Shared().newLoginInfo(mailView.editField.getText().toString(), passwordView.editField.getText().toString());

					MarketClient.Shared().CallServerMethod("/api/user/login/", li, Models.LoginMessage.class,

					new MarketClientListener<Models.LoginMessage>() {

						@Override
						public void resultReady(MarketResult<Models.LoginMessage> result) {
							// Starts as failure, so a non-success result, a null answer or any
							// status other than 1 leaves the screen in place with no navigation.
							boolean error = true;
							if ((result.type == MarketResultType.Success) && (result.answer != null)) {
								Models.LoginMessage lm = result.answer;
								switch (lm.Status) {
								case 0:
									mailView.editField.setError("Böyle bir mail adresi sistemimizde kayıtlı değildir.");

									break;

								case 1:
									error = false;
									// The token is stored before navigating, so it is already
									// saved when the next screen opens.
									MarketClient.setToken(activity, lm.accessToken);
									break;

								case 2:
									passwordView.editField.setError("Şifrenizi yanlış girdiniz.");

									break;
								}
							}

							if (error == false) {
								// The next fragment receives la as its host, the same object that
								// performs the replace.
								DistrictSelectFromAdress lm = new DistrictSelectFromAdress();
								lm.activity = la;
								la.replaceFragment(SigninActivity.this, lm);

							}
						}
					});
				}
			}
			
		});
		return rootView;
	}
	String getMailText() {
		return mailView.editField.getText().toString();
	}
	
	public void setMail(String mail) {
		mailView.editField.setText(mail);
	}
	
	String getPasswordText() {
		return passwordView.editField.getText().toString();
	}
	
	/**
	 * Only the length is checked: fewer than 3 characters fails, so "a@b" passes. On success any
	 * earlier error on the field is cleared.
	 */
	boolean checkMailValid()
	{
		boolean tr;
		if( getMailText().length() < 3) 
		{
			mailView.editField.setError("E-mail adresi geçerli değil");
			tr = false;
		}
		 else 
		{
			mailView.editField.setError(null);
			tr = true;
		}
		
		return tr;
	}
	/**
	 * Same three-character rule as checkMailValid, applied to the raw text with no trimming, so
	 * three spaces pass.
	 */
	boolean checkPasswordValid()
	{
		boolean tr;
		if(getPasswordText().length() < 3) 
		{
			passwordView.editField.setError("Şifre geçerli değildir");
			tr = false;
		}
		 else 
		{
			 passwordView.editField.setError(null);
				tr = true;
		}
		
		return tr;
	}
	
private LoginActivity loginActivity() {
		
		return la;
	}


}
