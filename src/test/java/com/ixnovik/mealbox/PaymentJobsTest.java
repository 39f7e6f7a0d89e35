/*
 * Drives the app through Robolectric the way a user would: each test signs in from Settings, adds
 * Lahmacun to the basket, walks the checkout steps and then takes one payment row (card, payment
 * at the door, online credit), checking the alerts, agreement pages and success screen. The
 * helpers below find views by id or by shown text, type into multi-block fields and open agreement
 * links in HtmlActivity. Tests share state through ShopServer's static fields and the card
 * CardIOActivity will return, and declineCards resets all three after each test. openLogin fills
 * main and settings, and the later helpers and asserts read them.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.ixnovik.Domain.ui.MultiEditField;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import shopserver.ShopServer;

/** J22–J26: the payment step of checkout, its agreements and the success screen. */
public class PaymentJobsTest extends AppTest {
	/**
	 * Set by openLogin. The checkout helpers and the success-screen asserts read it after
	 * CheckoutManager has opened over it.
	 */
	MainActivity main;
	SettingsActivity settings;

	/**
	 * Runs after every test because these statics outlive the test instance: a gateway switched
	 * on, a queued scan or a canned reply would otherwise reach the next test.
	 */
	@After
	public void declineCards() {
		ShopServer.cardGatewayAccepts = false;
		CardIOActivity.setCardToScan(null);
		ShopServer.replies.clear();
	}

