package app.drm;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DalrinexDrmPrefs;

import app.prefs.AppPreferences;
import logging.AppLog;

/**
 * Keeps the DRM SDK settings (preferences "dalrinexMobileDRMPref") in step with the server the
 * app uses: the live DRM server for the production server (cheatServer 0), the test DRM server
 * otherwise. The settings are written once per process and again after a reset.
 */
public class DrmResetHelper {
	private static final String PREF_NAME = "dalrinexMobileDRMPref";
	private static boolean sReady = false;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True when the settings were written in this process and are still there.
	 */
	public static synchronized boolean isReady() {
		return sReady && prefs(EBookCaseApplication.getInstance()).contains("domain.root");
	}

	public static synchronized void initialize(Context context) {
		DalrinexDrmPrefs.syncDrmPrefFile();
		if (AppPreferences.Companion.getInstance().getCheatServer() == 0) {
			DalrinexDrmPrefs.writeLivePrefs(context);
		} else {
			DalrinexDrmPrefs.writeDevPrefs(context);
		}
		sReady = true;
		AppLog.logDebug("DRM", "DRM Property initialized");
	}

	/**
	 * Marks the settings stale, so the next DRM use writes them again.
	 */
	public static synchronized void prepare() {
		sReady = false;
	}

	/**
	 * Drops the settings; the next DRM use writes them again.
	 */
	public static synchronized void reset() {
		prefs(EBookCaseApplication.getInstance()).edit().clear().commit();
		DalrinexDrmPrefs.deleteDrmPrefFile();
		sReady = false;
	}

	/**
	 * Drops the settings and writes them again for the current server.
	 */
	public static synchronized void reset(Context context) {
		reset();
		initialize(context);
	}

	/**
	 * As reset(Context), and the DRM login is dropped so the next use authenticates again.
	 */
	public static synchronized void resetWithRelogin(Context context) {
		reset(context);
		AuthenticatedToken.getInstance().logout();
	}

	public static void resetDrm() {
		reset(EBookCaseApplication.getInstance());
	}
}
