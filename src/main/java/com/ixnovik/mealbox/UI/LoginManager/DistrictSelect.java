/*
 * Shows a three-level city, town and district picker and saves the chosen location before
 * finishing login. The three spinners are registered in one Form, with city feeding town and town
 * feeding district, and each spinner gets a data source that rebuilds its list from the current
 * selection of the level above. The cities come from CityManager, the towns from the selected city
 * object, and the districts from a server call keyed by the town id. After the lists are wired,
 * stored ids are applied in city, town, district order, and the continue button accepts only a
 * full selection.
 */
package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovik.Domain.ui.Form.Form;
import com.ixnovik.Domain.ui.Form.FormItem;
import com.ixnovik.Domain.ui.Form.SpinnerItem;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.checkout.adress.CityManager;

import java.util.ArrayList;

/**
 * Fragment that caches its inflated view, so the spinners and their loaded lists survive being
 * shown again.
 */
public class DistrictSelect extends Fragment {
    Form form;
    SpinnerItem city;
    SpinnerItem town;
    SpinnerItem district;
    /**
     * Filled by the city data source's callback; the town data source indexes into it by spinner
     * position.
     */
    ArrayList<CityManager.City> cities;
    /**
     * Filled by the town data source's callback and read by the district data source. It is null
     * when no town list has arrived.
     */
    ArrayList<Models.TownInfo> towns;

    public LoginActivity activity;
    LPFragment rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view keeps the current selections and avoids building the form and
        // data sources a second time.
        if (rootView != null) {
            return rootView;
        }
        // A caller such as DistrictSelectFromAdress.continueNext may have set the activity
        // already; otherwise it is taken from the host, which must be a LoginActivity.
        if (activity == null){
            activity = (LoginActivity)getActivity();
        }
        // The layout's root must be an LPFragment or this cast throws.
        rootView = (LPFragment) inflater.inflate(R.layout.lp_district_select, container, false);

        form = new Form();
        TextView button = (TextView) rootView.findViewById(R.id.continu);

        if (ProgramVariables.getShared() != null) {
            button.setTypeface(ProgramVariables.getShared().fontBold);
        }
        if (ProgramVariables.isMealBox()) {
            button.setBackgroundResource(R.drawable.lp_button_red_alpha);
        }

        city = (SpinnerItem) rootView.findViewById(R.id.city);
        town = (SpinnerItem) rootView.findViewById(R.id.town);
        district = (SpinnerItem) rootView.findViewById(R.id.district);

        city.dataSource = new SpinnerItem.DataSource() {
            @Override
            public void setElementsOf(final SpinnerItem item, final int id) {
                CityManager cm = CityManager.Shared();
                cm.getDeliveryCitiesInfo(activity, new CityManager.Listener() {
                    @Override
                    public void citiesReady(boolean success, ArrayList<CityManager.City> cities_) {
                        cities = cities_;
                        // The list elements keep the city's display name and its id, and the id is
                        // what is later saved with setLocation.
                        FormItem.Element[] elements = new FormItem.Element[cities_.size()];
                        if (elements != null) {
                            for (int i = 0; i < cities_.size(); ++i) {
                                elements[i] = new FormItem.Element(cities_.get(i).city.CityName, cities_.get(i).city.CityId);
                            }

                            item.setElements(id, R.layout.lp_content_button, android.R.layout.simple_spinner_dropdown_item, "\u015eehir Se\u00e7", elements);
                        }
                    }
                });
            }
        };

