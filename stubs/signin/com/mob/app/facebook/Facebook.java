/*
 * Stand-in for the Facebook sign-in SDK (com.facebook.android.Facebook), which can't be had here.
 * It knows one account, "Sam Stand-in"; a click on LoginButton signs it in at once.
 */
package com.mob.app.facebook;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	/** What the Graph API's "me" gives for the stand-in account. */
	static final String ACCOUNT = "{\"id\":\"100001\",\"name\":\"Sam Stand-in\",\"gender\":\"male\","
			+ "\"birthday\":\"04/02/1990\",\"email\":\"sam.standin@example.org\","
			+ "\"location\":{\"name\":\"Berlin, Germany\"}}";

	private String accessToken;

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * The stand-in account's data as JSON. The only path the app asks for is "me".
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		return ACCOUNT;
	}

	String getAccessToken() {
		return accessToken;
	}

	void setAccessToken(String token) {
		accessToken = token;
	}
}
