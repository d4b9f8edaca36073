package udk.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * Activity & Intent Util
 */
public class ActivityUtil
{
	static public final String ANDROID_EXEC_URL_SCHEME = "androidExec";

	/**
	 * MakeUri Listener for Uri generation, which can be used on Setting Intent for FileProvider
	 */
	static public MakeUriListener MAKE_URI_LISTENER;

	/**
	 * MakeUri Listener
	 */
	static public interface MakeUriListener
	{
		Uri getUriForFile(File file);
	}

	/**
	 * Execute Application Activity with scheme:android with package, and class id.
	 *
	 * @param context
	 * 		Context
	 * @param action
	 * 		Action in the Intent
	 * @param packageId
	 * 		Package id of the receiving application
	 * @param classId
	 * 		Class id of the receiving application
	 */
	static public void execute(Context context, String action, String packageId, String classId)
	{
		try
		{
			Intent exectIntent = new Intent(action);
			exectIntent.setComponent(new ComponentName(packageId, classId));
			context.startActivity(exectIntent);
		}
		catch (Throwable e)
		{
			LogUtil.e(e);
		}
	}

	/**
	 * Get real image path, from image uri
	 */
	static public String getImagePathFromUri(Activity activity, Uri imageUri)
	{
		Cursor cursor = activity.managedQuery(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst())
		{
			return null;
		}
		return cursor.getString(columnIndex);
	}

	/**
	 * Get Android ColorDict Intent
	 *
	 * @param query
	 * 		Search Query
	 * @param prefHeight
	 * 		Preferred height of the dictionary view
	 * @param prefMargin
	 * 		Preferred margin of the dictionary view
	 *
	 * @return Intent for search
	 */
	static public Intent getIntentForColorDict(String query, int prefHeight, int prefMargin)
	{
		Intent i = new Intent("colordict.intent.action.SEARCH");
		i.putExtra("EXTRA_QUERY", query);
		i.putExtra("EXTRA_FULLSCREEN", false);
		i.putExtra("EXTRA_HEIGHT", prefHeight);
		i.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
		i.putExtra("EXTRA_MARGIN_LEFT", prefMargin);
		i.putExtra("EXTRA_MARGIN_TOP", prefMargin);
		i.putExtra("EXTRA_MARGIN_RIGHT", prefMargin);
		i.putExtra("EXTRA_MARGIN_BOTTOM", prefMargin);
		return i;
	}

