/*
 * Root screen of the login flow: on first build it clears any Facebook session and wires the
 * register and sign-in buttons to push their fragments through LoginActivity.replaceFragment.
 * While started it installs a listener on the shared FacebookActivity; a reported Facebook login
 * is sent to the server, a Status 1 answer stores the token and moves to district selection, and
 * anything else shows an alert.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.ixnovik.Domain.ui.ViewGroupLoading;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.FacebookActivity;
import com.ixnovik.mealbox.R;

public class LoginMain extends Fragment {


	/**
	 * Set by LoginActivity before the fragment is added; onCreateView falls back to the hosting
	 * activity when it is null.
	 */
	public LoginActivity activity;

	private UiLifecycleHelper uiHelper;

	private ViewGroupLoading loading;

	private View buttonFacebook;


	/**
	 * Root view kept after the first inflation, so a fragment shown again after back navigation
	 * reuses it.
	 */
	LPFragment v;


	String message = "Hello there!";

	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}

		private void onSessionStateChange(Session session, SessionState state,
				Exception exception) {
			if (state.isOpened()) {

			} else if (state.isClosed()) {
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Returning the cached view skips everything below, so the session clearing and button
		// wiring happen only once per fragment instance.
		if (v != null) {
			return v;
		}

		if (activity == null) {
			activity = (LoginActivity) getActivity();
		}

		this.v = (LPFragment) inflater.inflate(ProgramVariables.isMealBox() ? R.layout.lp_main_mb : R.layout.lp_main, container, false);

		// Closes the active Facebook session and clears its stored token before this screen offers
		// a new login.
		Session.getActiveSession().closeAndClearTokenInformation();


		loading = new ViewGroupLoading(v);

		TextView bregister = (TextView) v.findViewById(R.id.button_register);
		TextView bsignin = (TextView) v.findViewById(R.id.button_signin);

		bregister.setTypeface(ProgramVariables.getShared().fontBold);
		bsignin.setTypeface(ProgramVariables.getShared().fontBold);
		uiHelper = new UiLifecycleHelper(activity, callback);
		uiHelper.onCreate(savedInstanceState);
		LoginButton authButton = (LoginButton) v.findViewById(R.id.button_facebook);

		bregister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		

				RegisterActivity sa = new RegisterActivity();
				sa.la = activity;
				activity.replaceFragment(LoginMain.this, sa);

			}
		});

		bsignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		

				SigninActivity sa = new SigninActivity();
				sa.activity = activity;
				sa.la = activity;
				activity.replaceFragment(LoginMain.this, sa);

			}
		});

		return v;
	}

	public void facebook() {
		// Each failed check ends with a short toast; the share dialog is presented only when the
		// network is up, the Facebook app is installed and the SDK reports the share dialog can be
		// shown.
		if (!checkNetwork()) {
			Toast.makeText(activity.getApplicationContext(),
					"No active internet connection ...", Toast.LENGTH_SHORT)
					.show();
		} 
		else 
		{
			if (!checkFbInstalled()) 
			{
				Toast.makeText(activity.getApplicationContext(),
						"Facebook app not installed!..", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity.getApplicationContext(),
						"Loading...", Toast.LENGTH_SHORT).show();

				if (FacebookDialog.canPresentShareDialog(activity,
						FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
							activity).setName("FacebookSDKTuts")
							.setLink("http://code2care.org")
							.setDescription(message)
							.setPicture("http://code2care.org/buddha.jpg")
							.build();
					uiHelper.trackPendingDialogCall(shareDialog.present());

				}
			}
		}
	}
	
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		// Paired with onStart: the shared listener is dropped while the fragment is stopped so
		// Facebook logins no longer reach it.
		FacebookActivity.getShared().listener = null;
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// The shared object holds a single listener, so installing this one replaces any set
		// earlier.
		FacebookActivity.getShared().listener = new FacebookActivity.Listener() {

			@Override
			public void loggedIn(final String mail, String userName, String id) 
			{
				// The loading overlay covers the view for the length of the request and is hidden
				// first when any result arrives.
				loading.setLoadingEnabled(true);
				
				Models.FaceBookLoginArgs args = Models.Shared().newFaceBookLoginArgs(id);
				args.email = mail;
				MarketClient.Shared().CallServerMethod("/api/user/loginByFacebook",args,
				Models.LoginMessage.class,  
				new MarketClientListener<Models.LoginMessage>() {


					@Override
					public void resultReady(
							MarketResult<Models.LoginMessage> result) 
					{
						
						loading.setLoadingEnabled(false);
						
						// Stays true unless the call succeeds with a non-null answer whose Status
						// is 1, so a transport failure, null answer or other status all show the
						// same alert.
						boolean error = true;

						if (result.type == MarketResultType.Success) {
							if (result.answer != null) {
								switch (result.answer.Status) {
								case 1:
									error = false;
									MarketClient.setToken(LoginMain.this.activity,result.answer.accessToken);
									
									break;

								}
							}

						}

						if (!error) {	
							
							DistrictSelectFromAdress lm = new DistrictSelectFromAdress();
							lm.activity = activity;
							activity.replaceFragment(LoginMain.this,lm);
							
						} else {
							CommonFunctions.showAlert( activity, "Giriş başarısız", new String[] { "Tamam"},null);
						}
					}
				});				
			}
		};
	}
	private boolean checkNetwork() {
		// Only connections whose type name is WIFI or MOBILE count; a connected network of any
		// other type still yields false.
		boolean WIFI = false;
		boolean MOBILE = false;

		ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
		for (NetworkInfo netInfo : networkInfo) {
			if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (netInfo.isConnected())
					WIFI = true;
			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (netInfo.isConnected())
					MOBILE = true;
		}
		return WIFI || MOBILE;
	}

	/**
	 * Looking up the package info for the Facebook app id succeeds only if it is installed;
	 * NameNotFoundException maps to false.
	 */
	public Boolean checkFbInstalled() {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results go to the active Facebook session first so it can finish a login, then to
		// uiHelper for pending dialog calls; the dialog callbacks do nothing with the outcome.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall,
					Exception error, Bundle data) {
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall,
					Bundle data) {
			}
		});
	}
}
