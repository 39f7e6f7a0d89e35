/*
 * Drives the app's basket flows through Robolectric against the in-JVM server. Each test first
 * calls start, which logs the seeded user in over MarketClient, empties their stored basket,
 * launches MainActivity and opens a category. The test then adds products, either directly or
 * through the options screen that options() builds from the intent MainActivity sent, and reads
 * labels in the basket panel. Most steps are followed by settle, so server replies and posted work
 * are handled before any view is read.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.UI.basket.BasketCell;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.ixnovik.mealbox.UI.productOptions.Picker;
import com.ixnovik.mealbox.UI.productOptions.ProductOptionCell;

/** J9 menu options, J10 the basket panel, J11 promo codes; the seeded user is logged in. */
public class BasketJobsTest extends AppTest {
	/**
	 * Assigned only in start; every helper below reads these fields, so start must run first in
	 * each test.
	 */
	MainActivity main;
	/**
	 * basket is the panel view held by BasketManager's shared instance, not a view found under
	 * root.
	 */
	View root, basket;

	@Test
	public void menuOptionsMakeALineThatReopensFilledIn() {
		start("Menüler");
		tap(root, "Köfte Menü");
		ActivityController<FragmentDisplayerActivity> options = options();
		View screen = options.get().getWindow().getDecorView();
		assertEquals("35.00TL", text(screen, R.id.totalCost));
		choose(screen, 0, 2);
		// 35.00 plus the 1.50 that position 2 of the first option row adds (the drink shown as
		// "1.50TL ekle" below) gives 36.50.
		assertEquals("36.50TL", text(screen, R.id.totalCost));
		screen.findViewById(R.id.button_ok).performClick();
		// With the second option row still unchosen, OK is refused with this alert and the screen
		// stays open.
		assertEquals("Lütfen bütün alanları doldurunuz.", alertText());
		answerAlert("Tamam");
		choose(screen, 1, 2);
		((Picker) screen.findViewById(R.id.quantityPicker)).spinner.setSelection(1);
		settle();
		// The dessert adds 6.00, making 42.50 for one menu; quantity position 1 doubles it to
		// 85.00.
		assertEquals("85.00TL", text(screen, R.id.totalCost));
		close(options, "Tamam");
		basketButton();
		// The line's name lists the chosen options in row order, comma separated, inside
		// parentheses.
		assertEquals("Köfte Menü (Kola (330 ml),Sütlaç)", text(line(0), R.id.label_name));
		assertEquals("85.00TL", text(line(0), R.id.label_price));
		assertEquals("85.00TL", text(basket, R.id.label_price_2));
		// The line opens the options again, filled in; Cancel puts it back as it was.
		line(0).performClick();
		settle();
		options = options();
		screen = options.get().getWindow().getDecorView();
		assertEquals(1, withText(screen, "Kola (330 ml) (1.50TL ekle)").size());
		assertEquals(1, withText(screen, "Sütlaç (12.00TL yerine 6.00TL ekle)").size());
		assertEquals("85.00TL", text(screen, R.id.totalCost));
		close(options, "Vazgeç");
		// The list counts one row besides the basket lines (line(i) skips child 0), so 2 means the
		// single line is still there, unchanged by Vazgeç.
		assertEquals(2, lines().getCount());
		assertEquals("85.00TL", text(line(0), R.id.label_price));
	}

