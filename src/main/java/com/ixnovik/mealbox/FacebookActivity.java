/*
 * Forwards the activity's creation, resume, pause, destruction, saved state and activity results
 * to a UiLifecycleHelper that is built in onCreate around a single status callback, so the helper
 * follows the activity step by step. Session state changes come back through that callback, which
 * reads listener at that moment. The static instance is the newest created activity, reachable
 * without a reference.
 */
package com.ixnovik.mealbox;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;

/**
 * Base of the login activity: owns the Facebook session helper and hands an opened session's
 * account to the listener.
 */
public class FacebookActivity extends BaseActivity {

	/**
	 * Set in onCreate. It is cleared in onDestroy only if it still points to this instance.
	 */
	private static FacebookActivity shared;

	/**
	 * Read when a state change arrives, so it may be set any time after creation; while it is null
	 * an opened session reaches no one.
	 */
	public Listener listener;

	private UiLifecycleHelper uiHelper;

	public interface Listener {
		void loggedIn(String mail, String userName, String id);
	}

	public static FacebookActivity getShared() {
		return shared;
	}

	/**
	 * Handed to the helper in onCreate. A closed state without an exception shows nothing.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				if (listener != null) {
					listener.loggedIn(session.getAccountMail(), session.getAccountName(), session.getAccountId());
				}
			} else if (state.isClosed() && exception != null) {
				// A refused login.
				CommonFunctions.showAlert(FacebookActivity.this, "Giriş başarısız", new String[] { "Tamam" }, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared = this;
		// The helper exists only from here on, so every later lifecycle method depends on onCreate
		// having run first.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (shared == this) {
			shared = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each step, this one included, reaches the helper after the superclass has handled it.
		uiHelper.onActivityResult(requestCode, resultCode, data, null);
	}
}
