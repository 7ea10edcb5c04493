// A plain stand-in for the Facebook SDK (com.facebook.android), which is not served:
// only the members the app calls. An error answered by the Graph API.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
