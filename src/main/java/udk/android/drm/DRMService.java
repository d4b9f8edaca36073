package udk.android.drm;

import android.content.Context;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.util.AssignChecker;
import udk.android.util.ProcessCallback;

/**
 * DRM access backed by the native library.
 */
@KeepName
public class DRMService
{
	
	/** The instance. */
	private static DRMService instance;

	/**
	 * Gets the single instance of DRMService.
	 * 
	 * @return single instance of DRMService
	 */
	public static DRMService getInstance()
	{
		// Created on first call. The null check and the assignment are not synchronized.
		if (instance == null)
		{
			instance = new DRMService();
		}
		return instance;
	}

	private DRMService()
	{
	}

	public String createEncParam(String isbn13, String profileId)
	{
		return createDefaultEncParam(isbn13, profileId);
	}

	public String getInfoForCSP()
	{
		return getDefaultDRMInfo();
	}

	public String getInfoForPN()
	{
		// PN info is the same value as CSP info.
		return getInfoForCSP();
	}

	public String getKeys1ForCSP(Context context)
	{
		return getSystemKey(context);
	}

	public String getKeys2ForCSP(Context context)
	{
		return getDefaultKeys2();
	}

	public String getKeys2ForPN(Context context)
	{
		return "pn";
	}

	public String getPkAndCreateEncParam(String isbn13, String profileId)
	{
		return getDefaultPkAndCreateEncParam(isbn13, profileId);
	}

	/**
	 * Runs getPkAndCreateEncParam on a daemon thread and reports the result to
	 * the callback; an empty result is reported as a failure.
	 * 
	 * @param isbn13
	 *            the isbn13
	 * @param profileId
	 *            the profile id
	 * @param callback
	 *            the callback
	 */
	public void getPkAndCreateEncParam(final String isbn13, final String profileId,
			final ProcessCallback<String, Exception> callback)
	{
		// The callback runs on this worker thread, not on the caller's thread, so UI work must be
		// posted back by the callback.
		Thread process = new Thread()
		{
			@Override
			public final void run()
			{
				// An exception thrown here ends the thread without calling either callback method.
				String response = getPkAndCreateEncParam(isbn13, profileId);
				if (AssignChecker.isAssigned(response))
				{
					callback.onSuccess(response);
				}
				else
				{
					// The failure exception carries no message or cause.
					callback.onFailure(new Exception());
				}
			}
		};

		// As a daemon, this thread does not keep the process's VM alive.
		process.setDaemon(true);
		process.start();
	}

	public String getSystemKey(Context context)
	{
		return getDefaultSystemKey(context);
	}

	private native String createDefaultEncParam(String isbn13, String profileId);

	private native String getDefaultDRMInfo();

	private native String getDefaultKeys2();

	private native String getDefaultPkAndCreateEncParam(String isbn13, String profileId);

	private native String getDefaultSystemKey(android.content.Context context);

	/**
	 * Runs at class initialization, before any native method here can be invoked.
	 */
	static
	{
		NativeLibraryService.initEzpdf();
	}
}
