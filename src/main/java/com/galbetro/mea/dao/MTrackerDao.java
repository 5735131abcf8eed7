/*
 * Reads and writes rows of a SQLite "session" table through one shared instance. That instance
 * holds readable and writable handles opened from the helper on the first getInstance call. Insert
 * and update methods copy fields of the manager's SessionDto into ContentValues. selectOneSession
 * reads the first row into a new SessionDto and pushes it and its registration fields into the
 * manager. Each data method catches any exception and passes it to
 * MTrackerCommonHelper.dispatchError; updates then return 0 and select returns null.
 */
package com.galbetro.mea.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbetro.mea.dto.SessionDto;
import com.galbetro.mea.helper.MTrackerCommonHelper;
import com.galbetro.mea.helper.MTrackerManagerHelper;
import com.galbetro.mea.helper.MTrackerSQLiteOpenHelper;

public class MTrackerDao {

	/**
	 * No WHERE clause, so any row may match, and only the first is read. Cursor indices 0 to 6
	 * follow this column order. SQLite matches column names without regard to case, so "playtime"
	 * here and "playTime" in the writes name the same column.
	 */
	private final static String SQL_SELECTONE_SESSION = "SELECT id, executeDay, callDate, callType, playtime, registrationID, registeredVersion FROM session;";
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile MTrackerDao mTrackerDao = null;

	private SQLiteDatabase readableDatabase = null;
	private SQLiteDatabase writableDatabase = null;

	private MTrackerDao(MTrackerSQLiteOpenHelper mHelper) {
		readableDatabase = mHelper.getReadableDatabase();
		writableDatabase = mHelper.getWritableDatabase();
	}
	
	/**
	 * Only the helper from the first call is used; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static MTrackerDao getInstance(MTrackerSQLiteOpenHelper mHelper) {
		if (mTrackerDao == null) {
			synchronized (MTrackerDao.class) {
				if (mTrackerDao == null) {
					mTrackerDao = new MTrackerDao(mHelper);
				}
			}
		}
		return mTrackerDao;
	}

	/**
	 * The id column is not set here, and registration fields are written only by updateGCMSession.
	 */
	public void insertSession(MTrackerManagerHelper mtrackerManager) {
		try {
			SessionDto sessionDto = mtrackerManager.getSessionDto();
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());
			writableDatabase.insert("session", null, contentValues);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.insertSession", e, mtrackerManager);
		}
	}

	public int updateSession(MTrackerManagerHelper mtrackerManager) {
		int mResultNumber = 0;
		try {
			SessionDto sessionDto = mtrackerManager.getSessionDto();
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());
			// Changes only the row whose id equals the DTO's id and returns the number of rows
			// changed, 0 if none match.
			mResultNumber = writableDatabase.update("session", contentValues, "id=?", new String[] { String.valueOf(sessionDto.getId()) });
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateSession", e, mtrackerManager);
		}
		return mResultNumber;
	}

	public int updateAllSession(MTrackerManagerHelper mtrackerManager) {
		int mResultNumber = 0;
		try {
			SessionDto sessionDto = mtrackerManager.getSessionDto();
			ContentValues contentValues = new ContentValues();
			contentValues.put("executeDay", sessionDto.getExcuteDay());
			contentValues.put("callDate", sessionDto.getCallDate());
			contentValues.put("callType", sessionDto.getCallType());
			contentValues.put("playTime", sessionDto.getPlayTimeMs());
			// The null where clause updates every row in the table.
			mResultNumber = writableDatabase.update("session", contentValues, null, null);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateAllSession", e, mtrackerManager);
		}
		return mResultNumber;
	}

	/**
	 * Writes only the registration columns, on every row, and leaves the session fields as they
	 * were.
	 */
	public int updateGCMSession(MTrackerManagerHelper mtrackerManager) {
		int mResultNumber = 0;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("registrationID", mtrackerManager.getRegistrationID());
			contentValues.put("registeredVersion", mtrackerManager.getCurrentVersion());
			mResultNumber = writableDatabase.update("session", contentValues, null, null);
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.updateGCMSession", e, mtrackerManager);
		}
		return mResultNumber;
	}

	public SessionDto selectOneSession(MTrackerManagerHelper mtrackerManager) {
		SessionDto sessionDto = null;
		Cursor cursor = null;
		try {
			cursor = readableDatabase.rawQuery(SQL_SELECTONE_SESSION, null);
			// An empty table makes moveToFirst false, so null is returned and the manager is left
			// untouched.
			if (cursor != null && cursor.moveToFirst()) {
				sessionDto = new SessionDto();
				sessionDto.setId(cursor.getInt(0));
				sessionDto.setExcuteDay(cursor.getString(1));
				sessionDto.setCallDate(cursor.getString(2));
				sessionDto.setCallType(cursor.getString(3));
				sessionDto.setPlayTimeMs(cursor.getInt(4));
				sessionDto.setRegistrationID(cursor.getString(5));
				sessionDto.setRegisteredVersion(cursor.getInt(6));
				mtrackerManager.setSessionDto(sessionDto);
				mtrackerManager.setRegistrationID(sessionDto.getRegistrationID());
				mtrackerManager.setRegisteredVersion(sessionDto.getRegisteredVersion());
			}
		} catch (Exception e) {
			MTrackerCommonHelper.dispatchError("MTrackerDao.selectSessionOne", e, mtrackerManager);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sessionDto;
	}
}
