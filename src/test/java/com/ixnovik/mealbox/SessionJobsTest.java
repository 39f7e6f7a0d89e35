/*
 * Checks what a login from Settings changes: the orders cell's enabled state and alpha, the
 * login/logout cell's title, the credit balance in the menu, and the push key the server holds,
 * along with where a pushed notification opens. The helpers reach Settings from the home screen,
 * sign in by tapping shown texts and deliver a push through GcmIntentService. serverPushKey reads
 * the server's private fields by reflection.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager.MainMenuPlace;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;
import com.ixnovik.mealbox.pushNotifications.GcmIntentService;

import shopserver.ShopServer;

/** J34 logout, J35 credit balance, J36 push: what a login in Settings changes. */
public class SessionJobsTest extends AppTest {

	private SettingsActivity openSettings(MainActivity main) {
		// Taking that start off the queue first means the next started activity read is Settings.
		shadowOf(main).getNextStartedActivity(); // the first start's tutorial
		main.findViewById(R.id.button_back).performClick();
		SettingsActivity s = follow(main, SettingsActivity.class);
		settle();
		return s;
	}

	private static void type(View field, String text) {
		// Follows first children down to an EditText, so one must lie on that first-child chain.
		View v = field;
		while (!(v instanceof EditText)) v = ((ViewGroup) v).getChildAt(0);
		((EditText) v).setText(text);
	}

	/** Settings "Giriş" → sign-in page → the saved address on the region step. */
	private void logIn(SettingsActivity settings) {
		// "Giriş Yap" is tapped twice: the first tap opens the sign-in form, the second submits it
		// once both fields are typed.
		click(settings.getWindow().getDecorView(), "Giriş");
		LoginActivity login = follow(settings, LoginActivity.class);
		settle();
		click(login.getWindow().getDecorView(), "Giriş Yap");
		settle();
		type(login.findViewById(R.id.textfield_mail), "deneme@shop.example");
		type(login.findViewById(R.id.textfield_password), "deneme123");
		click(login.getWindow().getDecorView(), "Giriş Yap");
		settle();
		click(login.getWindow().getDecorView(), "Devam");
		settle();
		assertTrue(login.isFinishing());
	}

	/**
	 * The cell reads "Giriş" while logged out and "Çıkış" while logged in.
	 */
	private static String cell(SettingsActivity s) {
		return ((TextView) s.findViewById(R.id.cell_1_4).findViewById(R.id.label_title)).getText().toString();
	}

	@Test
	public void logoutAsksFirstAndDimsLoginCells() {
		SettingsActivity s = openSettings(startApp());
		View orders = s.findViewById(R.id.cell_1_2);
		assertFalse(orders.isEnabled());
		logIn(s);
		assertEquals("Çıkış", cell(s));
		assertTrue(orders.isEnabled());
		click(s.getWindow().getDecorView(), "Çıkış");
		assertEquals("Çıkış yapmak isediğinizden emin misiniz?", alertText());
		// "Hayır" cancels, so the session stays and the cell keeps "Çıkış".
		answerAlert("Hayır");
		assertEquals("Çıkış", cell(s));
		click(s.getWindow().getDecorView(), "Çıkış");
		answerAlert("Evet");
		assertEquals("Giriş", cell(s));
		assertFalse(orders.isEnabled());
		// A cell disabled by logout is also dimmed to alpha 0.3.
		assertEquals(0.3f, orders.getAlpha(), 0.01f);
		// A login left with Back keeps the user logged out.
		click(s.getWindow().getDecorView(), "Giriş");
		LoginActivity login = follow(s, LoginActivity.class);
		login.onBackPressed();
		settle();
		assertEquals("Giriş", cell(s));
		assertEquals("s", MarketClient.getToken(s));
	}

	@Test
	public void creditButtonShowsBalance() {
		MainActivity main = startApp();
		TextView count = (TextView) main.findViewById(R.id.count);
		main.findViewById(R.id.button_category).performClick();
		settle();
		// Before login the menu's count reads 0.00TL.
		assertEquals("0.00TL", count.getText().toString());
		SettingsActivity s = openSettings(main);
		logIn(s);
		s.finish();
		// Closing and reopening the menu makes it show the balance again after login, now
		// 150.00TL.
		main.findViewById(R.id.button_category).performClick(); // closes the menu
		settle();
		main.findViewById(R.id.button_category).performClick(); // and opens it again
		settle();
		assertEquals("150.00TL", count.getText().toString());
	}

	/** The push key the server keeps for the logged-in user. */
	private static String serverPushKey(Context c) throws Exception {
		// The chain runs from ShopServer's private shop to its tokens map, keyed by the client's
		// token, to that user's PushKey. Renaming any of these fields breaks the lookup.
		Field f = ShopServer.class.getDeclaredField("shop");
		f.setAccessible(true);
		Object shop = f.get(server);
		f = shop.getClass().getDeclaredField("tokens");
		f.setAccessible(true);
		Object user = ((Map<?, ?>) f.get(shop)).get(MarketClient.getToken(c));
		f = user.getClass().getDeclaredField("PushKey");
		f.setAccessible(true);
		return (String) f.get(user);
	}

	/** Delivers a push as the system would and opens MainActivity from its notification. */
	private MainActivity push(String content, String title) {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast only starts the service. The test takes that start intent and runs
		// GcmIntentService on it, because Robolectric records started services without running
		// them.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", content));
		settle();
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		// The notification's content intent starts a new MainActivity, just as tapping it would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		settle();
		return main;
	}

	@Test
	public void pushOpensCouponBasketOrProductDetail() throws Exception {
		SettingsActivity s = openSettings(startApp());
		logIn(s);
		settle();
		assertTrue(serverPushKey(s).startsWith("reg-"));

		String pide = "\"pinfo\":{\"ID\":101,\"Name\":\"Kıymalı Pide\",\"UnitPrice\":4500}";
		// A coupon wins over a product: the basket opens with the code in its field.
		MainActivity main = push("{\"header\":\"Kampanya\",\"message\":\"%10 indirim\",\"coupon\":\"INDIRIM10\"," + pide + "}", "Kampanya");
		assertEquals(MainMenuPlace.Left, main.smm.getMainMenuPlace());
		assertTrue(withText(main.getWindow().getDecorView(), "INDIRIM10").get(0) instanceof EditText);
		assertTrue(withText(main.getWindow().getDecorView(), "Taş fırında, tereyağlı.").isEmpty());

		// Without a coupon the product detail opens at the Middle place and shows the description
		// once.
		main = push("{\"header\":\"Yeni\",\"message\":\"Pide\"," + pide + "}", "Yeni");
		assertEquals(MainMenuPlace.Middle, main.smm.getMainMenuPlace());
		assertEquals(1, withText(main.getWindow().getDecorView(), "Taş fırında, tereyağlı.").size());
	}
}