	@Test
	public void cardPayment() throws Exception {
		// Two Lahmacun at 15 TL make 30.00 TL, and one-hour delivery adds 3.00 TL, giving the
		// 33.00 TL asserted below.
		CheckoutManager co = checkout(2);
		assertEquals("[Toplam Tutar 30.00TL, İndirim 0.00TL, Teslimat Ücreti 3.00TL, Ödenecek Tutar 33.00TL]", summary(co));
		// Row 0 is the card row, since the card fields typed next belong to it.
		payRow(co, 0);
		type(co, R.id.label_person_name_edit, "Ali Veli");
		// The fourth block gets only three digits, so the required-field error lands on that last
		// block and no alert opens.
		type(co, R.id.label_card_no, "4111", "1111", "1111", "111");
		type(co, R.id.label_exp_date_edit, "12", "2030");
		type(co, R.id.label_csv_edit, "123");
		View panel = co.findViewById(R.id.label_card_no).getRootView();
		pay(panel);
		MultiEditField cardNo = (MultiEditField) co.findViewById(R.id.label_card_no);
		assertEquals("Bu alanın doldurulması zorunludur.", cardNo.lastField().getError());
		assertEquals(null, alertText());
		type(co, R.id.label_card_no, "4111", "1111", "1111", "1111");
		// Going by the asserts here and in the door test, the first label tap leaves the agreement
		// unaccepted and the second one accepts it.
		tapLabel(co.findViewById(R.id.agreement_stuff));
		pay(panel);
		assertEquals("Siparişin oluşturulabilmesi için sözleşmenin kabul edilmesi gerekmektedir.", alertText());
		answerAlert("Tamam");
		tapLabel(co.findViewById(R.id.agreement_stuff));
		// Link 0 opens the preliminary information page, and the page must contain the delivery
		// address text.
		assertTrue(agreementText(co, co.findViewById(R.id.agreement_stuff), 0).matches("<h3>Ön Bilgilendirme Koşulları</h3>.*Moda Cad\\. No: 12.*"));
		// the first link, then the second before the first page arrives: the second page shows
		TextView label = (TextView) co.findViewById(R.id.agreement_stuff).findViewById(R.id.label);
		((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0].onClick(label);
		// Takes the first link's HtmlActivity start off the queue, so the start that agreementText
		// follows is the second link's.
		shadowOf(co).getNextStartedActivity();
		// Gives the first link's page time to arrive late; the assert then checks that the second
		// page is still the one shown.
		Thread.sleep(300);
		String page = agreementText(co, co.findViewById(R.id.agreement_stuff), 1);
		assertTrue(page, page.startsWith("<h3>Mesafeli Satış Sözleşmesi</h3>"));
		// All fields are valid and the agreement is accepted, but cardGatewayAccepts is still
		// false, so the bank's refusal comes back.
		pay(panel);
		assertEquals("Kredi kartı ödemeniz bankanız tarafından onaylanmadı.", alertText());
		answerAlert("Tamam");

		// a new payment step keeps the owner name; the scanned card is accepted by the gateway
		co.onBackPressed();
		// Back leaves the payment step, and cont enters it again; the owner name typed earlier
		// must survive the round trip.
		settle();
		cont(co);
		assertEquals("Ali Veli", ((MultiEditField) co.findViewById(R.id.label_person_name_edit)).getString());
		payRow(co, 0);
		ShopServer.cardGatewayAccepts = true;
		CardIOActivity.setCardToScan(new CreditCard("5555444433331111", 11, 2031, "456", null));
		co.findViewById(R.id.read_from_camera).performClick();
		// The camera button starts CardIOActivity for a result. The test builds that activity from
		// the same intent and hands its result code and intent back to co, as the system would on
		// return.
		ShadowActivity.IntentForResult scan = shadowOf(co).getNextStartedActivityForResult();
		CardIOActivity camera = Robolectric.buildActivity(CardIOActivity.class, scan.intent).setup().get();
		shadowOf(co).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		settle();
		assertEquals("5555444433331111", ((MultiEditField) co.findViewById(R.id.label_card_no)).getString());
		pay(co.findViewById(R.id.label_card_no).getRootView());
		// Passing the alert text as the message makes a failure show which alert actually came.
		assertTrue(alertText(), alertText().startsWith("Siparişiniz alınmıştır."));
		answerAlert("Tamam");
		assertEquals("Tebrikler", title(co));
	}

	@Test
	public void doorPaymentThenSuccessScreen() throws Exception {
		CheckoutManager co = checkout(2);
		// Row 1 is payment at the door. Its options and the continue button sit in the same parent
		// as the agreement checkbox cb.
		payRow(co, 1);
		View cb = co.findViewById(R.id.cb);
		View panel = (View) cb.getParent();
		assertTrue(withText(panel, "Havale / EFT").isEmpty());
		// Continue stays disabled until a door payment kind is picked.
		assertFalse(panel.findViewById(R.id.button_continue).isEnabled());
		tap(panel, "Kapıda Kredi Kartı");
		assertTrue(panel.findViewById(R.id.button_continue).isEnabled());
		assertTrue(agreementText(co, cb, 1).matches("<h3>Mesafeli Satış Sözleşmesi</h3>.*Moda Cad\\. No: 12.*"));
		tapLabel(cb);
		pay(panel);
		assertEquals("Siparişin oluşturulabilmesi için sözleşmenin kabul edilmesi gerekmektedir.", alertText());
		answerAlert("Tamam");
		tapLabel(cb);
		pay(panel);
		// Every non-digit is stripped, so an alert whose only digits are 57 gives "57". The
		// order-number check below depends on the alert holding no other digits.
		String orderId = alertText().replaceAll("\\D", "");
		answerAlert("Tamam");

		// J26
		assertEquals("Tebrikler", title(co));
		assertEquals(1, withText(co.getWindow().getDecorView(), "Sipariş No: " + orderId).size());
		// Once the order is placed, main's label_price_2 must read 0.00TL.
		assertEquals("0.00TL", ((TextView) main.findViewById(R.id.label_price_2)).getText().toString());
		// button_po finishes the success screen, and the order id must then show somewhere in
		// main's content.
		co.findViewById(R.id.button_po).performClick();
		settle();
		assertTrue(co.isFinishing());
		assertFalse(withText(main.findViewById(R.id.customContentParent), orderId).isEmpty());
	}

	@Test
	public void creditPayment() throws Exception {
		CheckoutManager co = checkout(2);
		// Row 2's subtitle shows the online credit balance.
		assertEquals("150.00TL", creditRow(co));
		// the arrow keys move over the rows without paying
		co.findViewById(R.id.listView).requestFocus();
		// Two DPAD_DOWN presses only move focus; no row is clicked, so no alert may open.
		for (int i = 0; i < 2; i++) co.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		settle();
		assertNull(alertText());
		// the success screen's gallery comes empty: the screen shows without a picture
		ShopServer.replies.put("/api/misc/getImageGallery", "{\"Status\":1,\"images\":[]}");
		payRow(co, 2);
		assertTrue(alertText().startsWith("Siparişiniz alınmıştır."));
		answerAlert("Tamam");
		assertEquals("Tebrikler", title(co));
		co.onBackPressed();
		assertTrue(co.isFinishing());

		// Skips sign-in because main is still logged in. The first order cost 33.00 TL, leaving
		// 150 − 33 = 117 TL, and eight Lahmacun alone come to 120 TL, so the credit row refuses.
		co = checkout(main, 8);
		assertEquals("117.00TL", creditRow(co));
		payRow(co, 2);
		assertEquals("Yeterli Online Krediniz bulunmamaktadır!", alertText());
	}

	@Test
	public void registerAgreement() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.button_register).performClick();
		settle();
		// The register page's own agreement label carries the membership terms as link 0.
		assertTrue(agreementText(login, login.findViewById(R.id.agreement_stuff), 0).contains("Üye olarak sipariş verme koşullarını"));
	}

	// ---- the way there, as a user goes

	private LoginActivity openLogin() {
		// Stores main and settings in the fields for later helpers. The back button on the home
		// screen opens Settings, and cell_1_4 opens the login page.
		main = startApp();
		main.findViewById(R.id.button_back).performClick();
		settings = follow(main, SettingsActivity.class);
		settle();
		settings.findViewById(R.id.cell_1_4).performClick();
		LoginActivity login = follow(settings, LoginActivity.class);
		settle();
		return login;
	}

	/** Logs in, puts {@code lahmacun} Lahmacun (15 TL) into the basket and goes on to the payment step with one-hour delivery (3 TL). */
	private CheckoutManager checkout(int lahmacun) {
		LoginActivity login = openLogin();
		login.findViewById(R.id.button_signin).performClick();
		settle();
		edit(login.findViewById(R.id.textfield_mail)).setText("deneme@shop.example");
		edit(login.findViewById(R.id.textfield_password)).setText("deneme123");
		// This sign-in button sits inside fragment5 and submits the form; the one clicked above
		// only opened it.
		login.findViewById(R.id.fragment5).findViewById(R.id.button_signin).performClick();
		settle();
		login.findViewById(R.id.continu).performClick();
		settle();
		// Back from Settings returns to main, where the category taps bring up the Lahmacun card.
		settings.onBackPressed();
		tap(main.getWindow().getDecorView(), "Kategoriler");
		tap(main.getWindow().getDecorView(), "Pide ve Lahmacun");
		return checkout(main, lahmacun);
	}

	/**
	 * Needs main to be showing a Lahmacun card already. The parameter hides the field of the same
	 * name.
	 */
	private CheckoutManager checkout(MainActivity main, int lahmacun) {
		// Uses the parent of the first view whose text starts with "Lahmacun", so its add button
		// sits beside that text. The button is pressed once per item.
		View card = (View) withText(main.getWindow().getDecorView(), "Lahmacun").get(0).getParent();
		for (int i = 0; i < lahmacun; i++) card.findViewById(R.id.button_add).performClick();
		settle();
		main.findViewById(R.id.button_basket).performClick();
		settle();
		main.findViewById(R.id.button_payout).performClick();
		CheckoutManager co = follow(main, CheckoutManager.class);
		settle();
		// Picks the "Ev" address, continues, picks the one-hour slot and continues twice more. The
		// order matters because each continue adds the next step.
		tap(co.getWindow().getDecorView(), "Ev");
		cont(co);
		tap(co.getWindow().getDecorView(), "En geç 1 saat içinde.");
		cont(co);
		cont(co);
		return co;
	}

	/**
	 * Presses continue on the last child of fragment1, which is the step added most recently.
	 */
	private void cont(CheckoutManager co) {
		ViewGroup steps = (ViewGroup) co.findViewById(R.id.fragment1);
		steps.getChildAt(steps.getChildCount() - 1).findViewById(R.id.button_continue).performClick();
		settle();
	}

	private void payRow(CheckoutManager co, int row) {
		ListView list = (ListView) co.findViewById(R.id.listView);
		// getChildAt counts only laid-out rows, so row is right only while the list shows its rows
		// from the top.
		list.performItemClick(list.getChildAt(row), row, row);
		settle();
	}

	private void pay(View panel) {
		panel.findViewById(R.id.button_continue).performClick();
		settle();
	}

	private static String creditRow(CheckoutManager co) {
		ListView list = (ListView) co.findViewById(R.id.listView);
		return ((TextView) list.getChildAt(2).findViewById(R.id.label_sub_title)).getText().toString();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.label_title)).getText().toString();
	}

	/**
	 * List.toString joins the rows as "[key value, key value]", as the summary assert shows.
	 */
	private static String summary(CheckoutManager co) {
		List<String> lines = new ArrayList<String>();
		ListView list = (ListView) co.findViewById(R.id.listView1);
		for (int i = 0; i < list.getChildCount(); i++)
			lines.add(((TextView) list.getChildAt(i).findViewById(R.id.label_key)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.label_value)).getText());
		return lines.toString();
	}

	/** Types the parts into the field's editable blocks, one after another. */
	private static void type(Activity a, int field, String... parts) {
		// Only enabled children take a part, in order. Extra parts are dropped, and leftover
		// blocks keep their text.
		ViewGroup f = (ViewGroup) a.findViewById(field);
		int p = 0;
		for (int i = 0; i < f.getChildCount() && p < parts.length; i++)
			if (f.getChildAt(i).isEnabled()) ((EditText) f.getChildAt(i)).setText(parts[p++]);
	}

	/** Taps the clickable view holding the first shown text that starts with text. */
	private void tap(View root, String text) {
		// Climbs from the matched text to the nearest ancestor with a click listener.
		View v = find(root, text);
		assertNotNull("no view reads " + text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		settle();
	}

	/**
	 * Searches depth first and stops at the first visible TextView whose text starts with the
	 * given text, so "Ev" matches any shown text beginning with "Ev".
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)) return v;
		View f = null;
		for (int i = 0; v instanceof ViewGroup && f == null && i < ((ViewGroup) v).getChildCount(); i++)
			f = find(((ViewGroup) v).getChildAt(i), text);
		return f;
	}

	private static void tapLabel(View agreement) {
		agreement.findViewById(R.id.label).performClick();
	}

	/** Taps the agreement's link number {@code link} and returns the page HtmlActivity shows. */
	private String agreementText(Activity from, View agreement, int link) {
		TextView label = (TextView) agreement.findViewById(R.id.label);
		Spanned text = (Spanned) label.getText();
		// Clicks the link-th ClickableSpan of the label. The page returned is the HTML last passed
		// to the WebView's loadDataWithBaseURL.
		text.getSpans(0, text.length(), ClickableSpan.class)[link].onClick(label);
		HtmlActivity html = follow(from, HtmlActivity.class);
		settle();
		WebView web = (WebView) html.findViewById(R.id.webView);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Returns the first EditText found depth first, or null when the subtree holds none.
	 */
	private static EditText edit(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}
}
