/*
 * Calls the shared MarketClient directly against the test server and checks each MarketResult it
 * delivers: its type, its parsed answer and its raw reply text. collect() makes a listener that
 * asserts it runs on the main looper and appends each result to results. last() runs settle() and
 * returns the newest result, so every result is read only after pending main-looper work has run.
 * The cases covered are a model body, an authenticated call, a keyed reply, a refused token, an
 * unparsable reply and a closed port.
 */
package com.ixnovik.mealbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;

/** The client's contract with the server, as the app's callers use it. */
public class ClientTest extends AppTest {
	/**
	 * Filled in delivery order by every listener of one test; last() reads only the end.
	 */
	final List<MarketResult<?>> results = new ArrayList<MarketResult<?>>();

	<T> MarketClientListener<T> collect() {
		return new MarketClientListener<T>() {
			@Override
			public void resultReady(MarketResult<T> result) {
				// Fails the test if a result is delivered on any thread but the main one.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(result);
			}
		};
	}

	@SuppressWarnings("unchecked")
	<T> MarketResult<T> last() {
		settle();
		// Throws if no result has arrived yet.
		return (MarketResult<T>) results.get(results.size() - 1);
	}

	@Test
	public void modelStringAuthenticatedAndKeyedCalls() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MarketClient client = MarketClient.Shared();
		client.CallServerMethod("/api/user/login/", Models.Shared().newLoginInfo("deneme@shop.example", "deneme123"),
				Models.LoginMessage.class, this.<Models.LoginMessage>collect());
		MarketResult<Models.LoginMessage> login = last();
		assertEquals(MarketResultType.Success, login.type);
		// Status 1 marks a successful login; the token stored from it authorises the detail call
		// that follows.
		assertEquals(1, login.answer.Status);
		MarketClient.setToken(activity, login.answer.accessToken);

		client.CallServerMethodSafe(activity, "/api/user/getUserDetail", "", this.<Models.UpdateCustomerInfo>collect(),
				Models.UpdateCustomerInfo.class, true);
		MarketResult<Models.UpdateCustomerInfo> detail = last();
		assertEquals(MarketResultType.Success, detail.type);
		assertEquals("deneme@shop.example", detail.answer.details.CustomerMail);

		// The reply is a bare JSON array (rawData starts with "["), yet with the key "Payments"
		// the answer's Payments field is filled.
		client.CallServerMethod("/api/misc/getPaymentType/", "", Models.DoorPaymentTypeList.class,
				this.<Models.DoorPaymentTypeList>collect(), true, "Payments");
		MarketResult<Models.DoorPaymentTypeList> payments = last();
		assertEquals(MarketResultType.Success, payments.type);
		assertTrue(payments.rawData.startsWith("["));
		assertTrue(payments.answer.Payments.length > 0);
	}

	@Test
	public void refusedTokenUnparsableReplyAndNoServer() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MarketClient client = MarketClient.Shared();
		// A token the server refuses yields AuthError.
		MarketClient.setToken(activity, "not-a-token");
		client.CallServerMethodSafe(activity, "/api/user/getUserDetail", "", this.<Models.UpdateCustomerInfo>collect(),
				Models.UpdateCustomerInfo.class, true);
		assertEquals(MarketResultType.AuthError, last().type);

		// Parsing the suggestions reply as a ProductList fails: ParseError, a null answer, while
		// rawData still holds the reply text.
		client.CallServerMethodSafe(activity, "/api/misc/getSuggestions/", Models.Shared().newNameFull("Pide"),
				this.<Models.ProductList>collect(), Models.ProductList.class, false);
		MarketResult<Models.ProductList> suggestions = last();
		assertEquals(MarketResultType.ParseError, suggestions.type);
		assertNull(suggestions.answer);
		assertTrue(suggestions.rawData.contains("Kıymalı Pide"));

		String address = System.getProperty("mealbox.server");
		// Binding port 0 gets a free port, and closing it leaves a port where nothing listens, so
		// the call gets ConnectionError. The finally block restores the address even when the
		// assert fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("mealbox.server", "http://localhost:" + closed.getLocalPort());
		try {
			client.CallServerMethod("/api/misc/getPhoneNumber", null, Models.StatusMessage.class, this.<Models.StatusMessage>collect());
			assertEquals(MarketResultType.ConnectionError, last().type);
		} finally {
			System.setProperty("mealbox.server", address);
		}
	}
}
