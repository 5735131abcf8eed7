/*
 * Stand-in for the Naver sign-in SDK's OAuthLoginDefine (com.nhn.android.naverlogin), which no
 * registry serves. Holds the one setting the app writes.
 */
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
	/** Set by the app before login; this stand-in only keeps it. */
	public static boolean DEVELOPER_VERSION = false;
}
