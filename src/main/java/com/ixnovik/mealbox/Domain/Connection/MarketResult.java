package com.ixnovik.mealbox.Domain.Connection;

public class MarketResult<T> {
	public MarketResultType type;
	public T answer;
	/** The reply text as received, also when it could not be parsed; null when no reply came. */
	public String rawData;
}
