package com.ixnovik.mealbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.facebook.Session;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.UI.LoginManager.LocationUpdater;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

import shopserver.ShopServer;

/** J12–J17: login, register, forgot password, Facebook, delivery region, shop phone. */
public class LoginJobsTest extends AppTest {
	static final String MAIL = "deneme@shop.example";

	/** J12, J16, J17: Settings "Giriş" → sign-in → saved address "Ev" → back to Settings, logged in. */
	@Test
	public void signinFromSettings() {
		MainActivity main = start();
		SettingsActivity settings = openSettings(main);
		LoginActivity login = openLogin(settings);
		assertEquals("08505551234", ((TextView) login.findViewById(R.id.label_phone)).getText().toString());
		signin(login, MAIL, "deneme123");
		assertEquals("Ev - Moda", ((Spinner) login.findViewById(R.id.adress_spinner)).getSelectedItem().toString());
		click(root(login), "Devam");
		assertTrue(login.isFinishing());
		assertArrayEquals(new int[] { 34, 1, 11 }, MarketClient.getLocation(main));
		assertEquals("Moda", MarketClient.getDistrictName(main));
		assertEquals(1, withText(root(settings), "Çıkış").size());
	}

	/** J12 checks: short fields, unknown mail, wrong password; Back from the root page is a failed login. */
	@Test
	public void signinChecks() {
		MainActivity main = start();
		SettingsActivity settings = openSettings(main);
		LoginActivity login = openLogin(settings);
		signin(login, "ab", "cd");
		assertEquals("E-mail adresi geçerli değil", error(login, "e-mail"));
		assertEquals("Şifre geçerli değildir", error(login, "şifre"));
		signin(login, "yok@shop.example", "deneme123");
		assertEquals("Böyle bir mail adresi sistemimizde kayıtlı değildir.", error(login, "e-mail"));
		assertNull(error(login, "şifre"));
		signin(login, MAIL, "yanlis1");
		assertNull(error(login, "e-mail"));
		assertEquals("Şifrenizi yanlış girdiniz.", error(login, "şifre"));
		login.onBackPressed();
		settle();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertEquals("s", MarketClient.getToken(main));
		assertEquals(1, withText(root(settings), "Giriş").size());
	}

	/** J14: a short mail, an unknown one (alert, stays), the registered one (alert, sign-in page gets it back). */
	@Test
	public void forgotPassword() {
		MainActivity main = start();
		LoginActivity login = openLogin(openSettings(main));
		click(root(login), "Giriş Yap");
		settle();
		type(login, "e-mail", "ab");
		click(root(login), "Şifremi Unuttum");
		settle();
		assertEquals("ab", field(root(login), "e-mail").getText().toString());
		click(root(login), "Gönder");
		settle();
		assertEquals("E-mail adresi geçerli değil", error(login, "e-mail"));
		type(login, "e-mail", "yok@shop.example");
		click(root(login), "Gönder");
		settle();
		assertEquals("Böyle bir mail adresi sistemimizde kayıtlı değildir.", alertText());
		answerAlert("Tamam");
		assertEquals(1, withText(root(login), "Gönder").size());
		type(login, "e-mail", MAIL);
		click(root(login), "Gönder");
		settle();
		assertEquals("Şifrenizi yenilemeniz için gereken bilgiler e-posta adresinize gönderildi.", alertText());
		answerAlert("Tamam");
		assertEquals(0, withText(root(login), "Gönder").size());
		assertEquals(MAIL, field(root(login), "e-mail").getText().toString());
	}

	/** J13, J16: register a new mail → no saved address → city, town, district pickers → stored. */
	@Test
	public void registerThenChooseRegion() {
		MainActivity main = start();
		SettingsActivity settings = openSettings(main);
		LoginActivity login = openLogin(settings);
		click(root(login), "Kayıt Ol");
		settle();
		type(login, "e-mail", "yeni@shop.example");
		type(login, "şifre", "gizli123");
		type(login, "şifre tekrar", "gizli123");
		click(root(login), "Kayıt Ol");
		settle();
		assertTrue(MarketClient.getToken(main).length() > 3);
		choose(login, R.id.city, "İstanbul");
		choose(login, R.id.town, "Kadıköy");
		Spinner district = (Spinner) login.findViewById(R.id.district);
		assertEquals(3, district.getCount());
		click(root(login), "Devam");
		assertEquals("Devam etmek için Lütfen Bölfge Seçiniz", alertText());
		answerAlert("Tamam");
		choose(login, R.id.district, "Caferağa");
		click(root(login), "Devam");
		assertTrue(login.isFinishing());
		assertArrayEquals(new int[] { 34, 1, 12 }, MarketClient.getLocation(main));
		assertEquals(1, withText(root(settings), "Çıkış").size());
	}

