/*
 * Drives the app through Robolectric the way a user would: each test starts it, taps, types and
 * swipes, then reads views, the side menu's place, dialogs and the basket badge. The answers come
 * from the test server whose address is in the mealbox.server property. The helpers below are user
 * actions (typing and submitting a search, a synthetic touch drag, a login that stores a fresh
 * token) and readers that walk the view tree (product cells, category rows, pixel colours, the
 * stickied header). Each action ends with settle() before the asserts read the screen. Native
 * graphics mode lets bitmaps be drawn, sampled and saved.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.google.gson.JsonParser;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.UI.ImageSliderRatingBar;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager.MainMenuPlace;
import com.ixnovik.mealbox.UI.LoginManager.LoginActivity;
import com.ixnovik.mealbox.UI.ProductList.ProductCellParent;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/** J1–J6, J8: the home page, the side menus, categories, product lists, search, product detail and adding to the basket. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest extends AppTest {
	@Test
	public void homePageButtonsImageOpensCategories() {
		MainActivity main = startApp();
		// The pager must hold exactly three image views; any other count fails here, before the
		// first tap.
		assertEquals(3, find(main.findViewById(R.id.pager), ImageView.class).size());
		ImageView buttons = (ImageView) main.findViewById(R.id.imageButton1);
		buttons.performClick();
		settle();
		assertEquals(MainMenuPlace.Right, main.smm.getMainMenuPlace());
		assertTrue(main.findViewById(R.id.listView).isShown());
		// The drawable is checked only after the tap and settle(), once the image from the server
		// has had time to arrive.
		assertTrue("the buttons image from the server", buttons.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void sideMenusMoveByButtonsSwipeAndBack() {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		click(root, "Kategoriler");
		settle();
		assertTrue(main.findViewById(R.id.listView).isShown());
		// A tap on the menu's blank strip, then a finger there that moves 10 px: the menu stays.
		swipe(main, 30, 30, 160);
		swipe(main, 200, 190, 160);
		// Neither the tap on the blank strip nor the 10 px drag from x=200 to x=190 may move the
		// menu away from Right.
		assertEquals(MainMenuPlace.Right, main.smm.getMainMenuPlace());
		click(root, "Kategoriler");
		settle();
		// A second tap on the same button closes the category menu again, so its list is hidden.
		assertFalse(main.findViewById(R.id.listView).isShown());
		click(root, "Sepet");
		settle();
		assertTrue(withText(root, "Sepetim").get(0).isShown());
		// Back from the basket returns the menu to the middle place.
		main.onBackPressed();
		settle();
		assertEquals(MainMenuPlace.Middle, main.smm.getMainMenuPlace());
		// These swipes use the default height of 430 px. Right from the middle gives Right, left
		// from there gives Middle, a further left drag gives Left, and a right drag gives Middle
		// again.
		swipe(main, 30, 250);
		assertEquals(MainMenuPlace.Right, main.smm.getMainMenuPlace());
		swipe(main, 250, 30);
		assertEquals(MainMenuPlace.Middle, main.smm.getMainMenuPlace());
		swipe(main, 250, 30);
		assertEquals(MainMenuPlace.Left, main.smm.getMainMenuPlace());
		swipe(main, 30, 250);
		assertEquals(MainMenuPlace.Middle, main.smm.getMainMenuPlace());

		// Back from the middle place first opens the right menu; only the second Back asks about
		// quitting.
		main.onBackPressed();
		settle();
		assertEquals(MainMenuPlace.Right, main.smm.getMainMenuPlace());
		main.onBackPressed();
		settle();
		assertEquals("Uygulamadan çıkmak istediğinizden emin misiniz?", alertText());
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ViewGroup choices = window.findViewById(R.id.parent_buttons);
		assertEquals(2, choices.getChildCount());
		// Each of the two choice labels must have a height and must end inside the dialog window
		// (top y plus height no more than the window height), so neither is cut off.
		for (int i = 0; i < choices.getChildCount(); i++) {
			View choice = choices.getChildAt(i).findViewById(R.id.label);
			int[] at = new int[2];
			choice.getLocationInWindow(at);
			assertTrue("choice " + i + " inside the window", choice.getHeight() > 0 && at[1] + choice.getHeight() <= window.getHeight());
		}
		// "No" leaves the activity running; a new Back answered "Yes" finishes it.
		answerAlert("Hayır");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		settle();
		answerAlert("Evet");
		assertTrue(main.isFinishing());
	}

	@Test
	public void categoryMenuListsServerCategoriesAndMarksTappedRow() throws Exception {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		click(root, "Kategoriler");
		settle();
		// The category list shows the five categories the server sends.
		assertEquals(5, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
		click(root, "Tatlılar");
		settle();
		click(root, "Kategoriler");
		settle();
		// The menu is reopened before the screenshot, so target/mealbox-categories.png shows the
		// marked row.
		shot(main, "mealbox-categories");
		for (String name : new String[] { "Menüler", "Pide ve Lahmacun", "Tatlılar", "İçecekler" })
			assertTrue(name, ((ImageView) row(root, name).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
		// Reads pixel (0,0) of each row's current background: the tapped row shows one opaque
		// colour and an untapped row another.
		assertEquals(0xFFC62828, background(row(root, "Tatlılar")));
		assertEquals(0xFF37474F, background(row(root, "Menüler")));
	}

	@Test
	public void categoryFillsGridByShelfPagesInAndTellsWhenEmpty() {
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		click(root, "Kategoriler");
		settle();
		click(root, "İçecekler");
		settle();
		// Checks the name, price, unit and icon of the first cell.
		ProductCellParent first = cells(main).get(0);
		assertEquals("Ayran", first.labelName.getText().toString());
		assertEquals("5.00TL", first.labelPrice.getText().toString());
		assertEquals("adet", first.labelUnitType.getText().toString());
		assertTrue(first.icon.getDrawable() instanceof BitmapDrawable);
		StickyGridHeadersGridView grid = find(root, StickyGridHeadersGridView.class).get(0);
		// The stickied header names the group at the top of the grid.
		assertEquals("Soğuk İçecekler", header(grid));
		// Vişne Suyu sells least, so it comes only with the second page.
		assertTrue(withText(root, "Vişne Suyu").isEmpty());
		// Selecting the last position twice, with a settle after each, reaches the grid's end,
		// where the second page of products appears and the header moves on to a later group.
		for (int i = 0; i < 2; i++) {
			grid.setSelection(grid.getAdapter().getCount() - 1);
			settle();
		}
		assertFalse(withText(root, "Vişne Suyu").isEmpty());
		assertEquals("Meyve Suları", header(grid));

		click(root, "Kategoriler");
		settle();
		((ListView) main.findViewById(R.id.listView)).setSelection(4);
		settle();
		click(root, "Fırsatlar");
		settle();
		// An empty category shows no cells and shows the no-result text instead.
		assertTrue(cells(main).isEmpty());
		assertFalse(withText(root, "Hiçbir sonuç bulunamadı.").isEmpty());
	}

	@Test
	public void searchSuggestsAndShowsMatches() {
		MainActivity main = startApp();
		View suggestions = main.findViewById(R.id.suggestions_parent);
		// Typing alone, without submitting, fills the suggestions area.
		type(main, "pide");
		// The matches for the three pide names together must total 3.
		assertEquals(3, withText(suggestions, "Kıymalı Pide").size() + withText(suggestions, "Kaşarlı Pide").size()
				+ withText(suggestions, "Karışık Pide").size());
		// Choosing a suggestion shows only that product, as a single cell.
		click(suggestions, "Kaşarlı Pide");
		settle();
		assertEquals(1, cells(main).size());
		assertEquals("Kaşarlı Pide", cells(main).get(0).labelName.getText().toString());
		type(main, "lahmacun");
		submit(main);
		// A submitted query lists every match: two cells for this term, none for a term that no
		// product has.
		assertEquals(2, cells(main).size());
		type(main, "hamburger");
		submit(main);
		assertTrue(cells(main).isEmpty());
		assertFalse(withText(main.findViewById(R.id.customContentParent), "Hiçbir sonuç bulunamadı.").isEmpty());
	}

	@Test
	public void productCardOpensDetailWithImagesAndComments() throws Exception {
		MainActivity main = startApp();
		View content = main.findViewById(R.id.customContentParent);
		type(main, "kıymalı");
		submit(main);
		ProductCellParent card = cells(main).get(0);
		card.performClick();
		settle();
		// The detail page replaces the grid, so no cells remain.
		assertTrue(cells(main).isEmpty());
		for (String text : new String[] { "Kıymalı Pide", "Taş fırında, tereyağlı.", "45.00TL", "adet" })
			assertFalse(text, withText(content, text).isEmpty());
		// The detail pager has three images, and the rating bar used as page dots totals 3.
		assertEquals(3, find(find(content, HorizontalPager.class).get(0), ImageView.class).size());
		ImageSliderRatingBar dots = find(content, ImageSliderRatingBar.class).get(0);
		assertTrue(dots.isShown());
		assertEquals(3, dots.getTotalRating());
		// Opens the consumer comments tab.
		click(content, "Tüketici");
		settle();
		assertFalse(withText(content, "Sıcacık geldi, çok lezzetliydi.").isEmpty());
		shot(main, "mealbox-detail");
		main.onBackPressed();
		settle();
		// Back returns to the one-cell search result, and the card is not turned.
		assertEquals(1, cells(main).size());
		assertFalse(cells(main).get(0).isTurned);

		type(main, "künefe");
		submit(main);
		cells(main).get(0).performClick();
		settle();
		click(content, "Tüketici");
		settle();
		// A product without comments shows the empty-state text.
		assertFalse(withText(content, "Hiç yorum yok").isEmpty());
	}

	@Test
	public void addButtonsFillBasketAndStockLimits() throws Exception {
		// logIn runs before startApp, so the token is already stored when the app starts.
		logIn();
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		TextView badge = (TextView) main.findViewById(R.id.basket_count_text);
		type(main, "kıymalı");
		submit(main);
		ProductCellParent card = cells(main).get(0);
		card.buttonAdd.performClick();
		// The flying "1x" label is checked before settle(), while it is still on screen; the badge
		// is read after settle().
		assertFalse("the icon flies to the basket", withText(root, "1x").isEmpty());
		settle();
		assertEquals("1", badge.getText().toString());
		card.performClick();
		settle();
		click(main.findViewById(R.id.customContentParent), "Sepete Ekle");
		settle();
		// Adding from the detail page adds a second unit, so the badge reads 2.
		assertEquals("2", badge.getText().toString());

		type(main, "künefe");
		submit(main);
		card = cells(main).get(0);
		card.buttonAdd.performClick();
		// Two adds of this product bring no alert; the third is over the stock of 2 and brings the
		// limit alert. The badge then reads 4: 2 pide plus 2 künefe.
		card.buttonAdd.performClick();
		assertEquals(null, alertText());
		card.buttonAdd.performClick();
		assertEquals("Şu an için \"Künefe\" ürününden 2 adet satın alınabilir.", alertText());
		answerAlert("Tamam");
		assertEquals("4", badge.getText().toString());
		click(root, "Sepet");
		settle();
		View total = main.findViewById(R.id.label_price_2);
		// Total 150.00TL: the pide line is 90.00TL (2 × 45.00), so the two künefe make 60.00, or
		// 30.00 each.
		assertEquals("150.00TL", ((TextView) total).getText().toString());
		assertEquals("90.00TL", ((TextView) ((View) withText(root, "Kıymalı Pide").get(0).getParent()).findViewById(R.id.label_price)).getText().toString());
		// A second line tapped before the first line's detail has come: only the second shows.
		click(BasketManager.Shared().view, "Kıymalı Pide");
		click(BasketManager.Shared().view, "Künefe");
		settle();
		View content = main.findViewById(R.id.customContentParent);
		// The title and the two pager images belong to Künefe, so the earlier pide detail never
		// replaced it.
		assertEquals("Günde sınırlı sayıda.", ((TextView) content.findViewById(R.id.label_title_2)).getText().toString());
		assertEquals(2, find(find(content, HorizontalPager.class).get(0), ImageView.class).size());
	}

	@Test
	public void addingWhileLoggedOutAsksToLogInForTheTotal() {
		MainActivity main = startApp();
		type(main, "ayran");
		submit(main);
		cells(main).get(0).buttonAdd.performClick();
		click(main.getWindow().getDecorView(), "Sepet");
		settle();
		// Logged out, opening the basket starts LoginActivity as the next activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- what a user does

	/** Opens the search field and types text into it; the suggestions arrive. */
	void type(MainActivity main, String text) {
		// Expands the search view and focuses its inner text field, found by the platform id.
		// setQuery with false sets the text without submitting, and settle() lets the suggestions
		// come back.
		SearchView sv = (SearchView) main.findViewById(R.id.searchView);
		sv.setIconified(false);
		sv.findViewById(sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null)).requestFocus();
		sv.setQuery(text, false);
		settle();
	}

	void submit(MainActivity main) {
		SearchView sv = (SearchView) main.findViewById(R.id.searchView);
		// Setting the current query again with submit set to true fires the search.
		sv.setQuery(sv.getQuery(), true);
		settle();
	}

	/** A horizontal drag over the lower part of the screen (below the home page's image pager). */
	void swipe(MainActivity main, float from, float to) {
		// The default height is 430 px.
		swipe(main, from, to, 430);
	}

	/**
	 * Sends DOWN at from, eight MOVE events 16 ms of main-looper time apart in equal steps, then
	 * UP at to, all at height y, into the activity's layout. Example: from 30 to 250 moves 27.5 px
	 * a step, giving 57.5, 85, and so on up to 250. Advancing the clock gives each event a later
	 * uptime, so the drag has a finite speed.
	 */
	void swipe(MainActivity main, float from, float to, float y) {
		View shell = main.findViewById(R.id.activity_layout);
		long t0 = SystemClock.uptimeMillis();
		shell.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			shell.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
		}
		shell.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		settle();
	}

	/** The seeded user logged in on an earlier run: the app finds the token it stored. */
	static void logIn() throws Exception {
		// Posts the seeded user's login straight to the server, with no app screen involved. It
		// reads accessToken from the JSON reply and stores it for the application.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mealbox.server") + "/api/user/login/").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("{\"UserId\":\"deneme@shop.example\",\"Password\":\"deneme123\"}".getBytes("UTF-8"));
		String token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("accessToken").getAsString();
		MarketClient.setToken(RuntimeEnvironment.getApplication(), token);
	}

	// ---- what a user sees

	static List<ProductCellParent> cells(MainActivity main) {
		// Every product cell under the content area, parent before children.
		return find(main.findViewById(R.id.customContentParent), ProductCellParent.class);
	}

	static View row(View root, String category) {
		// A category row is the direct parent of its label.
		return (View) withText(root, category).get(0).getParent();
	}

	/** The colour a category row shows now. */
	static int background(View row) {
		// Takes pixel (0,0) of the background's current state. The cast fails unless that state is
		// a BitmapDrawable.
		return ((BitmapDrawable) row.getBackground().getCurrent()).getBitmap().getPixel(0, 0);
	}

	static String header(StickyGridHeadersGridView grid) {
		return ((TextView) grid.getStickiedHeader().findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Depth-first, with v itself first when it matches, then its children in order.
	 */
	static <T extends View> List<T> find(View v, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}

	/** A picture of the screen in target/. View animations are ended first: Robolectric's frames never draw them. */
	static void shot(MainActivity main, String name) throws Exception {
		View decor = main.getWindow().getDecorView();
		still(decor);
		// Drawn at the decor view's current size. The target directory must exist, or
		// FileOutputStream throws.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Clears each view's animation and each group's disappearing children, recursing down the
	 * whole tree.
	 */
	static void still(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				still(((ViewGroup) v).getChildAt(i));
		}
	}
}
