/*
 * Static entry points that start LoginActivity from another activity and configure it through a
 * listener registered with BaseActivity.setListener, which casts the activity it is handed to
 * LoginActivity. login passes the caller and the result listener in onStart, while
 * showDistrictSelectView sets onlyDistrictMode in onCreate; both play the forward navigation
 * animation.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Activity;
import android.content.Intent;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.R;

public class LoginManager {
	public static <T> void login(final Activity activity, Class<T> cls, final LoginListener listener) {
		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);

		// startActivity returns before the new activity is created, so registering the listener
		// afterwards still comes before its lifecycle callbacks.
		BaseActivity.setListener(new BaseActivity.Listener() {
			@Override
			public void onCreate(BaseActivity activity) {

			}

			@Override
			public void onStart(BaseActivity act) {
				LoginActivity la  = (LoginActivity)act;
				la.callingActivity = activity;
				la.setLoginListener(listener);
			}

		});

		activity.overridePendingTransition(R.anim.navigation_in, R.anim.navigation_out);
				
	}

	public static void showDistrictSelectView(final Activity activity) {

		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);

		BaseActivity.setListener(new BaseActivity.Listener() {
			@Override
			public void onCreate(BaseActivity activity) {
				LoginActivity la  = (LoginActivity)activity;
				la.callingActivity = activity;
				la.onlyDistrictMode = true;
			}

			@Override
			public void onStart(BaseActivity activity) {

			}

		});

		activity.overridePendingTransition(R.anim.navigation_in, R.anim.navigation_out);
	}
}
