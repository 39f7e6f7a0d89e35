/*
 * Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x: makes the active
 * Session and passes its state changes to the callback of the activity or fragment that made it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	Activity activity;
	Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.activeSession == null) {
			Session.activeSession = new Session();
		}
		Session.activeSession.helpers.add(this);
	}

	// The stand-in keeps nothing across resume, pause or a saved state.
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		Session.activeSession.helpers.remove(this);
	}

	// No share dialog ever presents in the stand-in, so there is no call to track.
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session.activeSession.onActivityResult(activity, requestCode, resultCode, data);
	}
}
