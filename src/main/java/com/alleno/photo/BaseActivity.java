package com.alleno.photo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.alleno.photo.filtercamera.utils.GPUImageFilterTools;
import com.android.motu.tool.SMLog;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Base of the app's screens: runtime-permission requests by case code, the screen-view report,
 * the hook the shared dialogs call when they succeed, and the filter screens' filter group.
 */
public class BaseActivity extends FragmentActivity {

	/** Storage, needed by every screen. */
	public static final int PERMISSION_STORAGE = 10001;
	public static final int PERMISSION_READ_STORAGE = 10002;
	public static final int PERMISSION_CAMERA = 10003;
	public static final int PERMISSION_NETWORK_STATE = 10004;

	/** The bAll of the last doPermission here; the screens that override it ask for all. */
	private boolean m_bPermissionAll = true;

	private static String getPermissionName(int nCase) {
		switch (nCase) {
			case PERMISSION_STORAGE:
				return Manifest.permission.WRITE_EXTERNAL_STORAGE;
			case PERMISSION_READ_STORAGE:
				return Manifest.permission.READ_EXTERNAL_STORAGE;
			case PERMISSION_CAMERA:
				return Manifest.permission.CAMERA;
			case PERMISSION_NETWORK_STATE:
				return Manifest.permission.ACCESS_NETWORK_STATE;
		}
		return null;
	}

	public boolean getCheckPermissionCase(int nCase) {
		String permission = getPermissionName(nCase);
		return permission == null
				|| ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** True when storage is granted and, with bAll, every other permission too. */
	public boolean getCheckPermission(boolean bAll) {
		if (!getCheckPermissionCase(PERMISSION_STORAGE))
			return false;
		if (bAll) {
			return getCheckPermissionCase(PERMISSION_READ_STORAGE)
					&& getCheckPermissionCase(PERMISSION_CAMERA)
					&& getCheckPermissionCase(PERMISSION_NETWORK_STATE);
		}
		return true;
	}

	/** Asks for one permission; the answer comes back to doPermission. */
	public void doPermissionCase(int nCase) {
		String permission = getPermissionName(nCase);
		if (permission != null)
			ActivityCompat.requestPermissions(this, new String[] { permission }, nCase);
	}

	/** Asks for the first missing permission; screens override it to go on once all are granted. */
	protected void doPermission(boolean bAll) {
		m_bPermissionAll = bAll;
		if (!getCheckPermissionCase(PERMISSION_STORAGE)) {
			doPermissionCase(PERMISSION_STORAGE);
		} else if (bAll) {
			if (!getCheckPermissionCase(PERMISSION_READ_STORAGE))
				doPermissionCase(PERMISSION_READ_STORAGE);
			else if (!getCheckPermissionCase(PERMISSION_CAMERA))
				doPermissionCase(PERMISSION_CAMERA);
			else if (!getCheckPermissionCase(PERMISSION_NETWORK_STATE))
				doPermissionCase(PERMISSION_NETWORK_STATE);
		}
	}

	/**
	 * A granted permission goes on with the next one. Storage is always asked, so refusing it
	 * closes the screen; the others are asked only with all, so refusing one goes on and skips the rest of them.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (getPermissionName(requestCode) == null)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			doPermission(m_bPermissionAll);
		else if (requestCode != PERMISSION_STORAGE)
			doPermission(false);
		else
			finish();
	}

	/** Screen-view report; no analytics service is connected, so it is only logged. */
	public void setGoogleAnalytics(String strScreenName) {
		SMLog.e("Analytics", strScreenName);
	}

	/** Called by CouponRegisterDialog when a coupon was registered. */
	public void onDialogOKPressed() {
	}

	/** The filter screens' filter group: the numbered filter, to which their setFilter appends the exposure filter. */
	protected GPUImageFilterGroup gFilter;

	/** Starts a new gFilter holding the filter numbered mode. */
	protected void getFilterFromNumber(int mode) {
		gFilter = new GPUImageFilterGroup();
		gFilter.addFilter(GPUImageFilterTools.createFilterForNumber(mode));
	}
}
