package com.ixnovik.mealbox;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.Connection.StaticDataCash;
import com.ixnovik.mealbox.UI.settings.HtmlFragment;

public class HtmlActivity extends BaseActivity {
	RelativeLayout view;
	/**
	 * Returns an increasing id. readiness resets to 0, so content shows once both the start and
	 * the data have arrived, in either order.
	 */
	public static int showHtml(Activity activity){
		nextId++;
		
		final int index = nextId;
		readiness =0;
		Intent i = new Intent(activity, HtmlActivity.class);
		BaseActivity.setListener(new BaseActivity.Listener() {
			@Override
			public void onStart(BaseActivity activity) {
				// Kept so increaseReadiness can reach this activity's fragment when the data
				// arrives.
				lastOne = (HtmlActivity) activity;
				HtmlActivity.increaseReadiness();
			}
			
			@Override
			public void onCreate(BaseActivity activity) {
				
			}
		});
		activity.startActivity(i);
		return index;
	}
	static int nextId =0;
	HtmlFragment fragment;
	static HtmlActivity lastOne;
	static String lastData ;
	static int readiness;
	
	// Content is shown once both the activity has started and the data has arrived.
	static void increaseReadiness(){
		readiness++;
		if(readiness ==2){
			lastOne.fragment.setContent(lastData);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		view = (RelativeLayout) findViewById(R.id.main);
		fragment = new HtmlFragment();
		FragmentTransaction ft =getFragmentManager().beginTransaction();
		ft.add(R.id.main, fragment);
        ft.commit();

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.html, menu);
		return true;
	}
	public static void onDataArrived(int id,String data){

		// Only the data of the latest page counts; data of an earlier page is dropped. Each kept
		// call counts one step toward readiness.
		if(id != nextId)
			return;
		lastData = data;
		increaseReadiness();
	
	}
	/**
	 * Opens the activity immediately and returns a listener that feeds the arriving data into it.
	 */
	public static StaticDataCash.Listener<String> newStaticDataListener(Activity activity){
		final int index =HtmlActivity.showHtml(activity);;
		StaticDataCash.Listener<String> listener = new StaticDataCash.Listener<String>() {
			@Override
			public void onDataArrived(String data) {
				HtmlActivity.onDataArrived(index, data);
			}
		};
		return listener;
	}

}
