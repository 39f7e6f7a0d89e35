/*
 * Each test starts the app fresh, reaches a page by tapping views by their visible text and checks
 * what the screens and alerts then read. logIn chains openLogin, the sign-in form for the seeded
 * user and the saved-address step, and leaves settings open; the orders, account and password
 * tests build on it. Expected amounts, dates and names come from the seeded server data. The
 * password test changes the seeded password and puts it back at its end.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.facebook.Session;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.UI.Category.MainCategoryView;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

/** J27–J31, the logged-in user's own pages: previous orders, reorder, cancel (J26's link on the way), account details, password. */
public class AccountJobsTest extends AppTest {

	/** Taps the (last) view reading text: the tap lands on its nearest clickable parent, or on its list row. */
	private static void tap(View root, String text) {
		// Fails the test at once when the text is nowhere on screen, rather than with an index
		// error.
		List<View> found = withText(root, text);
		assertFalse("no view reads " + text, found.isEmpty());
		View v = found.get(found.size() - 1);
		// A text in a list row usually is not clickable itself: climbing stops at the first list
		// found and clicks that row by its position, otherwise at the first clickable ancestor.
		while (!v.isClickable()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), 0);
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The text field inside v. */
	private static EditText edit(View v) {
		// Searches depth first through the children in order, so the first field met is returned;
		// v itself counts only when no child holds one.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return v instanceof EditText ? (EditText) v : null;
	}

	/** The text field of the account page's cell labelled label. */
	private static EditText field(Activity a, String label) {
		// The label's parent is taken as the cell, and the field is searched inside it.
		return edit((View) withText(a.getWindow().getDecorView(), label).get(0).getParent());
	}

	private static boolean shows(Activity a, String text) {
		return !withText(a.getWindow().getDecorView(), text).isEmpty();
	}

	/** The settings screen that openLogin opened. */
	private SettingsActivity settings;

	/** Left menu's settings button → Settings "Giriş": the login screen, with settings open behind it. */
	private LoginActivity openLogin(MainActivity main) {
		// Also stores the settings screen, which logIn returns and newUserHasNoOrders finishes
		// later.
		MainCategoryView.getInstance().buttonSettings.performClick();
		settings = follow(main, SettingsActivity.class);
		settle();
		tap(settings.getWindow().getDecorView(), "Giriş");
		LoginActivity login = follow(settings, LoginActivity.class);
		settle();
		return login;
	}

	/** Settings "Giriş" → sign-in page as the seeded user → its saved address; returns the open settings. */
	private SettingsActivity logIn(MainActivity main) {
		LoginActivity login = openLogin(main);
		tap(login.getWindow().getDecorView(), "Giriş Yap");
		settle();
		View page = login.getWindow().getDecorView();
		edit(page.findViewById(R.id.textfield_mail)).setText("deneme@shop.example");
		edit(page.findViewById(R.id.textfield_password)).setText("deneme123");
		tap(page, "Giriş Yap");
		settle();
		tap(login.getWindow().getDecorView(), "Devam");
		settle();
		// A finishing login screen and "Çıkış" on settings together show the user is now signed
		// in.
		assertTrue(login.isFinishing());
		assertTrue(shows(settings, "Çıkış"));
		return settings;
	}

	private void openOrders(MainActivity main) {
		main.findViewById(R.id.omcr_button).performClick();
		settle();
	}

	@Test
	public void ordersFromSettingsAndBrowse() {
		MainActivity main = startApp();
		SettingsActivity settings = logIn(main);
		tap(settings.getWindow().getDecorView(), "Önceki Siparişlerim");
		settle();
		// The orders list opens in main, and settings closes on the way.
		assertTrue(settings.isFinishing());
		for (String s : new String[] { "14.02.2015 20:15", "43.00TL", "1000", "Teslim Edildi" })
			assertTrue(s, shows(main, s));
		tap(main.getWindow().getDecorView(), "Gözat");
		settle();
		assertTrue(shows(main, "Lahmacun") && shows(main, "Ayran"));
	}

