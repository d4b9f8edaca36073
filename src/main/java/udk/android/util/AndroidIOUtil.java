package udk.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import udk.android.code.KeepName;

/**
 * IOUtil for Android
 */
@KeepName
public class AndroidIOUtil
{
	public static final int STREAM_BUFFER_SIZE = 1024 * 512; // 512KB

	public static boolean STREAMING_PROGRESS_CANCELABLE = true; // To control cancellable.

	/**
	 * @param context
	 * 		Context
	 * @param url
	 * 		HttpURL
	 * @param fileToSave
	 * 		File path to save
	 *
	 * @return Boolean true - Download success, false - Download failed.
	 */
	@KeepName
	static public boolean bgDownloadWithProgress(final Context context, final String url, final String fileToSave)
	{
		URLConnection conn = null;
		FileOutputStream fout = null;

		try
		{
			conn = IOUtil.openURLConnection(new URL(url), null);
			fout = new FileOutputStream(fileToSave);

			boolean result = bgStreamingWithProgress(context, conn.getContentLength(), conn.getInputStream(), fout);

			if (result)
			{
				AndroidFileUtil.sync(fileToSave); // Let's be sure, save file.
			}
			return result;
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
		finally
		{
			CloseUtil.close(new Object[]{conn, fout});
		}

		return false;
	}

	/**
	 * Streaming(replay) with Progress Bar, this method must be executed in background.
	 * This reads in, writes out, and progress using UIHandler.
	 *
	 * @param context
	 *        Context
	 * @param contentLength
	 *        Max value of Progress-bar
	 * @param inputStream
	 *        Stream source
	 * @param outputStream
	 *        Stream target
	 *
	 * @return Streaming result. If the result is cancel, return false, otherwise return true.
	 */
	@KeepName
	static public boolean bgStreamingWithProgress(final Context context, final int contentLength, InputStream inputStream, OutputStream outputStream)
	{
		if (ThreadUtil.isUiThread())
		{
			throw new IllegalAccessError();
		}

		final StateObject<ProgressDialog> dialog = new StateObject<ProgressDialog>(null);
		final StateObject<Boolean> cancelled = new StateObject<Boolean>(false);

		ThreadUtil.checkAndRunOnUiThread(new Runnable()
		{
			public final void run()
			{
				dialog.value = new ProgressDialog(context);
				dialog.value.setCancelable(STREAMING_PROGRESS_CANCELABLE);
				dialog.value.setCanceledOnTouchOutside(STREAMING_PROGRESS_CANCELABLE);
				dialog.value.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.value.setMax(contentLength);
				dialog.value.setProgress(0);
				dialog.value.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public final void onCancel(DialogInterface dialog)
					{
						cancelled.value = true;
					}
				});
				try
				{
					dialog.value.show();
				}
				catch (RuntimeException e)
				{
					LogUtil.e(e);
					cancelled.value = true;
				}
			}
		});

		// Wait until activiated dialog;
		while ((dialog.value == null || !dialog.value.isShowing()) && !cancelled.value)
		{
			ThreadUtil.sleepQuietly(100);
		}

		try
		{
			byte[] byteArray = new byte[STREAM_BUFFER_SIZE];
			int byteRead = 0;
			final StateObject<Integer> totalByteRead = new StateObject<Integer>(0);

			while ((byteRead = inputStream.read(byteArray)) > -1)
			{
				if (cancelled.value)
				{
					return false; // Return false if be cancelled.
				}

				outputStream.write(byteArray, 0, byteRead);
				outputStream.flush(); // Let's be sure, write out each buffer.
				totalByteRead.value = totalByteRead.value + byteRead;

				ThreadUtil.checkAndRunOnUiThread(new Runnable()
				{
					public final void run()
					{
						dialog.value.setProgress(totalByteRead.value);
					}
				});
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dialog.value.dismiss();
		}

		return false;
	}
}
