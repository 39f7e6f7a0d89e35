/*
 * Stand-in for com.facebook.widget.LoginButton of the Facebook Android SDK 3.x: a button that
 * starts the stand-in Session's login for the activity it sits in.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Facebook ile Giriş");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout may wrap the activity in a themed context.
				Context context = getContext();
				while (!(context instanceof Activity)) {
					context = ((ContextWrapper) context).getBaseContext();
				}
				Session.getActiveSession().open((Activity) context);
			}
		});
	}
}
