package com.ixnovik.mealbox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/**
 * Runs the app from MainActivity against the stand-in server, started in this JVM on a free port.
 * Activities that the app starts are built from the intents it sends, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static ShopServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ShopServer.start(0);
		System.setProperty("mealbox.server", "http://localhost:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/** Builds the activity of class cls that the app started, passing over others it started before. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i;
		do {
			i = shadowOf(from).getNextStartedActivity();
			assertNotNull(cls.getSimpleName() + " was not started", i);
		} while (!i.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Lets the main looper run until the server's replies have arrived and been handled. */
	protected void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try { Thread.sleep(30); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<View> withText(View root, String text) {
		List<View> found = new ArrayList<View>();
		collect(root, text, found);
		return found;
	}

	private static void collect(View v, String text, List<View> found) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
	}

	/** Taps the first view reading text as a finger would: its nearest ancestor that takes clicks gets it, or its list row. */
	protected static void click(View root, String text) {
		List<View> found = withText(root, text);
		if (found.isEmpty()) fail("no view reads " + text);
		View v = found.get(0);
		while (!v.hasOnClickListeners()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (!(v.getParent() instanceof View)) fail("nothing takes a tap on " + text);
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The message of the alert on top, from CommonFunctions.showAlert. */
	protected static String alertText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return null;
		return ((TextView) d.findViewById(R.id.label_title)).getText().toString();
	}

	protected void answerAlert(String option) {
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
		settle();
	}
}