        town.dataSource = new SpinnerItem.DataSource() {
            @Override
            public void setElementsOf(final SpinnerItem item, final int id) {
                FormItem.Element celement = (FormItem.Element) city.getSelectedItem();
                // A negative id marks the prompt row, meaning no city is chosen, so the town list
                // is reset to the prompt alone.
                if (celement.id < 0) {
                    setElements(id, item, null);
                    return;
                }
                // the spinner's first row is the prompt, so positions are shifted by one
                CityManager.City c = cities.get(city.getSelectedItemPosition()-1);
                c.getTowns(new CityManager.TownListener() {
                    @Override
                    public void townsArrived(ArrayList<Models.TownInfo> towns_) {
                        towns = towns_;

                        if (towns_ == null) {
                            setElements(id, item, null);
                            return;
                        } else {
                            FormItem.Element[] elements = new FormItem.Element[towns_.size()];
                            for (int i = 0; i < towns_.size(); ++i) {
                                elements[i] = new FormItem.Element(towns_.get(i).TownName, towns_.get(i).TownId);
                            }

                            setElements(id, item, elements);
                        }
                    }
                });
            }

            // Turns a null list into an empty array, so the spinner always receives a list and
            // still shows its prompt.
            void setElements(int id, SpinnerItem item, FormItem.Element[] elements) {
                item.setElements(id, R.layout.lp_content_button, android.R.layout.simple_spinner_dropdown_item, "\u0130l\u00e7e Se\u00e7", (elements == null ? new FormItem.Element[0] : elements));
            }
        };
        district.dataSource = new SpinnerItem.DataSource() {
            @Override
            public void setElementsOf(final SpinnerItem item, final int id) {
                FormItem.Element celement = (FormItem.Element) town.getSelectedItem();
                // With no town chosen, or no town list loaded, the district spinner is cleared to
                // its prompt and no request is sent.
                if (celement.id < 0 || towns == null) {
                    FormItem.Element[] elements = new FormItem.Element[0];
                    item.setElements(id, R.layout.lp_content_button, android.R.layout.simple_spinner_dropdown_item, "Mahalle Se\u00e7", elements);
                    return;
                }
                // Uses the same shift by one as the town lookup, so spinner position 3 maps to
                // towns index 2.
                Models.TownInfo c = towns.get(town.getSelectedItemPosition()-1);

                Models.LocationParamsWithId idful = Models.Shared().newLocationParamsWithId(true, c.TownId);
                MarketClient.Shared().CallServerMethodSafe(activity,
                        "/api/misc/getDistrict/",
                        idful, new MarketClientListener<Models.DistrictInfoList>() {
                            @Override
                            public void resultReady(MarketResult<Models.DistrictInfoList> result) {

                                // Any result other than Success leaves the district spinner with
                                // only its prompt.
                                if (result.type == MarketResultType.Success) {
                                    Models.DistrictInfo[] districts = result.answer.Districts;
                                    FormItem.Element[] elements;
                                    elements = new FormItem.Element[districts.length];

                                    for (int i = 0; i < districts.length; ++i) {
                                        elements[i] = new FormItem.Element(districts[i].DistrictName, districts[i].DistrictID);
                                    }
                                    item.setElements(id, R.layout.lp_content_button, android.R.layout.simple_spinner_dropdown_item, "Mahalle Se\u00e7", elements);

                                } else {
                                    FormItem.Element[] elements = new FormItem.Element[0];
                                    item.setElements(id, R.layout.lp_content_button, android.R.layout.simple_spinner_dropdown_item, "Mahalle Se\u00e7", elements);
                                }
                            }
                        },
                        Models.DistrictInfoList.class, false, "Districts", true);
            }
        };
        form.addItem(city);
        form.addItem(town);
        form.addItem(district);
        // The town data source reads the city's selection and the district data source reads the
        // town's, so these dependencies follow the same chain.
        form.addDependency(city, town);
        form.addDependency(town, district);

        city.refresh();
        // Holds the city, town and district ids, read by setIDS at indexes 0, 1 and 2.
        int[] results;
        // Location info already held by LocationUpdater takes priority; otherwise the location
        // stored through MarketClient is used.
        if (LocationUpdater.locationInfo != null) {
            Models.LocationInfoWrapper li = LocationUpdater.locationInfo;
            results = new int[]{li.LOCATION.CITY, li.LOCATION.TOWN, li.LOCATION.DISTRICT};
            setIDS(results);
        } else {
            results = MarketClient.getLocation(activity);
            setIDS(results);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three levels need a non-negative id, so a prompt row at any level stops the
                // step and shows an alert.
                if (city.getSelectedElement().id >= 0 && town.getSelectedElement().id >= 0 && district.getSelectedElement().id >= 0
                        ) {
                    // The district's display text is saved together with the three ids.
                    MarketClient.setLocation(activity, city.getSelectedElement().id, town.getSelectedElement().id, district.getSelectedElement().id,district.getSelectedElement().text);
                    activity.loginDone(true);
                } else {
                    CommonFunctions.showAlert(activity, "Devam etmek i\u00e7in L\u00fctfen B\u00f6lfge Se\u00e7iniz", new String[]{"Tamam"}, null);
                }
            }
        });


        return rootView;
    }

    /**
     * Queues each selection as a separate Form action, in city, town, district order, so each id
     * is applied only after the level it depends on. The array must have at least three entries.
     */
    void setIDS(final int[] results) {
        form.doAction(new Runnable() {
            @Override
            public void run() {
                city.setSelectedById(results[0]);
            }
        });
        form.doAction(new Runnable() {
            @Override
            public void run() {
                town.setSelectedById(results[1]);
            }
        });
        form.doAction(new Runnable() {
            @Override
            public void run() {
                district.setSelectedById(results[2]);
            }
        });
    }
}