	@Test
	public void reorderAsksWhenBasketHoldsProducts() {
		MainActivity main = startApp();
		// Settings is closed at once so main is on top for the orders button.
		logIn(main).finish();
		openOrders(main);
		View root = main.getWindow().getDecorView();
		// The first reorder fills an empty basket without asking and moves the side menu left; the
		// order's 30.00 and 10.00 lines give the 40.00 total.
		tap(root, "Tekrarla");
		settle();
		assertEquals(SideMenuManager.MainMenuPlace.Left, MainCategoryView.getInstance().sideMenu.getMainMenuPlace());
		assertTrue(shows(main, "30.00TL") && shows(main, "10.00TL") && shows(main, "40.00TL"));
		// With the basket full it asks first: emptying keeps the total at 40.00, keeping the old
		// items doubles it to 80.00, and cancelling leaves 80.00.
		tap(root, "Tekrarla");
		assertEquals("Sepette zaten ürün bulunmakta!", alertText());
		answerAlert("Eski ürünleri boşalt.");
		assertTrue(shows(main, "40.00TL") && !shows(main, "80.00TL"));
		tap(root, "Tekrarla");
		answerAlert("Eski ürünleri boşaltma");
		assertTrue(shows(main, "80.00TL"));
		tap(root, "Tekrarla");
		answerAlert("İptal");
		assertTrue(shows(main, "80.00TL"));
	}

	@Test
	public void cancelRefillsBasketOnceServerAllows() {
		MainActivity main = startApp();
		logIn(main).finish();
		openOrders(main);
		View root = main.getWindow().getDecorView();
		tap(root, "Tekrarla");
		settle();
		// checkout: saved address, one-hour delivery, no note, cash at the door (J19–J23)
		tap(root, "      Ödeme Yap");
		CheckoutManager co = follow(main, CheckoutManager.class);
		settle();
		View page = co.getWindow().getDecorView();
		((ViewGroup) page.findViewById(R.id.listView)).getChildAt(0).performClick();
		tap(page, "Devam");
		settle();
		tap(page, "En geç 1 saat içinde.");
		tap(page, "Devam");
		settle();
		tap(page, "Devam");
		settle();
		tap(page, "KAPIDA ÖDE");
		settle();
		tap(page, "Kapıda Nakit");
		tap(page, "Devam");
		settle();
		assertTrue(alertText().startsWith("Siparişiniz alınmıştır."));
		answerAlert("Tamam");
		tap(page, "Önceki Siparişlerim");
		settle();
		assertTrue(co.isFinishing());
		// After the order goes through, the basket no longer holds the 40.00 total.
		assertFalse(shows(main, "40.00TL"));

		// Declining the warning changes nothing; confirming cancels the order and refills the
		// basket with 30.00 and 10.00, 40.00 in all.
		tap(root, "İptal Et");
		assertEquals("Siparişiniz iptal edilecek ve tekrarlamanız için ürünler sepete doldurulacak.", alertText());
		answerAlert("Vazgeç");
		assertFalse(shows(main, "40.00TL"));
		tap(root, "İptal Et");
		answerAlert("Devam et");
		assertEquals(SideMenuManager.MainMenuPlace.Left, MainCategoryView.getInstance().sideMenu.getMainMenuPlace());
		assertTrue(shows(main, "30.00TL") && shows(main, "10.00TL") && shows(main, "40.00TL"));
		// A second cancel of the same order is refused, and the list then shows it as cancelled.
		tap(root, "İptal Et");
		answerAlert("Devam et");
		assertEquals("Bu sipariş artık iptal edilemez.", alertText());
		answerAlert("Tamam");
		openOrders(main);
		assertTrue(shows(main, "İptal Edildi"));
	}

	@Test
	public void newUserHasNoOrders() {
		MainActivity main = startApp();
		// The Facebook login answers with this new account; it is cleared right after so later
		// tests do not inherit it.
		Session.setTestAccount("yeni@shop.example", "Yeni Kullanıcı", "fb-77");
		LoginActivity login = openLogin(main);
		tap(login.getWindow().getDecorView(), "Facebook ile Giriş");
		settle();
		Session.setTestAccount(null, null, null);
		// Position 1 is taken in city, town and district in turn, settling after each pick so the
		// next list has its options.
		for (int id : new int[] { R.id.city, R.id.town, R.id.district }) {
			((Spinner) login.findViewById(id)).setSelection(1);
			settle();
		}
		tap(login.getWindow().getDecorView(), "Devam");
		settle();
		assertTrue(login.isFinishing());
		settings.finish();
		openOrders(main);
		assertTrue(shows(main, "Daha önce verilmiş bir siparişiniz bulunmamakadır."));
		assertFalse(shows(main, "Tekrarla"));
	}