	/**
	 * Get Intent for searching Google Play Store
	 *
	 * @param packageName
	 * 		Package name of the target app
	 *
	 * @return Intent for search of the target app
	 */
	static public Intent getIntentForMarket(String packageName)
	{
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Get Usable Intent for viewing a file If no Intent found, returns null
	 *
	 * @param context
	 * 		Context
	 * @param file
	 * 		File to view
	 * @param mimeType
	 * 		Mime type of a file
	 *
	 * @return Usable Intent for viewing the file
	 */
	static public Intent getUsableViewIntent(Context context, File file, String mimeType)
	{
		if (AssignChecker.isEmpty(mimeType))
		{
			mimeType = AndroidFileUtil.guessMimeType(file);
		}

		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		Uri shareUri = MAKE_URI_LISTENER != null ? MAKE_URI_LISTENER.getUriForFile(file) : null;
		viewIntent.setDataAndType(shareUri == null ? Uri.fromFile(file) : shareUri, mimeType);

		return isIntentAvailable(context, viewIntent) ? viewIntent : null;
	}

	/**
	 * Check provided activity has full screen mode
	 *
	 * @param activity
	 * 		Activity
	 *
	 * @return Boolean result
	 */
	static public boolean isFullScreen(Activity activity)
	{
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * Check provided Intent has matched with a Application Activity
	 *
	 * @param context
	 * 		Context
	 * @param intent
	 * 		Intent to test
	 *
	 * @return Boolean result
	 */
	static public boolean isIntentAvailable(Context context, Intent intent)
	{
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Check showing package of provided package Id and version
	 *
	 * @param context
	 * 		Context
	 * @param packageId
	 * 		Package Id
	 * @param withMinVersion
	 * 		minimum version for lookup
	 *
	 * @return Boolean result
	 */
	static public boolean isPackageExisted(Context context, String packageId, int withMinVersion)
	{
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

		for (PackageInfo packageInfo : packages)
		{
			if (packageInfo.packageName.equals(packageId) && packageInfo.versionCode >= withMinVersion)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Check SystemUI immersive mode (for SDK19 or higher)
	 *
	 * @param activity
	 * 		Activity to check
	 * @return True - Immersive Status.
	 */
	@SuppressLint("NewApi")
	static public boolean isSystemUIimmersiveModeForSDK19(Activity activity)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			return false;
		}

		return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0;
	}

	/**
	 * Launch an Application specified by the package id
	 *
	 * @param context
	 * 		Context
	 * @param packageId
	 * 		Package id
	 *
	 * @return true - Successfully launched, false - Failed to launch
	 */
	static public boolean launchApplication(Context context, String packageId)
	{
		PackageManager manager = context.getPackageManager();
		try
		{
			Intent i = manager.getLaunchIntentForPackage(packageId);
			if (i != null)
			{
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(i);
				return true;
			}
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}

		return false;
	}

	/**
	 * Open Web Browser with the provided url
	 *
	 * @param context
	 * 		Context
	 * @param url
	 * 		URL to navigate
	 * @param appNotFoundMessage
	 * 		If there is no browser, this is a message for exception
	 */
	static public void navigateLinkedURL(Context context, String url, String appNotFoundMessage)
	{
		try
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
			LogUtil.e("## THREATED ERROR " + e.getMessage(), e);

			// Retry with an explicit http scheme
			try
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
			}
			catch (Exception e1)
			{
				LogUtil.e(e1);

				if (AssignChecker.isAssigned(appNotFoundMessage))
				{
					Toast.makeText(context, appNotFoundMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Parse and execute androidExec in a URL Scheme: androidExec[action="android.settings.ACTION_WIFI_SETTINGS"]
	 *
	 * @param context
	 * 		Context
	 * @param url
	 * 		A url of androidExec:
	 */
	static public void parseAndExecuteAURL(Context context, String url)
	{
		String parameters = RegexUtil.findFirst(url, ANDROID_EXEC_URL_SCHEME + "\\[(.+?)\\]", 1);
		if (AssignChecker.isEmpty(parameters))
		{
			return;
		}

		String action = RegexUtil.findParameterValue(parameters, "action");
		String packageId = RegexUtil.findParameterValue(parameters, "package");
		String classId = RegexUtil.findParameterValue(parameters, "class");
		if (AssignChecker.isEmpty(new String[]{action, packageId, classId}))
		{
			return;
		}

		ActivityUtil.execute(context, action, packageId, classId);
	}

	/**
	 * Send Binary File by way of OS's usual intent. If failed, log the error
	 *
	 * @param context
	 * 		Context
	 * @param file
	 * 		File to send
	 */
	static public void sendBinaryFile(Context context, File file)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri shareUri = MAKE_URI_LISTENER != null ? MAKE_URI_LISTENER.getUriForFile(file) : null;
			intent.putExtra(Intent.EXTRA_STREAM, shareUri == null ? Uri.fromFile(file) : shareUri);
			intent.setType("application/*");

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}

	/**
	 * Send an email using default mail application
	 *
	 * @param context
	 * 		Context
	 * @param addresses
	 * 		Address to send
	 * @param subject
	 * 		Subject of an email
	 * @param body
	 * 		Body of an email
	 */
	static public void sendEmail(Context context, String[] addresses, String subject, String body)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");

			intent.putExtra(Intent.EXTRA_EMAIL, addresses);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}

	/**
	 * Send Image File by way of OS's usual intent
	 *
	 * @param context
	 * 		Context
	 * @param file
	 * 		File to send
	 */
	static public void sendImageFile(Context context, File file)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			Uri shareUri = MAKE_URI_LISTENER != null ? MAKE_URI_LISTENER.getUriForFile(file) : null;
			intent.putExtra(Intent.EXTRA_STREAM, shareUri == null ? Uri.fromFile(file) : shareUri);
			intent.setType("image/*");

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}

	/**
	 * Send plain text by way of OS's usual intent
	 *
	 * @param context
	 * 		Context
	 * @param text
	 * 		Text to send
	 */
	static public void sendPlainText(Context context, final String text)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setType("text/plain");

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}

	/**
	 * Set Full Screen or Unset
	 *
	 * @param activity
	 * 		Activity
	 * @param fullscreen
	 * 		true - full screen, false - unset
	 */
	static public void setFullScreen(Activity activity, boolean fullscreen)
	{
		Window window = activity.getWindow();

		if (fullscreen)
		{
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Set SystemUI Mode (for SDK19 or higher)
	 *
	 * @param activity
	 * 		Activity to apply
	 * @param on
	 * 		true - on immersive, false - off(clear)
	 */
	@SuppressLint("NewApi")
	static public void setSystemUIimmersiveModeForSKD19(Activity activity, boolean on)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			return;
		}

		View decorView = activity.getWindow().getDecorView();

		if(!on)
		{
			// Switch to normal mode
			decorView.setSystemUiVisibility(BitUtil.unset(decorView.getSystemUiVisibility(), View.SYSTEM_UI_FLAG_IMMERSIVE));
		}
		else
		{
			// Set the content to appear under the system bars so that the
			// content doesn't resize when the system bars hide and show.
			int flags = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
					| ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
					| ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? 0 : View.SYSTEM_UI_FLAG_IMMERSIVE);
	
			decorView.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Show Binary View Chooser or Open a File
	 *
	 * @param context
	 * 		Context
	 * @param file
	 * 		File to view
	 * @param mimeType
	 * 		Mime type of a file
	 *
	 * @return true - Viewing success, false - Viewing failed
	 */
	static public boolean viewBinaryFile(Context context, File file, String mimeType)
	{
		if (AssignChecker.isEmpty(mimeType))
		{
			mimeType = AndroidFileUtil.guessMimeType(file);
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri shareUri = MAKE_URI_LISTENER != null ? MAKE_URI_LISTENER.getUriForFile(file) : null;
		intent.setDataAndType(shareUri == null ? Uri.fromFile(file) : shareUri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		if (isIntentAvailable(context, intent))
		{
			context.startActivity(intent);
			return true;
		}
		else
		{
			return false;
		}
	}
}
