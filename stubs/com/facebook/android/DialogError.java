// A plain stand-in for the Facebook SDK (com.facebook.android), which is not served:
// only the members the app calls. An error of the login dialog.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
