/*
 * Hosts the settings screens and moves between them with a stack of fragments whose top is the one
 * on screen. Forward moves go through replaceFragment(parent, next), which swaps the views and
 * pushes next. Back pops the top and re-adds the one below with reverse animations, and it
 * finishes the activity once only the root SettingsMain remains.
 */
package com.ixnovik.mealbox.UI.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;

import java.util.Stack;

public class SettingsActivity extends BaseActivity {

	RelativeLayout fragment;

	public SettingsMain.Listener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ProgramVariables.isMealBox()) {
			setContentView(R.layout.activity_settings_mb);
		} else {
			setContentView(R.layout.activity_settings);
		}
		fragment = (RelativeLayout) findViewById(R.id.fragment);
		// The stack must exist before SettingsMain is pushed as its root, because backAction
		// treats a size of one as "only the root is left".
		viewStack = new Stack<CheckoutFragment>();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		SettingsMain sm = new SettingsMain();
		setTitle(sm.getTitle());
		sm.activity = this;
		ft.add(R.id.fragment, sm);
		viewStack.add(sm);
		ft.commit();
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv = (TextView) findViewById(R.id.label_title);
		tv.setTypeface(ProgramVariables.getShared().fontBold);
	}

	@Override
	public void onBackPressed() {
		backAction();
	}

	public void backAction() {
		if (viewStack.size() > 1) {
			replaceBack();
		} else {
			finish();
		}
	}

	void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.label_title);
		tv.setText(title);
	}

	Stack<CheckoutFragment> viewStack;

	void replaceBack() {
		// pop removes the current screen, and peek then yields the one beneath it. For example,
		// with [main, account], account is removed and main is re-added; the size is now 1, so the
		// next back finishes the activity.
		replaceFragment(viewStack.pop(), viewStack.peek(), R.animator.navigation_reverse_out_2, R.animator.navigation_reverse_in_2);
	}

	/**
	 * Only swaps the fragments and the title label, using the parent's fragment manager; the
	 * callers decide whether the stack changes.
	 */
	public void replaceFragment(CheckoutFragment parent, CheckoutFragment next, int a1, int a2) {
		FragmentTransaction ft = parent.getFragmentManager().beginTransaction();
		ft.setCustomAnimations(a1, a2);
		ft.add(R.id.fragment, next);
		ft.remove(parent);
		setTitle(next.getTitle());
		ft.commit();
	}

	public void replaceFragment(CheckoutFragment parent, CheckoutFragment next) {
		replaceFragment(parent, next, R.animator.navigation_in_2, R.animator.navigation_out_2);
		viewStack.add(next);
	}
}