	/**
	 * With null it opens settings from the side menu; otherwise it reuses the open screen.
	 */
	private SettingsActivity openAccount(MainActivity main, SettingsActivity settings) {
		if (settings == null) {
			MainCategoryView.getInstance().buttonSettings.performClick();
			settings = follow(main, SettingsActivity.class);
			settle();
		}
		tap(settings.getWindow().getDecorView(), "Hesap Ayarları");
		settle();
		return settings;
	}

	@Test
	public void accountDetailsLoadAndSave() {
		MainActivity main = startApp();
		SettingsActivity s = openAccount(main, logIn(main));
		assertTrue(shows(s, "deneme@shop.example"));
		assertEquals("Ayşe", field(s, "Adınız").getText().toString());
		assertEquals("Yılmaz", field(s, "Soyadınız").getText().toString());
		assertEquals("(532) 123 45 67", field(s, "Telefon No").getText().toString());
		CheckBox sms = (CheckBox) withText(s.getWindow().getDecorView(), "Kampanya ve reklam SMS'i gönderilmesine izin veriyorum.").get(0);
		assertFalse(sms.isChecked());
		// Only the name and the SMS box are changed here; reopening the page from the menu then
		// reloads the details, showing the save reached the server.
		field(s, "Adınız").setText("Fatma");
		sms.setChecked(true);
		tap(s.getWindow().getDecorView(), "Kaydet");
		settle();
		assertEquals("Bilgiler başarıyla kaydedildi.", alertText());
		answerAlert("Tamam");
		s.finish();
		s = openAccount(main, null);
		assertEquals("Fatma", field(s, "Adınız").getText().toString());
		assertTrue(((CheckBox) withText(s.getWindow().getDecorView(), "Kampanya ve reklam SMS'i gönderilmesine izin veriyorum.").get(0)).isChecked());
		assertTrue(((CheckBox) withText(s.getWindow().getDecorView(), "Kampanya ve reklam E-POSTAsı gönderilmesine izin veriyorum.").get(0)).isChecked());
	}

	/** Types old, new and repeated password and taps "Şifreyi değiştir"; returns the alert. */
	private String changePassword(SettingsActivity s, String old, String pass, String again) {
		// Fills the three fields by their labels and dismisses the alert before returning its
		// text, so the next call starts without an alert open.
		field(s, "Eski Şifre").setText(old);
		field(s, "Şifre").setText(pass);
		field(s, "Şifre Tekrar").setText(again);
		tap(s.getWindow().getDecorView(), "Şifreyi değiştir");
		settle();
		String alert = alertText();
		answerAlert("Tamam");
		return alert;
	}

	@Test
	public void changePasswordChecksOldAndNew() {
		MainActivity main = startApp();
		SettingsActivity s = openAccount(main, logIn(main));
		// Checks in turn: a mismatch, a new password of 5 characters against the minimum of 6, a
		// wrong old password, then a real change.
		assertEquals("Şifreler uyuşmamaktadır.", changePassword(s, "deneme123", "yenisifre1", "yenisifre2"));
		assertEquals("Şifre uzunluğu en az 6 karakter olmalı.", changePassword(s, "deneme123", "abc12", "abc12"));
		assertEquals("Eski şifrenizi yanlış girdiniz.", changePassword(s, "yanlis12", "yenisifre1", "yenisifre1"));
		assertEquals("Şifreniz değiştirildi.", changePassword(s, "deneme123", "yenisifre1", "yenisifre1"));
		// A successful change empties the new-password field.
		assertEquals("", field(s, "Şifre").getText().toString());
		// The old password is now refused; the last change restores it so the seeded account ends
		// as it began.
		assertEquals("Eski şifrenizi yanlış girdiniz.", changePassword(s, "deneme123", "deneme123", "deneme123"));
		assertEquals("Şifreniz değiştirildi.", changePassword(s, "yenisifre1", "deneme123", "deneme123"));
	}
}
