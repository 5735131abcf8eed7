package com.galbetro.mea.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galbetro.mea.dto.SessionDto;

/**
 * The tracker's state for one app run: the current session row and the push registration.
 */
public class MTrackerManagerHelper {
	private final Context context;
	private SessionDto sessionDto = new SessionDto();
	private String registrationID;
	private int registeredVersion;

	public MTrackerManagerHelper(Context context) {
		this.context = context;
	}

	public SessionDto getSessionDto() { return sessionDto; }
	public void setSessionDto(SessionDto sessionDto) { this.sessionDto = sessionDto; }
	public String getRegistrationID() { return registrationID; }
	public void setRegistrationID(String registrationID) { this.registrationID = registrationID; }
	public void setRegisteredVersion(int registeredVersion) { this.registeredVersion = registeredVersion; }

	/** The installed app's version code, or 0 when it cannot be read. */
	public int getCurrentVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
