package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;

/** J7: comments written on a product's detail page by the logged-in user. */
public class CommentJobsTest extends AppTest {
	@Test
	public void bothButtonsSendTheCommentAndTheListShowsIt() {
		MainActivity main = openDetail("Lahmacun");
		EditText field = (EditText) main.findViewById(R.id.textfield_coment);
		field.setText("Çok lezzetli");
		main.findViewById(R.id.button_comment).performClick();
		settle();
		assertEquals("Yorumunuz için teşekkür ederiz.", alertText());
		answerAlert("Tamam");
		assertEquals("", field.getText().toString());
		field.setText("Firmaya teşekkürler");
		main.findViewById(R.id.button_company).performClick();
		settle();
		assertEquals("Yorumunuz için teşekkür ederiz.", alertText());
		answerAlert("Tamam");
		assertEquals("", field.getText().toString());
		View page = main.findViewById(R.id.customContentParent);
		tap(page, "Tüketici");
		assertEquals(1, withText(page, "Çok lezzetli").size());
		assertEquals(1, withText(page, "Firmaya teşekkürler").size());
	}

	@Test
	public void emptyCommentSendsNothingAndARefusedOneStays() {
		MainActivity main = openDetail("Fındık Lahmacun");
		EditText field = (EditText) main.findViewById(R.id.textfield_coment);
		main.findViewById(R.id.button_comment).performClick();
		settle();
		assertNull(alertText());
		// Whitespace passes the app's check; the server refuses it and the text stays.
		field.setText("   ");
		main.findViewById(R.id.button_comment).performClick();
		settle();
		assertEquals("Lütfen yorumunuzu yazınız.", alertText());
		answerAlert("Tamam");
		assertEquals("   ", field.getText().toString());
		View page = main.findViewById(R.id.customContentParent);
		tap(page, "Tüketici");
		assertEquals(1, withText(page, "Hiç yorum yok").size());
	}

	/** Logs the seeded user in as SigninActivity does, starts the app and opens a product of "Pide ve Lahmacun". */
	private MainActivity openDetail(String product) {
		MarketClient.Shared().CallServerMethod("/api/user/login/", Models.Shared().newLoginInfo("deneme@shop.example", "deneme123"),
				Models.LoginMessage.class, new MarketClientListener<Models.LoginMessage>() {
					public void resultReady(MarketResult<Models.LoginMessage> result) {
						MarketClient.setToken(RuntimeEnvironment.getApplication(), result.answer.accessToken);
					}
				});
		settle();
		MainActivity main = startApp();
		View root = main.getWindow().getDecorView();
		main.findViewById(R.id.button_category).performClick();
		settle();
		tap(root, "Pide ve Lahmacun");
		tap(root, product);
		return main;
	}

	/** Taps the view that handles clicks for the text (a row or card holding the label). */
	private void tap(View root, String text) {
		View v = withText(root, text).get(0);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}
}
