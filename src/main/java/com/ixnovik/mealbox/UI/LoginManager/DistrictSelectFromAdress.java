/*
 * Lets a logged-in user pick a saved address as the delivery location, or move on to the manual
 * district picker. The saved addresses are fetched from the server into a spinner adapter once,
 * when the view is first built. Choosing an address stores its location through AdressFragment and
 * finishes login. If the request fails or returns no addresses, the fragment replaces itself with
 * DistrictSelect.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.adress.AdressFragment;

public class DistrictSelectFromAdress extends Fragment {
    public LoginActivity activity;

    /**
     * Kept after the first inflation, so the address list is requested only once for each fragment
     * instance.
     */
    RelativeLayout rootView;

    Spinner adressSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null ){
            return rootView;
        }
        if(activity == null) {
            activity = (LoginActivity)getActivity();
        }
        // The layout's root must be an LPFragment, which is a RelativeLayout, so it fits this
        // field.
        rootView = (LPFragment) inflater.inflate(R.layout.lp_district_from_adress, container, false);

        adressSpinner = (Spinner)rootView.findViewById(R.id.adress_spinner);

        TextView selectDifferent = (TextView)rootView.findViewById(R.id.select_different_district);
        TextView selectAdress = (TextView)rootView.findViewById(R.id.continu);

        selectDifferent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueNext();
            }
        });
        selectAdress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Models.AdressInfo selected= checkIsAdressSelected();
                if(selected != null){
                    AdressFragment.setLocationFromAdres(activity, selected);
                    activity.loginDone(true);
                }else{
                    CommonFunctions.showAlert(activity, "Devam etmek i\u00e7in L\u00fctfen Adres Se\u00e7iniz",new String[]{"Tamam"},null);
                    
                }
            }
        });

        // ArrayAdapter shows each address using its toString text.
        final ArrayAdapter<Models.AdressInfo> adapter = new ArrayAdapter<Models.AdressInfo>(activity, R.layout.lp_content_button);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        adressSpinner.setAdapter(adapter);

        //adapter'e veri getir

        MarketClient.Shared().CallServerMethodSafe(activity, "/api/user/getAdresses/",
                "",
                new MarketClientListener<Models.AdressInfoList>() {
                    @Override
                    public void resultReady(MarketResult<Models.AdressInfoList> result) {
                        // Stays true unless the call succeeds with a non-null list that has at
                        // least one address, so an empty list also sends the user to
                        // DistrictSelect.
                        boolean error = true;
                        if(result.type == MarketResultType.Success){
                            if(result.answer.Adresses != null) {
                                if (result.answer.Adresses.length > 0) {
                                    adapter.notifyDataSetChanged();

                                    for (int i = 0; i < result.answer.Adresses.length; ++i) {
                                        Models.AdressInfo ai = result.answer.Adresses[i];
                                        adapter.add(ai);
                                    }
                                    error = false;
                                }
                            }
                        }

                        if(error){
                            handleConnectionFail();
                        }
                    }
                },
                Models.AdressInfoList.class, true);
        return rootView;
    }

    protected void continueNext(){

        // Passing the activity directly means the new fragment does not have to look it up from
        // its host.
        DistrictSelect districtSelect = new DistrictSelect();
        districtSelect.activity = activity;

        activity.replaceFragment(this, districtSelect);
    }

    /**
     * The response to a failure is the same as the user pressing the button to choose another
     * district.
     */
    protected void handleConnectionFail(){
        continueNext();
    }

    /**
     * Returns null when nothing is selected or when the selected entry's iID is negative, and the
     * continue handler treats null as no address chosen.
     */
    Models.AdressInfo checkIsAdressSelected(){
        Models.AdressInfo adress = (Models.AdressInfo) adressSpinner.getSelectedItem();
        if(adress == null || adress.iID() < 0){
            adress = null;
        }
        return adress;
    }

}
