package com.ixnovik.mealbox.UI.LoginManager;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;

/**
 * Asks the server for the district nearest to the device's last known position. The answer is
 * kept in locationInfo, where DistrictSelect reads it as the preselection; without a position
 * or a successful answer it stays null.
 */
public class LocationUpdater {

	public static Models.LocationInfoWrapper locationInfo;

	public static void updateLocationFromGPS(Activity activity) {
		Location location = getLastLocation(activity);
		if (location == null)
			return;

		MarketClient.Shared().CallServerMethodSafe(activity, "/api/misc/getLocation/",
				Models.Shared().newLocationModel(location.getLongitude(), location.getLatitude()),
				new MarketClientListener<Models.LocationInfoWrapper>() {
					@Override
					public void resultReady(MarketResult<Models.LocationInfoWrapper> result) {
						if (result.type == MarketResultType.Success && result.answer != null) {
							locationInfo = result.answer;
						}
					}
				}, Models.LocationInfoWrapper.class, false);
	}

	/**
	 * GPS first, then the network provider. Without the location permission there is no position.
	 */
	static Location getLastLocation(Activity activity) {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}
}
