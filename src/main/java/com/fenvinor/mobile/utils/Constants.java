/*
 * Holds fixed values shared by the screens, here the Facebook permissions requested at sign-in.
 */
package com.fenvinor.mobile.utils;

/**
 * Constants shared by the screens.
 */
public final class Constants {

	/** Permissions asked of Facebook at sign-in: the e-mail address and posting to the wall. */
	public static final String[] FACEBOOK_PERMISSION = { "email", "publish_stream" };

	private Constants() {
	}
}
