/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (a sign-in service): only the
 * members this app calls. A login opens only for the account a run or test handed over with
 * setTestAccount; without one it closes with an exception, as a refused login would.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class Session {

	public static interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static Session activeSession;

	private static String testMail;
	private static String testName;
	private static String testId;

	/**
	 * Helpers made by UiLifecycleHelper.onCreate; each hears the logins started in its activity.
	 */
	ArrayList<UiLifecycleHelper> helpers = new ArrayList<UiLifecycleHelper>();

	private SessionState state = SessionState.CREATED;
	private String accountMail;
	private String accountName;
	private String accountId;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * The account that later logins get. A null mail clears it, so logins are refused.
	 */
	public static void setTestAccount(String mail, String name, String id) {
		testMail = mail;
		testName = name;
		testId = id;
	}

	public String getAccountMail() {
		return accountMail;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accountMail = null;
		accountName = null;
		accountId = null;
	}

	/**
	 * The stand-in's login never goes through another activity, so no result belongs to it.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * The login a LoginButton tap starts. The helpers made for the button's activity hear the
	 * outcome at once.
	 */
	public void open(Activity activity) {
		Exception exception = null;
		if (testMail != null) {
			state = SessionState.OPENED;
			accountMail = testMail;
			accountName = testName;
			accountId = testId;
		} else {
			closeAndClearTokenInformation();
			exception = new Exception("Facebook login refused");
		}
		for (UiLifecycleHelper helper : new ArrayList<UiLifecycleHelper>(helpers)) {
			if (helper.activity == activity) {
				helper.callback.call(this, state, exception);
			}
		}
	}
}
