package com.ixnovik.mealbox.Domain.Connection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the shop's server. Every call is a JSON POST made on a background thread; its
 * listener runs on the main thread. Token, location and other small values are kept in
 * SharedPreferences.
 */
public class MarketClient {
	private static MarketClient shared;
	private static final String PREFERENCES = "mealbox";
	private static final int TIMEOUT = 15000;

	/** The token last read or written, for callers that have no Context. */
	private static String authorization = "";

	public Gson gson = new Gson();

	public static MarketClient Shared() {
		if (shared == null)
			shared = new MarketClient();
		return shared;
	}

	/**
	 * The base address, from the system property mealbox.server. Endpoint names are appended as
	 * written.
	 */
	public String getServerAdress() {
		return System.getProperty("mealbox.server", "http://localhost:8080");
	}

	/** The base for static pages: the same server. */
	public String getServerAdress2() {
		return getServerAdress();
	}

	public static String getFullFromRelativeLink(String link, int id, int width, int height) {
		if (link == null || link.length() == 0)
			link = "images/option.png";
		if (link.startsWith("/"))
			link = link.substring(1);
		return Shared().getServerAdress() + "/" + link + "?id=" + id + "&width=" + width + "&height=" + height;
	}

	/**
	 * authenticated wraps params with the token of activity (addAuthorization) before sending.
	 */
	public <T> void CallServerMethodSafe(Activity activity, String method, Object params, MarketClientListener<T> listener, Class<T> cls, boolean authenticated) {
		CallServerMethodSafe(activity, method, params, listener, cls, authenticated, null, false);
	}

	/**
	 * A non-null key means the server answers a bare array, which is parsed as {"key": array}.
	 */
	public <T> void CallServerMethodSafe(Activity activity, String method, Object params, MarketClientListener<T> listener, Class<T> cls, boolean authenticated, String key) {
		CallServerMethodSafe(activity, method, params, listener, cls, authenticated, key, false);
	}

	/**
	 * silent is given only by DistrictSelect, which handles a failure itself. The client shows no
	 * error of its own for any call, so a silent call is the same call.
	 */
	public <T> void CallServerMethodSafe(Activity activity, String method, Object params, MarketClientListener<T> listener, Class<T> cls, boolean authenticated, String key, boolean silent) {
		call(method, authenticated ? addAuthorization(activity, params) : params, cls, listener, key);
	}

	public <T> void CallServerMethod(String method, Object params, Class<T> cls, MarketClientListener<T> listener) {
		CallServerMethod(method, params, cls, listener, false, null);
	}

	public <T> void CallServerMethod(String method, Object params, Class<T> cls, MarketClientListener<T> listener, boolean authenticated) {
		CallServerMethod(method, params, cls, listener, authenticated, null);
	}

	/**
	 * Here the callers wrap an authenticated body themselves (addAuthorization), so the flag only
	 * marks the call; params are sent as given.
	 */
	public <T> void CallServerMethod(String method, Object params, Class<T> cls, MarketClientListener<T> listener, boolean authenticated, String key) {
		call(method, params, cls, listener, key);
	}

	/**
	 * A String is sent as it is (it is JSON already, or ""), null sends an empty body, anything
	 * else goes through gson. HTTP 401 gives AuthError, another status than 200 or no reply
	 * ConnectionError, a reply that does not parse ParseError.
	 */
	private <T> void call(final String method, Object params, final Class<T> cls, final MarketClientListener<T> listener, final String key) {
		final String body = params == null ? "" : (params instanceof String ? (String) params : gson.toJson(params));
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final MarketResult<T> result = new MarketResult<T>();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(getServerAdress() + method).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream os = connection.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.close();

					int status = connection.getResponseCode();
					result.rawData = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
					connection.disconnect();
					if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
						result.type = MarketResultType.AuthError;
					}
					else if (status != HttpURLConnection.HTTP_OK) {
						result.type = MarketResultType.ConnectionError;
					}
					else {
						String text = key == null ? result.rawData : "{\"" + key + "\":" + result.rawData + "}";
						result.answer = Models.Shared().jsonToObject(gson, text, cls);
						result.type = result.answer == null ? MarketResultType.ParseError : MarketResultType.Success;
					}
				}
				catch (IOException e) {
					result.type = MarketResultType.ConnectionError;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.resultReady(result);
					}
				});
			}
		}).start();
	}

	private static String read(InputStream is) throws IOException {
		if (is == null)
			return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		is.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/**
	 * Gives {"AuthToken": token, "Data": data} as JSON.
	 */
	public static String addAuthorization(Context context, Object data) {
		return Shared().gson.toJson(Models.Shared().newAuthWrapper(getToken(context), data));
	}

	public static String getAuthorizationString() {
		return authorization;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Null when no token was ever stored. */
	public static String getToken(Context context) {
		String token = preferences(context).getString("token", null);
		authorization = token == null ? "" : token;
		return token;
	}

	public static void setToken(Context context, String token) {
		preferences(context).edit().putString("token", token).commit();
		authorization = token == null ? "" : token;
	}

	/** City, town and district ids; -1 where none is stored. */
	public static int[] getLocation(Context context) {
		SharedPreferences p = preferences(context);
		return new int[]{p.getInt("cityId", -1), p.getInt("townId", -1), p.getInt("districtId", -1)};
	}

	public static void setLocation(Context context, int cityId, int townId, int districtId, String districtName) {
		preferences(context).edit().putInt("cityId", cityId).putInt("townId", townId).putInt("districtId", districtId)
				.putString("districtName", districtName).commit();
	}

	/** Null when no district was chosen. */
	public static String getDistrictName(Context context) {
		return preferences(context).getString("districtName", null);
	}

	public static boolean isTutorialShown(Context context) {
		return preferences(context).getBoolean("tutorialShown", false);
	}

	public static void setTutorialShown(Context context, boolean shown) {
		preferences(context).edit().putBoolean("tutorialShown", shown).commit();
	}

	public static String getRegistrationID(Context context) {
		return preferences(context).getString("registrationId", null);
	}

	public static void setRegistrationID(Context context, String id) {
		preferences(context).edit().putString("registrationId", id).commit();
	}

	public static String getCardOwnerName(Context context) {
		return preferences(context).getString("cardOwnerName", "");
	}

	public static void setCardOwnerName(Context context, String name) {
		preferences(context).edit().putString("cardOwnerName", name).commit();
	}
}