	@Test
	public void cancelAddsNothingAndADeclinedPromotionCostsNothing() throws Exception {
		start("Menüler");
		tap(root, "Köfte Menü");
		// A server slow to send the options: Tamam does nothing meanwhile.
		ServerSocket slow = new ServerSocket(0);
		String server = System.getProperty("mealbox.server");
		System.setProperty("mealbox.server", "http://localhost:" + slow.getLocalPort());
		ActivityController<FragmentDisplayerActivity> waiting = options();
		// Restored at once so that every later step reads the real server's address again.
		System.setProperty("mealbox.server", server);
		click(waiting.get().getWindow().getDecorView(), "Tamam");
		assertFalse(waiting.get().isFinishing());
		close(waiting, "Vazgeç");
		slow.close();
		settle();
		tap(root, "Köfte Menü");
		close(options(), "Vazgeç");
		// After two cancelled option screens the basket count label is still empty.
		assertEquals("", text(main.getWindow().getDecorView(), R.id.basket_count_text));
		tap(root, "Köfte Menü");
		ActivityController<FragmentDisplayerActivity> options = options();
		View screen = options.get().getWindow().getDecorView();
		choose(screen, 0, 1);
		choose(screen, 1, 1);
		// Position 1 of the second row is the decline choice, so it adds nothing and the total
		// stays 35.00.
		assertEquals("Promosyon İstemiyorum", ((ProductOptionCell) ((ListView) screen.findViewById(R.id.listView)).getChildAt(1)).picker.getSelectedElement().text);
		close(options, "Tamam");
		basketButton();
		assertEquals("35.00TL", text(basket, R.id.label_price_2));
	}

	@Test
	public void lineCountGoesUpAndDownAndToZeroAsks() {
		start("Pide ve Lahmacun");
		// The card is the name label's direct parent; each click on its add button adds one
		// Lahmacun, so 2 × 15.00 gives 30.00.
		View card = (View) withText(root, "Lahmacun").get(0).getParent();
		card.findViewById(R.id.button_add).performClick();
		card.findViewById(R.id.button_add).performClick();
		settle();
		basketButton();
		BasketCell line = line(0);
		assertEquals("2", line.labelCount.getText().toString());
		assertEquals("30.00TL", text(basket, R.id.label_price_2));
		// Tapping the count opens the line's controls; the add button and then its container are
		// clicked, and the check expects one more item only, 3 × 15.00 = 45.00.
		line.labelCount.performClick();
		line.findViewById(R.id.button_add).performClick();
		((View) line.findViewById(R.id.button_add).getParent()).performClick();
		settle();
		assertEquals("3", line(0).labelCount.getText().toString());
		assertEquals("45.00TL", text(basket, R.id.label_price_2));
		line = line(0);
		line.labelCount.performClick();
		// From 3, the first two removes bring the count to 1, and the third asks before removing
		// the last item; Hayir keeps 1 at 15.00.
		for (int i = 0; i < 3; i++)
			line.findViewById(R.id.button_remove).performClick();
		settle();
		assertEquals("Lahmacun ürününü sepetten çıkarmak istediğinize emin misiniz?", alertText());
		answerAlert("Hayir");
		assertEquals("1", line(0).labelCount.getText().toString());
		assertEquals("15.00TL", text(basket, R.id.label_price_2));
		line = line(0);
		line.findViewById(R.id.button_remove).performClick();
		settle();
		answerAlert("Evet");
		// Evet removes the line, leaving only the extra row and a total of 0.00.
		assertEquals(1, lines().getCount());
		assertEquals("0.00TL", text(basket, R.id.label_price_2));
	}

	@Test
	public void lineOpensItsDetailAndDeleteEmptiesAfterAsking() {
		start("Pide ve Lahmacun");
		((View) withText(root, "Lahmacun").get(0).getParent()).findViewById(R.id.button_add).performClick();
		basketButton();
		line(0).performClick();
		settle();
		// The line opens the product's detail page inside main's content area, not the options
		// screen.
		View page = main.findViewById(R.id.customContentParent);
		assertEquals("Lahmacun", text(page, R.id.label_title));
		assertEquals(1, withText(page, "Sepete Ekle").size());
		basketButton();
		basket.findViewById(R.id.button_delete).performClick();
		assertEquals("Sepeti Boşaltmak istediğinizden eminmisiniz?", alertText());
		answerAlert("Hayır");
		assertEquals(2, lines().getCount());
		basket.findViewById(R.id.button_delete).performClick();
		answerAlert("Evet");
		assertEquals(1, lines().getCount());
		assertEquals("0.00TL", text(basket, R.id.label_price_2));
	}

