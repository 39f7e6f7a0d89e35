package com.ixnovik.mealbox.Domain.Connection;

public enum MarketResultType {
	Success,
	/** The server refused the token (HTTP 401). */
	AuthError,
	/** No reply, or a reply with another status than 200. */
	ConnectionError,
	/** A 200 reply that could not be parsed into the asked class. */
	ParseError
}
