/*
 * Fragment whose save button swaps itself for TestFragment2 in the fragment1 container with the
 * navigation animations, adding the new fragment and removing this one in a single transaction.
 * onCreateAnimator only defers to the default.
 */
package com.ixnovik.mealbox.UI.checkout;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnovik.mealbox.R;

public class TestFragment1  extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.test_fragment_1,container,false);
		Button b=(Button)v.findViewById(R.id.button_save);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the manager that holds this fragment, so the removal acts on the same
				// container the add targets.
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(R.animator.navigation_in_2,R.animator.navigation_out_2);
				ft.add(R.id.fragment1,new TestFragment2());
				ft.remove(TestFragment1.this);
				ft.commit();
			}
		});
		return v;
	}
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimator(transit, enter, nextAnim);
	}
	
}
