package com.ixnovik.mealbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import com.ixnovik.Domain.ui.RightSideView;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Model.TimeManager;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.ProductList.ProductCellParent;
import com.ixnovik.mealbox.UI.checkout.CheckoutManager;
import com.ixnovik.mealbox.UI.checkout.adress.AdressFragment;
import com.ixnovik.mealbox.UI.checkout.adress.AdressInfoCell;
import com.ixnovik.mealbox.UI.checkout.adress.CityManager;
import com.ixnovik.mealbox.UI.checkout.adress.EditCell;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

import shopserver.ShopServer;

/** J18 saved addresses, J19 checkout address, J20 delivery time, J21 order notes (on a phone tall enough to show two addresses). */
@Config(qualifiers = "w360dp-h800dp")
public class AddressCheckoutJobsTest extends AppTest {
	static final String PHONE_ALERT = "Lütfen başında 0 olmadan (5xx xxx xx xx) geçerli bir cep telefonu numarası giriniz.";

	@After
	public void serverAnswersAgain() {
		ShopServer.replies.clear();
	}

	@Test
	public void settingsAddressesAddEditDelete() {
		SettingsActivity settings = login(startApp());
		View root = settings.getWindow().getDecorView();
		tap(root, "Adreslerim");
		assertNotNull(addressRow(root, "Ev"));
		// the loaded city list answers a later caller alone, not the earlier ones again
		final int[] calls = new int[1];
		CityManager.Shared().getCityInfo(settings, new CityManager.Listener() {
			@Override
			public void citiesReady(boolean success, ArrayList<CityManager.City> cities) {
				calls[0]++;
			}
		});
		CityManager.Shared().getCityInfo(settings, null);
		assertEquals(1, calls[0]);

		// New address with an empty title and a mobile number starting with 0: refused.
		tap(root, "+ Yeni Adres Ekle");
		field(root, R.id.cell_person_name).setText("Ayşe Yılmaz");
		field(root, R.id.cell_adress_description).setText("Büyükdere Cad. No: 5");
		field(root, R.id.cell_cell_phone).setText("05331112233");
		click(root, "Kaydet");
		settle();
		assertEquals(PHONE_ALERT, alertText());
		answerAlert("Tamam");
		assertEquals("Bu alan boş bırakılamaz!", error(root, R.id.cell_title));
		assertEquals("Bu alan boş bırakılamaz!", error(root, R.id.cell_cell_phone));
		assertNull(error(root, R.id.cell_person_name));

		// Corrected, in a plaza of Beşiktaş (towns and plazas come from the server): saved, listed.
		field(root, R.id.cell_title).setText("İş");
		field(root, R.id.cell_cell_phone).setText("5331112233");
		pick(root, R.id.cell_town, "Beşiktaş");
		pick(root, R.id.cell_plaza, "Levent Ofis Plaza");
		assertEquals(View.GONE, root.findViewById(R.id.cell_distric).getVisibility());
		click(root, "Kaydet");
		settle();
		AdressInfoCell row = addressRow(root, "İş");
		assertTrue(row.tvContent.getText().toString().contains("Büyükdere Cad. No: 5 Levent Ofis Plaza -İstanbul/Beşiktaş"));

		// Edit: the form shows the saved values; the new title replaces the old one, the plaza stays.
		row.buttonEdit.performClick();
		settle();
		assertEquals("İş", field(root, R.id.cell_title).getText().toString());
		field(root, R.id.cell_title).setText("Ofis");
		click(root, "Kaydet");
		settle();
		assertNull(addressRow(root, "İş"));
		row = addressRow(root, "Ofis");
		assertTrue(row.tvContent.getText().toString().contains("Levent Ofis Plaza -İstanbul/Beşiktaş"));

		// Delete
		row.buttonEdit.performClick();
		settle();
		click(root, "Sil");
		settle();
		assertNull(addressRow(root, "Ofis"));
		assertNotNull(addressRow(root, "Ev"));

		// Back and in again: one address panel, the earlier one gone with its screen.
		settings.onBackPressed();
		settle();
		tap(root, "Adreslerim");
		int panels = 0;
		for (Fragment f : settings.getFragmentManager().getFragments()) {
			if (f instanceof AdressFragment) panels++;
			for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof AdressFragment) panels++;
		}
		assertEquals(1, panels);
	}

	@Test
	public void checkoutAddressTimeAndNotes() {
		MainActivity main = startApp();
		login(main).finish();
		CheckoutManager cm = checkout(main, 2);
		View root = cm.getWindow().getDecorView();

		// J19: delivery address, then a different bill address; Continue waits for a choice.
		assertEquals("Adreslerim", title(cm));
		View next = cm.findViewById(R.id.button_continue);
		assertFalse(next.isEnabled());
		tap(addressRow(root, "Ev"));
		assertTrue(next.isEnabled());
		cm.findViewById(R.id.toggle).performClick();
		next.performClick();
		settle();
		assertEquals("Fatura Adresi", title(cm));
		next = cm.findViewById(R.id.button_continue);
		assertFalse(next.isEnabled());
		tap(addressRow(root, "Ev"));
		next.performClick();
		settle();
		assertEquals("1", cm.selectedAdress.ID);
		assertEquals("1", cm.selectedBillAdress.ID);
		assertArrayEquals(new int[] { 34, 1, 11 }, MarketClient.getLocation(cm));

		// J20: the server's options with their prices; the basket was recomputed for the address.
		assertEquals("Sipariş Zamanı", title(cm));
		assertEquals("30.00TL", ((TextView) cm.findViewById(R.id.label_cost)).getText().toString());
		next = cm.findViewById(R.id.button_continue);
		assertFalse(next.isEnabled());
		assertEquals(1, withText(root, "3.00TL").size());
		tap(root, "En geç 1 saat içinde.");
		assertTrue(next.isEnabled());
		assertEquals(2, cm.deliveryTime.Type);
		assertEquals(300, cm.deliveryPrice);
		tap(root, "Gün içinde");
		tap(root, "Yarın");
		assertEquals(1, cm.deliveryTime.Type);
		assertEquals(TimeManager.getTime(1).Day, cm.deliveryTime.Day);
		assertEquals(0, cm.deliveryPrice);
		// The day panel: flung right, it closes; a drag that the system cancels ends as a release.
		tap(root, "Gün içinde");
		RightSideView days = null;
		for (RightSideView p : BrowseJobsTest.find(root, RightSideView.class)) if (p.isOpen()) days = p;
		drag(days, MotionEvent.ACTION_UP);
		assertFalse("flung right, the panel closes", days.isOpen());
		tap(root, "Gün içinde");
		drag(days, MotionEvent.ACTION_CANCEL);
		assertFalse("a cancelled drag closes the panel as a release does", days.isOpen());
		// The hour panel closed without a pick leaves Continue off.
		tap(root, "Belirli bir saatte");
		View panel = withText(root, "11:00-12:00").get(0);
		while (!(panel instanceof RightSideView)) panel = (View) panel.getParent();
		((ViewGroup) panel).getChildAt(0).performClick();
		settle();
		assertFalse(next.isEnabled());
		tap(root, "Belirli bir saatte");
		tap(root, "11:00-12:00");
		assertTrue(next.isEnabled());
		assertEquals(0, cm.deliveryTime.Type);
		assertEquals(11, cm.deliveryTime.Hour);
		next.performClick();
		settle();

		// J21: ticks and a free note make the order's message.
		assertEquals("Sipariş Notları", title(cm));
		tap(root, "Sipariş Notu Ekleyin");
		((TextView) cm.findViewById(R.id.editText1)).setText("Kapıda bekliyorum");
		tap(root, "Plastik çatal bıçak istemiyorum.");
		cm.findViewById(R.id.button_continue).performClick();
		settle();
		assertEquals("Ödeme", title(cm));
		assertEquals("Kapıda bekliyorum\r\nPlastik çatal bıçak istemiyorum.\r\n", cm.orderMessage);

		// J21 again while the server can't give its options: the step shows without them and goes on.
		ShopServer.replies.put("/api/misc/getOrderOptions", "");
		cm.onBackPressed();
		cm.onBackPressed();
		settle();
		cm.findViewById(R.id.button_continue).performClick();
		settle();
		assertEquals("Sipariş Notları", title(cm));
		cm.findViewById(R.id.button_continue).performClick();
		settle();
		assertEquals("", cm.orderMessage);
	}

	@Test
	public void checkoutRefusesUndeliverableAddressAndSmallBasket() {
		MainActivity main = startApp();
		login(main).finish();
		CheckoutManager cm = checkout(main, 1);
		View root = cm.getWindow().getDecorView();
		View next = cm.findViewById(R.id.button_continue);

		// An address added in checkout's editor, in Fikirtepe (no delivery there).
		tap(root, "+ Yeni Adres Ekle");
		field(root, R.id.cell_title).setText("Yazlık");
		field(root, R.id.cell_person_name).setText("Ayşe Yılmaz");
		field(root, R.id.cell_adress_description).setText("Fikirtepe Sok. No: 3");
		field(root, R.id.cell_cell_phone).setText("5331112233");
		pick(root, R.id.cell_distric, "Fikirtepe");
		click(root, "Kaydet");
		settle();
		tap(addressRow(root, "Yazlık"));
		next.performClick();
		settle();
		assertEquals("Seçtiğiniz adrese gönderim bulunmamaktadır.", alertText());
		answerAlert("Tamam");
		assertEquals("Adreslerim", title(cm));

		// 15.00TL is under the minimum order value: its message, then back to the addresses.
		tap(addressRow(root, "Ev"));
		next.performClick();
		settle();
		assertEquals("Seçtiğiniz adres için minimum gönderim tutarı 20.00TL'dir.", alertText());
		answerAlert("Tamam");
		assertEquals("Adreslerim", title(cm));

		// J18 in checkout: an address deleted elsewhere meanwhile; its save is refused and the editor stays open.
		AdressInfoCell row = addressRow(root, "Yazlık");
		row.buttonEdit.performClick();
		settle();
		MarketClient.Shared().CallServerMethodSafe(cm, "/api/user/deleteAdress/", Models.Shared().newIDFull(row.getModel().iID()), new MarketClientListener<Object>() {
			@Override
			public void resultReady(MarketResult<Object> result) {
			}
		}, Object.class, true);
		settle();
		click(root, "Kaydet");
		settle();
		assertEquals("Adres bulunamadı.", alertText());
		View editor = field(root, R.id.cell_title);
		while (!(editor instanceof RightSideView)) editor = (View) editor.getParent();
		assertTrue("the editor closed", ((RightSideView) editor).isOpen());
	}

	/** Left menu → Settings → "Giriş" → sign-in page → region step with the saved address. */
	private SettingsActivity login(MainActivity main) {
		main.findViewById(R.id.button_back).performClick();
		SettingsActivity settings = follow(main, SettingsActivity.class);
		settle();
		tap(settings.getWindow().getDecorView(), "Giriş");
		LoginActivity login = follow(settings, LoginActivity.class);
		settle();
		View root = login.getWindow().getDecorView();
		click(root, "Giriş Yap");
		settle();
		typeInto(root, R.id.textfield_mail, "deneme@shop.example");
		typeInto(root, R.id.textfield_password, "deneme123");
		click(root, "Giriş Yap");
		settle();
		click(root, "Devam");
		settle();
		assertEquals(1, withText(settings.getWindow().getDecorView(), "Çıkış").size());
		return settings;
	}

	/** Adds count Lahmacun (15.00TL) from its category with the "+" button, opens the basket, taps "Ödeme Yap". */
	private CheckoutManager checkout(MainActivity main, int count) {
		View root = main.getWindow().getDecorView();
		click(root, "Kategoriler");
		settle();
		tap(root, "Pide ve Lahmacun");
		View cell = withText(root, "Lahmacun").get(0);
		while (!(cell instanceof ProductCellParent)) cell = (View) cell.getParent();
		for (int i = 0; i < count; i++) {
			((ProductCellParent) cell).buttonAdd.performClick();
			settle();
		}
		click(root, "Sepet");
		settle();
		root.findViewById(R.id.button_payout).performClick();
		CheckoutManager cm = follow(main, CheckoutManager.class);
		settle();
		return cm;
	}

	/** Taps the row showing text: the nearest clickable view holding it, or its list row. */
	private void tap(View root, String text) {
		for (View v : withText(root, text)) {
			for (View r = v; r.getParent() instanceof View; r = (View) r.getParent()) {
				if (r.isClickable()) {
					assertTrue(text + " is disabled", r.isEnabled());
					tap(r);
					return;
				}
				if (r.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) r.getParent();
					int pos = list.getPositionForView(r);
					list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
					settle();
					return;
				}
			}
		}
		fail("nothing to tap reads " + text);
	}

	private void tap(View v) {
		v.performClick();
		settle();
	}

	/** A finger drags v 100 px to the right in 8 steps of 16 ms, then lifts or the system cancels (end). */
	private void drag(View v, int end) {
		long t0 = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 150, 300, 0));
		for (int i = 1; i <= 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 150 + 12.5f * i, 300, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), end, 250, 300, 0));
		settle();
	}

	private void pick(View root, int cell, String item) {
		Spinner s = (Spinner) ((EditCell) root.findViewById(cell)).contentView;
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i).toString()))
				s.setSelection(i);
		settle();
		assertEquals(item, s.getSelectedItem().toString());
	}

	private static TextView field(View root, int cell) {
		return (TextView) ((EditCell) root.findViewById(cell)).contentView;
	}

	private static String error(View root, int cell) {
		CharSequence e = ((TextView) root.findViewById(cell).findViewById(R.id.label_error)).getError();
		return e == null ? null : e.toString();
	}

	private static void typeInto(View root, int editView, String text) {
		((TextView) ((ViewGroup) root.findViewById(editView).findViewById(R.id.ph_edit)).getChildAt(0)).setText(text);
	}

	private static AdressInfoCell addressRow(View root, String title) {
		ListView list = (ListView) root.findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof AdressInfoCell && title.equals(((AdressInfoCell) list.getChildAt(i)).getModel().Name))
				return (AdressInfoCell) list.getChildAt(i);
		return null;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.label_title)).getText().toString();
	}
}
