/*
 * Stand-in for io.card.payment.CardIOActivity of card.io (a card scan with the camera): it
 * returns at once the card a run or test handed over with setCardToScan, else it ends cancelled.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CardIOActivity extends Activity {

	private static CreditCard cardToScan;

	/**
	 * The card later scans read; null makes them end cancelled.
	 */
	public static void setCardToScan(CreditCard card) {
		cardToScan = card;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (cardToScan != null) {
			Intent data = new Intent();
			data.putExtra("io.card.payment.scanResult", cardToScan);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