	@Test
	public void knownPromoCodeDiscountsAndUnknownIsRefused() {
		start("Pide ve Lahmacun");
		basketButton();
		EditText code = (EditText) basket.findViewById(R.id.label_coupon);
		// Applied to an empty basket the code raises no alert; it is applied again after one
		// Lahmacun is added.
		code.setText("INDIRIM10");
		basket.findViewById(R.id.button_use).performClick();
		settle();
		assertNull(alertText());
		basketButton();
		((View) withText(root, "Lahmacun").get(0).getParent()).findViewById(R.id.button_add).performClick();
		basketButton();
		basket.findViewById(R.id.button_use).performClick();
		settle();
		// 10% of 15.00 is 1.50, shown under "İndirim:", leaving 13.50 for the order and for the
		// line.
		assertEquals("Kupon kodunuz kabul edildi: %10 indirim.", alertText());
		answerAlert("Tamam");
		assertEquals("İndirim:", text(basket, R.id.label_count_2));
		assertEquals("1.50TL", text(basket, R.id.label_price_2));
		assertEquals("13.50TL", text(basket, R.id.label_price_3));
		assertEquals("13.50TL", text(line(0), R.id.label_type));
		code.setText("YANLIS");
		// An unknown code brings its alert and puts the summary back to the plain total of 15.00.
		basket.findViewById(R.id.button_use).performClick();
		settle();
		assertEquals("Girdiğiniz kupon kodu geçersizdir.", alertText());
		answerAlert("Tamam");
		assertEquals("KDV Dahil Toplam:", text(basket, R.id.label_count_2));
		assertEquals("15.00TL", text(basket, R.id.label_price_2));
	}

	/** Logs the seeded user in as SigninActivity does, empties their stored basket, starts the app and opens a category. */
	private void start(String category) {
		// The basket is only emptied inside the login reply, so that the calculateBasket request
		// carries the token just saved; settle below waits for both replies before the app starts.
		MarketClient.Shared().CallServerMethod("/api/user/login/", Models.Shared().newLoginInfo("deneme@shop.example", "deneme123"),
				Models.LoginMessage.class, new MarketClientListener<Models.LoginMessage>() {
					public void resultReady(MarketResult<Models.LoginMessage> result) {
						MarketClient.setToken(RuntimeEnvironment.getApplication(), result.answer.accessToken);
						MarketClient.Shared().CallServerMethod("/api/user/calculateBasket/",
								MarketClient.addAuthorization(RuntimeEnvironment.getApplication(), Models.Shared().newBasketSendModel()),
								Models.BasketReceiveModel.class, new MarketClientListener<Models.BasketReceiveModel>() {
									public void resultReady(MarketResult<Models.BasketReceiveModel> emptied) { }
								});
					}
				});
		settle();
		main = startApp();
		root = main.getWindow().getDecorView();
		// Read after startApp so the panel belongs to the running MainActivity.
		basket = BasketManager.Shared().view;
		main.findViewById(R.id.button_category).performClick();
		settle();
		tap(root, category);
	}

	private void tap(View root, String text) {
		View v = withText(root, text).get(0);
		// Climbs to the nearest ancestor with a click listener; unlike AppTest.click this takes no
		// list rows and expects such an ancestor to exist.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	/** The top bar's basket button: opens the basket panel, or closes it when open. */
	private void basketButton() {
		main.findViewById(R.id.button_basket).performClick();
		settle();
	}

	private ListView lines() {
		return (ListView) basket.findViewById(R.id.listView);
	}

	private BasketCell line(int i) {
		return (BasketCell) lines().getChildAt(i + 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The options screen the app started, built as the system would. */
	private ActivityController<FragmentDisplayerActivity> options() {
		ActivityController<FragmentDisplayerActivity> c = Robolectric.buildActivity(FragmentDisplayerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		settle();
		return c;
	}

	private void choose(View screen, int row, int position) {
		((ProductOptionCell) ((ListView) screen.findViewById(R.id.listView)).getChildAt(row)).picker.spinner.setSelection(position);
		// settle lets the spinner's selection listener run and the total label update before it is
		// read.
		settle();
	}

	/** Taps a button that closes the options screen, then ends it as the system would. */
	private void close(ActivityController<FragmentDisplayerActivity> c, String button) {
		click(c.get().getWindow().getDecorView(), button);
		// The button must have finished the screen; the controller is then moved through pause,
		// stop and destroy so the app sees it end as it would on a device.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		settle();
	}
}
