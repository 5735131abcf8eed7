/*
 * Stand-in for the Naver sign-in SDK's OAuthLogin (com.nhn.android.naverlogin), which no registry
 * serves. A sign-in service is not rebuilt here: no login ever completes, the handler of every
 * attempt hears that it failed, no token is held and nothing goes to the network.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

public class OAuthLogin {
	private static OAuthLogin sInstance;

	public static synchronized OAuthLogin getInstance() {
		if (sInstance == null)
			sInstance = new OAuthLogin();
		return sInstance;
	}

	private OAuthLogin() {
	}

	/** Keeps nothing: without the service the client values are of no use. */
	public void init(Context context, String clientId, String clientSecret, String clientName) {
	}

	/** Starts no login screen; the handler is told, after the current message, that it failed. */
	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.run(false);
				}
			});
	}

	/** No login completes, so there is never a token. */
	public String getAccessToken(Context context) {
		return null;
	}

	/** Calls no network; without a token there is no answer. */
	public String requestApi(Context context, String accessToken, String url) {
		return null;
	}

	/** Nothing is signed in, so there is nothing to drop. */
	public void logout(Context context) {
	}
}