	/** J13 checks, in the order the page makes them. */
	@Test
	public void registerChecks() {
		MainActivity main = start();
		LoginActivity login = openLogin(openSettings(main));
		click(root(login), "Kayıt Ol");
		settle();
		login.findViewById(R.id.cb_agreement).performClick();
		click(root(login), "Kayıt Ol");
		assertEquals("Lütfen sözleşme koşullarını kabul ediniz.", alertText());
		answerAlert("Tamam");
		login.findViewById(R.id.cb_agreement).performClick();
		type(login, "e-mail", "yeni@shop");
		type(login, "şifre", "gizli");
		type(login, "şifre tekrar", "başka");
		click(root(login), "Kayıt Ol");
		assertEquals("E-mail adresi geçerli değil", error(login, "e-mail"));
		assertEquals("Şifre uzunluğu en az 6 karakter olmalı.", error(login, "şifre"));
		assertNull(error(login, "şifre tekrar"));
		type(login, "e-mail", MAIL);
		type(login, "şifre", "gizli123");
		click(root(login), "Kayıt Ol");
		assertEquals("Şifrelerin aynı olduğundan emin olunuz.", error(login, "şifre tekrar"));
		type(login, "şifre tekrar", "gizli123");
		click(root(login), "Kayıt Ol");
		settle();
		assertEquals("Girdiğiniz mail adresi sistemde zaten kayıtlıdır.", error(login, "e-mail"));
		assertNull(MarketClient.getToken(main));
	}

	/** J15: refused without an account; a new mail gets an account (pickers), a known one its addresses. */
	@Test
	public void facebookLogin() {
		MainActivity main = start();
		LoginActivity login = openLogin(openSettings(main));
		Session.setTestAccount(null, null, null);
		click(root(login), "Facebook ile Giriş");
		settle();
		assertEquals("Giriş başarısız", alertText());
		answerAlert("Tamam");
		Session.setTestAccount("fb@shop.example", "Fatma Bal", "fb-1");
		click(root(login), "Facebook ile Giriş");
		settle();
		assertEquals(1, withText(root(login), "Şehir Seç").size());
		login.onBackPressed();
		settle();
		login.onBackPressed();
		settle();
		Session.setTestAccount(MAIL, "Ayşe Yılmaz", "fb-2");
		click(root(login), "Facebook ile Giriş");
		settle();
		Session.setTestAccount(null, null, null);
		assertEquals("Ev - Moda", ((Spinner) login.findViewById(R.id.adress_spinner)).getSelectedItem().toString());
		click(root(login), "Devam");
		assertTrue(login.isFinishing());
		assertEquals("Moda", MarketClient.getDistrictName(main));
	}

	/** J16 from the left menu's region button, logged out: pickers; the button then shows the district, and the pickers start on it. */
	@Test
	public void regionFromMenu() {
		MainActivity main = start();
		TextView button = (TextView) main.findViewById(R.id.ds_button);
		assertEquals("Bölge Seçiniz", button.getText().toString());
		button.performClick();
		LoginActivity login = follow(main, LoginActivity.class);
		settle();
		choose(login, R.id.city, "Ankara");
		choose(login, R.id.town, "Çankaya");
		choose(login, R.id.district, "Kızılay");
		click(root(login), "Devam");
		assertTrue(login.isFinishing());
		// The system hides the main window while the login screen covers it, and shows it again.
		root(main).setVisibility(View.INVISIBLE);
		root(main).setVisibility(View.VISIBLE);
		assertEquals("Kızılay", button.getText().toString());
		button.performClick();
		login = follow(main, LoginActivity.class);
		settle();
		assertEquals("Çankaya", ((Spinner) login.findViewById(R.id.town)).getSelectedItem().toString());
		assertEquals("Kızılay", ((Spinner) login.findViewById(R.id.district)).getSelectedItem().toString());
	}

