/*
 * Stand-in for the Naver sign-in SDK's OAuthLoginHandler (com.nhn.android.naverlogin), which no
 * registry serves. Told on the main thread whether a login attempt succeeded.
 */
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;

public abstract class OAuthLoginHandler extends Handler {
	public OAuthLoginHandler() {
		super(Looper.getMainLooper());
	}

	/** Called once per login attempt with its outcome. */
	public abstract void run(boolean success);
}
