/*
 * Plain mutable holder for one row of the tracker's session data, with a getter and setter per
 * field and no checks, so any field may be null or zero until it is set.
 */
package com.galbetro.mea.dto;

/**
 * One row of the tracker's session table.
 */
public class SessionDto {
	/**
	 * Zero until set; the session table's id column is filled by SQLite's AUTOINCREMENT.
	 */
	private int id;
	private String excuteDay;
	private String callDate;
	private String callType;
	/**
	 * Milliseconds held in an int: the largest value, 2147483647, is about 24.8 days.
	 */
	private int playTimeMs;
	private String registrationID;
	private int registeredVersion;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getExcuteDay() { return excuteDay; }
	public void setExcuteDay(String excuteDay) { this.excuteDay = excuteDay; }
	public String getCallDate() { return callDate; }
	public void setCallDate(String callDate) { this.callDate = callDate; }
	public String getCallType() { return callType; }
	public void setCallType(String callType) { this.callType = callType; }
	public int getPlayTimeMs() { return playTimeMs; }
	public void setPlayTimeMs(int playTimeMs) { this.playTimeMs = playTimeMs; }
	public String getRegistrationID() { return registrationID; }
	public void setRegistrationID(String registrationID) { this.registrationID = registrationID; }
	public int getRegisteredVersion() { return registeredVersion; }
	public void setRegisteredVersion(int registeredVersion) { this.registeredVersion = registeredVersion; }
}