	/** J16 with a device location: the lookup made at the start preselects the nearest district. */
	@Test
	public void regionPickersStartAtTheDevicesLocation() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.921);
		here.setLongitude(32.853);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		try {
			MainActivity main = start();
			main.findViewById(R.id.ds_button).performClick();
			LoginActivity login = follow(main, LoginActivity.class);
			settle();
			assertEquals("Çankaya", ((Spinner) login.findViewById(R.id.town)).getSelectedItem().toString());
			assertEquals("Kızılay", ((Spinner) login.findViewById(R.id.district)).getSelectedItem().toString());
		} finally {
			LocationUpdater.locationInfo = null;
		}
	}

	/** J12 on its own: the basket meets a refused token, the login screen opens, and the basket is priced after it. */
	@Test
	public void basketRefusedTokenOpensLogin() {
		MarketClient.setToken(RuntimeEnvironment.getApplication(), "eski-token");
		MainActivity main = start();
		click(root(main), "Pide ve Lahmacun");
		settle();
		click(root(main), "Lahmacun");
		settle();
		click(root(main), "Sepete Ekle");
		click(root(main), "Sepet");
		settle();
		assertEquals("s", MarketClient.getToken(main));
		LoginActivity login = follow(main, LoginActivity.class);
		settle();
		signin(login, MAIL, "deneme123");
		click(root(login), "Devam");
		settle();
		assertEquals("15.00TL", ((TextView) main.findViewById(R.id.label_price_2)).getText().toString());
	}

	/** J17: the phone number calls only where the device has telephony; without an answer it stays empty. */
	@Test
	public void phoneCallsOnlyWithTelephony() {
		MainActivity main = start();
		SettingsActivity settings = openSettings(main);
		LoginActivity login = openLogin(settings);
		login.findViewById(R.id.label_phone).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		login.onBackPressed();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		login = openLogin(settings);
		login.findViewById(R.id.label_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:08505551234", call.getData().toString());
		// When the server can't give it, the number stays empty and the screen stays up.
		login.onBackPressed();
		ShopServer.replies.put("/api/misc/getPhoneNumber", "");
		try {
			login = openLogin(settings);
		} finally {
			ShopServer.replies.clear();
		}
		assertEquals("", ((TextView) login.findViewById(R.id.label_phone)).getText().toString());
	}

	/** The app, with the first-run tutorial's start left out of the started activities. */
	private MainActivity start() {
		MainActivity main = startApp();
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private SettingsActivity openSettings(MainActivity main) {
		main.findViewById(R.id.button_back).performClick();
		SettingsActivity settings = follow(main, SettingsActivity.class);
		settle();
		return settings;
	}

	private LoginActivity openLogin(SettingsActivity settings) {
		click(root(settings), "Giriş");
		LoginActivity login = follow(settings, LoginActivity.class);
		settle();
		return login;
	}

	/** From the login screen's root page or the sign-in page: fills the sign-in page and sends it. */
	private void signin(LoginActivity login, String mail, String password) {
		if (field(root(login), "e-mail") == null) {
			click(root(login), "Giriş Yap");
			settle();
		}
		type(login, "e-mail", mail);
		type(login, "şifre", password);
		click(root(login), "Giriş Yap");
		settle();
	}

	/** Picks the row that reads {@code text} in a region picker, as a user's choice from its list. */
	private void choose(Activity a, int id, String text) {
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++)
			if (text.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
		settle();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The field of a login page whose hint reads {@code hint}. */
	private static EditText field(View v, String hint) {
		if (v instanceof EditText && hint.equals("" + ((EditText) v).getHint())) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = field(((ViewGroup) v).getChildAt(i), hint);
				if (e != null) return e;
			}
		return null;
	}

	private static void type(Activity a, String hint, String text) {
		field(root(a), hint).setText(text);
	}

	private static String error(Activity a, String hint) {
		CharSequence e = field(root(a), hint).getError();
		return e == null ? null : e.toString();
	}
}
