/*
 * Loads and caches city lists and, per city, its towns from the server through one shared
 * instance. Two independent caches each have their own state (0 idle or failed, 1 loading, 2
 * loaded) and listener queue. Callers arriving during a load are queued and notified together when
 * it ends. Queues are emptied after each notification, and a failure resets the state to 0 so that
 * the next request tries again.
 */
package com.ixnovik.mealbox.UI.checkout.adress;

import android.app.Activity;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;

import java.util.ArrayList;
import java.util.Vector;

public class CityManager {

    private static CityManager shared;
    private Activity activity;
    ArrayList<City> cities=null;
    ArrayList<City> deliveryEnabledCities =null;
    ArrayList<Listener> listeners=new ArrayList<Listener>();
    ArrayList<Listener> de_listeners=new ArrayList<Listener>();
    private State state=new State();
    private State de_state=new State();
    public static CityManager Shared()
    {
    	if(shared==null)
    		shared=new CityManager();
    	return shared;
    }
    public void getCityInfo(final Activity activity,Listener listener)
    {
    	// Kept for City.getTowns, which uses the activity from the most recent city request.
    	this.activity=activity;
    	switch (state.state)
    	{
			case 0:
				listeners.add(listener);
				if(cities ==null)
					cities=new ArrayList<City>();
				initializeCities(activity, cities, state, listeners, true);
				break;
			case 1:
				listeners.add(listener);
				break;
			case 2:
				listeners.add(listener);
				fireListeners(state, listeners, cities);
				break;
		}
    }

	public void getDeliveryCitiesInfo(final Activity activity,Listener listener)
	{
		this.activity=activity;
		switch (de_state.state)
		{
			case 0:
				de_listeners.add(listener);
				if(deliveryEnabledCities ==null) deliveryEnabledCities=new ArrayList<City>();
				initializeCities(activity, deliveryEnabledCities, de_state, de_listeners, true);
				break;
			case 1:
				de_listeners.add(listener);
				break;
			case 2:
				de_listeners.add(listener);
				fireListeners(de_state, de_listeners, deliveryEnabledCities);
				break;
		}
	}

	/**
	 * Success is read from the state that the caller sets just before this; on failure the list
	 * keeps whatever it held before the call.
	 */
	static void fireListeners(State state,ArrayList<Listener> listeners, ArrayList<City> cities) {
		boolean success=state.state==2;
		for(int i=0;i<listeners.size();i++){
			Listener listener=listeners.get(i);
			if(listener !=null)
				listener.citiesReady(success, cities);
		}
		listeners.clear();
	}
	/**
	 * The cities, state and listeners are passed in so that one loader can serve both caches; both
	 * public entry points pass true for the delivery flag.
	 */
	static void initializeCities(final Activity activity, final ArrayList<City> cities, final State state,final ArrayList<Listener> listeners,final boolean deliveryEnabled){
		state.state=1;
		MarketClient.Shared().CallServerMethodSafe(activity,"/api/misc/getCities/", Models.Shared().newLocationParams(deliveryEnabled),new MarketClientListener<Models.CityList>()
		{
			@Override
			public void resultReady(MarketResult<Models.CityList> result)
			{
				if(result.type== MarketResultType.Success&&result.answer!=null)
				{
					// The list is cleared only on success, so a failed reload does not wipe
					// earlier results.
					cities.clear();
					for(int i=0;i<result.answer.cities.length;i++){
						Models.CityInfo cityInfo=result.answer.cities[i];
						// Created through the shared instance because City is an inner class of it
						// and needs an enclosing object.
						City city=Shared().newCity(deliveryEnabled);
						city.city=cityInfo;
						cities.add(city);
					}
					state.state=2;
					fireListeners(state, listeners, cities);
				}
				else{
					state.state=0;
					fireListeners(state, listeners, cities);
				}
			}
		}, Models.CityList.class, false,"cities");
	}
	protected City newCity(boolean deliveryEnabled){
		City city=new City();
		city.deliveryEnabled=deliveryEnabled;
		return city;
	}
    public class City{
    	public boolean deliveryEnabled;
    	int state=0;
    	public Models.CityInfo city;
    	private ArrayList<Models.TownInfo> towns;
		private Vector<TownListener> townListeners=new Vector<>();

		/**
		 * Each listener is called once and then dropped.
		 */
		void fireListeners(){
			for(int i=0;i<townListeners.size();i++){
				townListeners.get(i).townsArrived(towns);
			}
			townListeners.clear();
		}
		public void getTowns(TownListener townListener){
			// The listener is queued first, so a call during a load (state 1) only waits, and a
			// call after a load (state 2) is answered at once from the cache.
			townListeners.add(townListener);
    		switch (state)
    		{
				case 0:
					state=1;
					MarketClient.Shared().CallServerMethodSafe(activity,"/api/misc/getTowns/", Models.Shared().newLocationParamsWithId(deliveryEnabled, city.CityId),new MarketClientListener<Models.TownList>()
					{
						@Override
						public void resultReady(MarketResult<Models.TownList> result)
						{
							if(result.type== MarketResultType.Success){
								towns =new ArrayList<Models.TownInfo>();
								for(int i=0;i<result.answer.towns.length;i++){
									towns.add(result.answer.towns[i]);
								}
								state=2;
							}
							else{
								// On failure towns keep their earlier value, null if never loaded,
								// and queued listeners still receive it.
								state=0;
							}
							fireListeners();
						}
					}, Models.TownList.class, false,"towns");
					break;
				case 2:
					fireListeners();
					break;
			}
    	}
    }
    public interface TownListener{
    	void townsArrived(ArrayList<Models.TownInfo> towns);
	}
    public interface Listener{
    	void citiesReady(boolean success,ArrayList<City> cities);
    }

	/**
	 * Wraps the int so that the static loader methods can change a cache's state in place.
	 */
	class State
	{
		public int state;
	}
}
