package com.galbetro.mea.helper;

import android.util.Log;

/**
 * Error reporting of the tracker: failures are logged, never thrown to the app.
 */
public class MTrackerCommonHelper {
	public static void dispatchError(String where, Exception e, MTrackerManagerHelper mtrackerManager) {
		Log.e("MTracker", where, e);
	}
}
