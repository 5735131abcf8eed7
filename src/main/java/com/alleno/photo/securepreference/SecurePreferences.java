package com.alleno.photo.securepreference;

/**
 * Preferences kept encrypted on the device. The app only switches its logging on at start.
 */
public class SecurePreferences {

	private static boolean sLoggingEnabled = false;

	public static void setLoggingEnabled(boolean enabled) {
		sLoggingEnabled = enabled;
	}
}
