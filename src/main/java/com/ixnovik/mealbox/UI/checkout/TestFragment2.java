/*
 * Fragment whose text view, when tapped, replaces whatever is in the fragment1 container with
 * TestFragment3 using the default animations.
 */
package com.ixnovik.mealbox.UI.checkout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovik.mealbox.R;

public class TestFragment2  extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.test_fragment_2,container,false);
		
		TextView tv=(TextView)v.findViewById(R.id.textview_content);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(R.animator.default_in,R.animator.default_out);
				// replace removes every fragment currently in fragment1, this one included, before
				// adding the new one.
				ft.replace(R.id.fragment1,new TestFragment3());
				ft.commit();
			}
		});
		
		return v;
	}
}
