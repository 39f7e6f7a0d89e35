/*
 * Shows the address editor as a settings screen by hosting an AdressFragment in edit mode inside
 * this screen's own layout. When that fragment reports a failure, a single alert is shown, and its
 * button sends the settings activity back one screen. So the first error closes the editor, and
 * later errors are ignored.
 */
package com.ixnovik.mealbox.UI.settings;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.CheckoutFragment;
import com.ixnovik.mealbox.UI.checkout.adress.AdressFragment;

public class AdressEdit extends CheckoutFragment {
	/**
	 * Container activity
	 */
	public SettingsActivity activity;

	/**
	 * Latches after the first failure alert so repeated failures don't stack dialogs; it is reset
	 * at the start of every onCreateView call.
	 */
	public boolean errorThrown;

	@Override

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		errorThrown=false;
		// The view is cached, so the child address panel is added only on the first call.
		if (view != null) {
			return view;
		}
		view = (RelativeLayout) inflater.inflate(R.layout.set_adress_edit, container, false);
		// The panel belongs to this screen, so it goes when this screen is removed.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		AdressFragment af = new AdressFragment();
		af.activity = activity;
		af.listener=new AdressFragment.Listener(){

			@Override
			public void onAdressFailed(AdressFragment frag, String mesage) {
				if (!errorThrown) {
					errorThrown=true;
					CommonFunctions.showAlert( activity,mesage, new String[]{"Tamam"},new CommonFunctions.DialogListener(){

							@Override
							public void resultSelected(int res) {
							activity.backAction();
							}
						
					});
				}
			}

		
			
		};
		af.editmode = true;
		ft.add(R.id.panel_adresses, af);
		ft.commit();
		return view;
	}

	@Override
	public String getTitle() {
		return "Adreslerim";
	}
	
}
