/*
 * Callback told whether the login flow ended in a successful sign-in.
 */
package com.ixnovik.mealbox.UI.LoginManager;

public interface LoginListener {
	public void loginDone(boolean success);
}
