/*
 * Hosts a single fragment in a plain activity. The static launcher starts the activity and
 * registers a BaseActivity listener. Its onStart callback first hands the new activity to the
 * caller's Listener and then adds the given fragment into the R.id.fragment container.
 */
package com.ixnovik.mealbox;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnovik.Domain.ui.BaseActivity;

public class FragmentDisplayerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_displayer);	
	}
	public static void newFragmentDisplayerActivity(Activity from,final Fragment mainFragment,final Listener listener){
		Intent i = new Intent(from.getApplicationContext(), FragmentDisplayerActivity.class);
		from.startActivity(i);
		// startActivity returns before the new activity is created, so the listener set here is
		// already in place by the time the activity starts.
		BaseActivity.setListener(new BaseActivity.Listener() {
			@Override
			public void onStart(BaseActivity activity) {
				
				FragmentDisplayerActivity fda = (FragmentDisplayerActivity) activity;
				// The caller's Listener may be null; the fragment is still added.
				if(listener!=null){
					listener.OnCreate(fda);				
				}

				FragmentTransaction ft =fda.getFragmentManager().beginTransaction();
				ft.add(R.id.fragment, mainFragment );
		        ft.commit();	
			}
			
			@Override
			public void onCreate(BaseActivity activity) {
				
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fragment_displayer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public static interface Listener{
		void OnCreate(FragmentDisplayerActivity act);
	}
}
