package cn.garrilix.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The collage engine's settings, kept in the "setting" preferences. The save type is 1 for PNG
 * and 2 for JPEG (the default).
 */
public class SettingUtil {
	public static final int SAVE_TYPE_PNG = 1;
	public static final int SAVE_TYPE_JPG = 2;

	private static final String SETTING = "setting";
	private static final String SETTING_SAVE_TYPE = "save_type";

	private static SharedPreferences mPreferences;

	public static void init(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(SETTING, 0);
	}

	public static int getSaveType() {
		if (mPreferences == null) {
			return SAVE_TYPE_JPG;
		}
		return mPreferences.getInt(SETTING_SAVE_TYPE, SAVE_TYPE_JPG);
	}
}
