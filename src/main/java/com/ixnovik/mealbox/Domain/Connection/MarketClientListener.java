package com.ixnovik.mealbox.Domain.Connection;

/**
 * Called on the main thread once for every call, whatever its outcome.
 */
public interface MarketClientListener<T> {
	void resultReady(MarketResult<T> result);
}
