/*
 * Stand-in for io.card.payment.CreditCard of card.io: the scanned card's fields.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class CreditCard implements Parcelable {

	public String cardNumber;
	public int expiryMonth;
	public int expiryYear;
	public String cvv;
	public String postalCode;

	public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv, String postalCode) {
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
		this.postalCode = postalCode;
	}

	/**
	 * True for a month 1-12 of a four-digit year that has not yet ended.
	 */
	public boolean isExpiryValid() {
		Calendar now = Calendar.getInstance();
		int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
		// This stub sets no upper limit on the expiry year, unlike card.io, whose isExpiryValid
		// also rejects an expiry more than 15 years ahead.
		return expiryMonth >= 1 && expiryMonth <= 12 && expiryYear * 12 + expiryMonth >= thisMonth;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
		dest.writeString(postalCode);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {

		@Override
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
