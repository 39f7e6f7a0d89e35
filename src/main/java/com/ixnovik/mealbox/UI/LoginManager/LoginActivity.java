/*
 * Hosts the login flow as a stack of fragments shown one at a time in the fragment5 container,
 * starting from either a district selection fragment or the main login fragment depending on
 * onlyDistrictMode. Child fragments move forward through replaceFragment, which pushes onto
 * viewStack, and back navigation pops it until only the root remains, after which the flow ends as
 * failed. On creation it also asks the server for a phone number for a tappable label and for a
 * background image that fades in.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.ixnovik.Domain.ui.FractionFullRelativeLayout;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.WebImage;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.FacebookActivity;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.pushNotifications.NotificationHandler;

import java.lang.reflect.Method;
import java.util.Stack;

public class LoginActivity extends FacebookActivity {

	private UiLifecycleHelper uiHelper;

	Stack<Fragment> viewStack;


	private LoginListener listener;

	public Activity callingActivity;

	/**
	 * Sign-in fragment that opened the forgot-password screen, kept so goBack can write an email
	 * back into it.
	 */
	public SigninActivity sa;
	FractionFullRelativeLayout fragment;
	/**
	 * Boxed so that null means not yet checked; hasTelephony() stores its answer here.
	 */
	private Boolean hasTelephony;

	/**
	 * Read only in onCreate, so it has to be set before that runs for the district screen to be
	 * chosen.
	 */
	public boolean onlyDistrictMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewStack = new Stack<Fragment>();
		setContentView(R.layout.lp_main_page);
		
		ImageView iv = (ImageView) findViewById(R.id.imageView1);

		if (ProgramVariables.isMealBox()) {
			iv.setImageResource(R.drawable.mealbox_logo_white);
			// A value of 16 from dp2pxInt is applied as padding on all four sides of the white
			// logo.
			int pd = CommonVisualGenerator.dp2pxInt(16f, this);
			iv.setPadding(pd, pd, pd, pd);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment lm;

		if (onlyDistrictMode) {
			DistrictSelectFromAdress ds = new DistrictSelectFromAdress();
			ds.activity = this;
			lm = ds;
		} else {
			LoginMain lln = new LoginMain();
			lln.activity = this;
			lm = lln;
		}

		ft.add(R.id.fragment5, lm);
		// The root is pushed too, so the stack holds one entry and backAction ends the flow
		// instead of popping.
		viewStack.add(lm);
		ft.commit();

		final TextView tf = (TextView) findViewById(R.id.label_phone);
		tf.setText("");

		MarketClient.Shared().CallServerMethodSafe(this, "/api/misc/getPhoneNumber", null,
				new MarketClientListener<Models.StatusMessage>() {

					@Override
					public void resultReady(final MarketResult<Models.StatusMessage> result) {
						// Without an answer (e.g. offline) the label stays empty and takes no tap.
						if (result.type != MarketResultType.Success)
							return;
						tf.setText(result.answer.Message);

						tf.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// ACTION_CALL places the call directly rather than opening the
								// dialer; on devices without telephony the tap does nothing.
								if (hasTelephony()) {
									String url = "tel:"+ result.answer.Message;
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
									startActivity(intent);
								}
							}
						});

					}
		}, Models.StatusMessage.class,false );


		// Only the first image of the login gallery is used, and only when the call succeeds with
		// Status 1 and a non-empty list.
		MarketClient.Shared().CallServerMethod("/api/misc/getImageGallery/", Models.Shared().newTypeFullModel("login"),
		Models.ImageList.class,
		new MarketClientListener<Models.ImageList>() {

			@Override
			public void resultReady(final MarketResult<Models.ImageList> result) {
				if (result.type == MarketResultType.Success) {
					if (result.answer.Status == 1) {
						if (result.answer.images.length > 0) {
							WebImage wi = new WebImage(result.answer.images[0]);
							final ImageView im =  (ImageView)findViewById(R.id.image_back);
							wi.loadImageFor(im, new WebImage.Listener() {

								@Override
								public void imageLoaded(ImageView iv) {

									// Starting at alpha 0, the animation raises alpha with
									// interpolatedTime from 0 to 1, a fade-in over 300 ms.
									im.setAlpha(0f);

									Animation anim = new Animation() {
										@Override
										protected void applyTransformation(float interpolatedTime, Transformation t) {
											im.setAlpha(interpolatedTime);
										}
									};

									anim.setDuration(300);
									im.startAnimation(anim);

								}


							});
						}
					}
				}
			}
		},false);

	}

	public boolean hasTelephony() {
		// The result is computed once and cached, except that a null PackageManager returns false
		// without caching, so a later call tries again. hasSystemFeature is called through
		// reflection; a non-Boolean result or any exception counts as no telephony.
		if (hasTelephony == null) {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm == null) {
				hasTelephony = false;
				return hasTelephony;
			}

			PackageManager pm = this.getPackageManager();

			if (pm == null) {
				return false;
			}

			try {
				Class[] parameters = new Class[1];
				parameters[0] = String.class;
				Method method = pm.getClass().getMethod("hasSystemFeature",
						parameters);

				Object[] parm = new Object[1];
				parm[0] = new String("android.hardware.telephony");
				Object retValue = method.invoke(pm, parm);

				if (retValue instanceof Boolean) {
					hasTelephony = ((Boolean) retValue).booleanValue();
				} else {
					hasTelephony = false;
				}
			} catch (Exception e) {
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}

	/**
	 * On success the notification key is refreshed first; the activity then finishes with the
	 * reverse animation, and the listener, if set, receives the same flag.
	 */
	public void loginDone(boolean success) {
		if (success) {
			NotificationHandler.updateKey(this);
		}

		finish();
		overridePendingTransition(R.anim.navigation_out_reverse, R.anim.navigation_in_reverse);

		if (listener != null) {
			listener.loginDone(success);
		}
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	void backAction() {
		// Example: with LoginMain and SigninActivity on the stack, back shows LoginMain again;
		// with only LoginMain left, the flow ends as not successful.
		if (viewStack.size() > 1) {
			replaceBack();
		} else {
			loginDone(false);
		}
	}


	public void setLoginListener(LoginListener listener) {
		this.listener = listener;
	}

	void replaceBack() {
		// pop removes the shown fragment and peek only reads the one below, which stays as the new
		// top; [LoginMain, Signin, ForgotPassword] becomes [LoginMain, Signin] with Signin shown.
		replaceFragment(viewStack.pop(), viewStack.peek(),
				R.animator.lp_navigation_reverse_out,
				R.animator.lp_navigation_reverse_in);
	}

	/**
	 * Adds the target and removes the source in one transaction so both animate together; this
	 * overload leaves viewStack alone, so callers keep it in step.
	 */
	public void replaceFragment(Fragment from, Fragment to, int animIn, int animOut) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(animIn, animOut);
		ft.add(R.id.fragment5, to);
		ft.remove(from);
		ft.commit();
	}

	public void replaceFragment(Fragment from, Fragment to) {
		replaceFragment(from, to, R.animator.lp_navigation_in,
				R.animator.lp_navigation_out);

		viewStack.add(to);
	}

	public void openForgotPassword(SigninActivity sender) {
		this.sa = sender;
		ForgotPassword sa = new ForgotPassword();
		sa.nextMail = this.sa.getMailText();
		sa.activity = this;
		replaceFragment(sender, sa);
	}

	public void goBack(String text) {

		// Relies on openForgotPassword having stored sa; the text replaces the sign-in email
		// before that screen is shown again.
		sa.setMail(text);
		backAction();

	}
}
