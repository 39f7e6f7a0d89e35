/*
 * Opens Settings from the main screen without logging in and checks the static pages, the tutorial
 * and the credits view. follow() picks up the activity that a tap started. On a first start the
 * app starts TutorialActivity, which these tests either finish or use before opening Settings.
 * html() reads the HTML last given to a WebView, through its Robolectric shadow.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.github.ysamlan.horizontalpager.HorizontalPager;
import com.ixnovik.mealbox.UI.settings.SettingsActivity;

/** J32 static pages, J33 tutorial, J37 credits: what Settings shows without a login. */
public class InfoPagesJobsTest extends AppTest {

	private SettingsActivity openSettings(MainActivity main) {
		// The main screen's back button opens Settings.
		main.findViewById(R.id.button_back).performClick();
		SettingsActivity s = follow(main, SettingsActivity.class);
		settle();
		return s;
	}

	private static String html(SettingsActivity s, int webView) {
		// Only content loaded with loadDataWithBaseURL shows here; data is its HTML text.
		return shadowOf((WebView) s.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void eachStaticPageButtonOpensItsPage() {
		MainActivity main = startApp();
		// Finishes the first-run tutorial before going to Settings.
		follow(main, TutorialActivity.class).finish();
		SettingsActivity s = openSettings(main);
		View root = s.getWindow().getDecorView();
		click(root, "Sıkça Sorulan Sorular");
		settle();
		assertEquals("Sıkça Sorulan Sorular", ((TextView) s.findViewById(R.id.label_title)).getText().toString());
		assertTrue(html(s, R.id.webView).contains("Siparişim ne zaman gelir?"));
		s.onBackPressed();
		settle();
		// Back from a static page returns to the Settings page in the same activity.
		assertEquals("Ayarlar", ((TextView) s.findViewById(R.id.label_title)).getText().toString());
		click(root, "Hakkımızda");
		settle();
		assertTrue(html(s, R.id.webView).contains("Sıcak yemekleri"));
	}

	@Test
	public void tutorialShowsOnFirstStartAndFromSettings() {
		MainActivity main = startApp();
		TutorialActivity t = follow(main, TutorialActivity.class);
		settle();
		HorizontalPager pager = (HorizontalPager) t.findViewById(R.id.pager);
		// Three pages: next moves to page 1, and skip finishes the tutorial.
		assertEquals(3, pager.getChildCount());
		t.findViewById(R.id.button_next).performClick();
		assertEquals(1, pager.getCurrentScreen());
		t.findViewById(R.id.button_skip).performClick();
		assertTrue(t.isFinishing());

		MainActivity again = startApp();
		// The second start starts no activity, so the tutorial only shows on the first start.
		assertNull("tutorial shown on the second start", shadowOf(again).getNextStartedActivity());
		SettingsActivity s = openSettings(again);
		click(s.getWindow().getDecorView(), "Nasıl Kullanılır?");
		t = follow(s, TutorialActivity.class);
		settle();
		// Opened from Settings, two taps on next reach the last page (index 2) without finishing;
		// a third tap finishes the tutorial.
		for (int i = 0; i < 2; i++) t.findViewById(R.id.button_next).performClick();
		assertFalse(t.isFinishing());
		t.findViewById(R.id.button_next).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void creditsViewShowsPageAndOpensBrowser() {
		MainActivity main = startApp();
		follow(main, TutorialActivity.class).finish();
		SettingsActivity s = openSettings(main);
		// The credits view loads its page into ww, and a tap on wwc starts a view intent for the
		// site's address.
		assertTrue(html(s, R.id.ww).contains("devstudio"));
		s.findViewById(R.id.wwc).performClick();
		Intent browser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.devstudio.example/", browser.getDataString());
	}
}
