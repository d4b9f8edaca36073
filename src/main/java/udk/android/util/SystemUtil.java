/*
 * Static Android helpers for display metrics and dip conversion, soft keyboard control, package
 * version and signature lookup, an environment report, device and Android ids with a stored random
 * UUID fallback, and messages that finish an activity or end the process. Shared state lives in
 * the public static fields: the two USE_UUID flags gate the UUID fallback in getAndroidId and
 * getDeviceId, and FORCE_TO_NOOK_COLOR overrides isNookColor. Methods that show dialogs or toasts
 * post to a View or build them in an AsyncTask's onPostExecute, so the UI itself is created on the
 * UI thread.
 */
package udk.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;


import udk.android.code.KeepName;

@KeepName
public class SystemUtil implements Serializable {

    /**
     * Preference keys and file names under which the fallback UUIDs are stored; a changed name
     * finds no stored value, so a new UUID is generated and saved under it.
     */
    public static String PREF_UUID_FOR_EXTRA_DEVICE_INFO = "pref_uuid_deviceid";
    public static String PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "pref_uuid_androidid";
    public static String FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO = "file_pref_uuid_deviceid";
    public static String FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "file_pref_uuid_androidid";
    /**
     * Gates the stored-UUID fallback in getDeviceId when the telephony id is empty; getDeviceId
     * sets it to true itself after a SecurityException, and no method here resets it.
     */
    public static boolean USE_UUID_FOR_EXTRA_DEVICE_INFO = false;
    /**
     * Gates the stored-UUID fallback in getAndroidId when ANDROID_ID is empty; while false, the
     * raw value, possibly null, is returned.
     */
    public static boolean USE_UUID_FOR_EXTRA_ANDROID_ID_INFO = false;
    /**
     * When true, isNookColor returns true without checking the Build fields.
     */
    public static boolean FORCE_TO_NOOK_COLOR = false;
    public static final boolean THEME_LIGHT = true;
    private static final long serialVersionUID = 1L;

    public SystemUtil() {

    }

    /**
     * Writes msg through the text-only ClipboardManager interface on the calling thread; the toast
     * is posted to the view's queue so it is built on the UI thread, and is skipped when
     * AssignChecker.isAssigned rejects toastMsg.
     */
    public static void copyToClipboardAndToast(final View view, String msg, final String toastMsg) {
        android.text.ClipboardManager android_text_ClipboardMgr =
            (android.text.ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        android_text_ClipboardMgr.setText(msg);

        if (AssignChecker.isAssigned(toastMsg)) {
            view.post(new Runnable() {
                public final void run() {
                    Toast.makeText(view.getContext(), toastMsg, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @KeepName
    public static String getSignitureCharsString(Context mc, String fullPkgName) {
        try {
            // Takes only the first entry of the package's signatures array and returns its
            // toCharsString form; any exception, including an unknown package name, gives null.
            Signature sig = mc.getPackageManager().getPackageInfo(fullPkgName, PackageManager.GET_SIGNATURES).signatures[0];
            return sig.toCharsString();
        } catch (Exception ex) {
            return null;
        }
    }

    public static float getDisplayMetricsDensity(Context mc) {
        return getDisplayMetrics(mc).density;
    }

    public static DisplayMetrics getDisplayMetrics(Context mc) {
        return mc.getResources().getDisplayMetrics();
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: with density 1.5,
     * 15 dip gives 22.5 and returns 22.
     */
    public static int dipToPixel(Context mc, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mc.getResources().getDisplayMetrics());
    }

    /**
     * Origin is 0,0, so right and bottom are the width and height in pixels from the resource
     * display metrics.
     */
    public static Rect getResolution(Context mc) {
        DisplayMetrics dm = mc.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static Display getDisplay(Context mc) {
        return ((WindowManager) mc.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Per-application heap limit in megabytes as reported by ActivityManager.
     */
    public static int getMemoryClass(Activity ac) {
        return ((ActivityManager) ac.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * A daemon thread checks the height every 100 ms and, once it is at least 1, runs
     * afterViewInit on that same background thread rather than the UI thread; width is not
     * checked, and an interrupted sleep is logged while polling goes on.
     */
    public static void executeAfterInitVeiw(final View v, final Runnable afterViewInit) {
        Thread t = new Thread() {
            public final void run() {
                while (v.getHeight() < 1) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception exception) {
                        LogUtil.e(exception);
                    }
                }
                afterViewInit.run();
            }
        };
        t.setDaemon(true);
        t.start();
    }
    
    /**
     * Hides the keyboard for the window hiddenView is attached to, with no flags; resultReceiver
     * gets the input method's result.
     */
    public static void hideSoftInput(View hiddenView, ResultReceiver resultReceiver) {
    	((InputMethodManager) hiddenView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenView.getWindowToken(), 0, resultReceiver);
    }
    
    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly; resultReceiver gets the
     * input method's result.
     */
    public static void showSoftInput(View focusedView, ResultReceiver resultReceiver) {
    	((InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focusedView, InputMethodManager.SHOW_FORCED, resultReceiver);
    }
    
    /**
     * Shows the keyboard for the focused view; without one this toggles, and a keyboard shown
     * explicitly stays shown.
     */
    public static void showSoftInput(Context ac) {
        InputMethodManager  imm = (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only an Activity has a current focus to read; a plain Context, or an Activity with no
        // focused view, falls through to the toggle.
        View focus = ac instanceof Activity ? ((Activity) ac).getCurrentFocus() : null;
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_FORCED);
            return;
        }
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    public static int getDeviceSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
    
    /**
     * True when forced, or when Build.DEVICE equals one exact device name and Build.MANUFACTURER
     * equals one of two exact names; comparisons are case-sensitive, and calling equals on the
     * literal handles null Build fields.
     */
    public static boolean isNookColor() {
        boolean result = false;
        if (FORCE_TO_NOOK_COLOR) {
            result = true;
        } else {
            if ("zoom2".equals(Build.DEVICE)) {
                if ("LogicPD".equals(Build.MANUFACTURER) || "BarnesAndNoble".equals(Build.MANUFACTURER)) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    public static boolean isMips() {
    	boolean result = false;
    	// Lowercases the primary ABI before the prefix test, so MIPS and mips64 both match; a null
    	// ABI gives false.
    	if (Build.CPU_ABI!=null && (Build.CPU_ABI.toLowerCase().startsWith("mips"))) {
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Returns false for every context; the argument is not read.
     */
    public static boolean needWhiteBackgroundForTheme(Context ac) {
    	return false;
    }

    /**
     * Posts to v so the dialog is built on the UI thread; setCancelable(false) means back or an
     * outside touch cannot close it, and only the OK button finishes ac.
     */
    public static void messageAndFinishActivity(final Activity ac, View v, String msg) {
        final String message = msg;
        v.post(new Runnable() {
            public final void run() {
                new AlertDialog.Builder(ac).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        ac.finish();
                    }
                }).show();
            }
        });
    }

    public static void messageAndFinishActivity(final Activity ac, View v, int res) {
        // The string is resolved on the calling thread before delegating.
        final String message = ac.getString(res);
        messageAndFinishActivity(ac, v, message);
    }

    /**
     * doInBackground does nothing; the AsyncTask serves so onPostExecute shows the non-cancelable
     * dialog on the UI thread, and OK ends the process through ExitAppOnClickListener.
     */
    public static void messageAndQuitApplication(final Context mc, final String message) {
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                return null;
            }

            protected void onPostExecute(Object result) {
                new AlertDialog.Builder(mc).setMessage(message).setCancelable(false).setPositiveButton("OK", new ExitAppOnClickListener()).show();
            }

        }.execute(new Object());
    }

    /**
     * Shows a long toast from onPostExecute, then a separate thread sleeps closeTime milliseconds
     * and calls System.exit(0); with closeTime 3000 the process ends about three seconds after the
     * toast appears, and an interrupted sleep exits at once.
     */
    public static void messageToastAndQuitApplication(final Context mc, final String message, final long closeTime) {
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                return null;
            }

            protected void onPostExecute(Object result) {
                final Toast closeInfoToast = Toast.makeText(mc, message, Toast.LENGTH_LONG);
                closeInfoToast.show();
                new Thread() {
                    public final void run() {
                        try {
                            Thread.sleep(closeTime);
                        } catch (Exception ex) {
                            LogUtil.d(ex);
                        }
                        System.exit(0);
                    }
                }.start();
            }

        }.execute(new Object());
    }

    /**
     * Reads this app's own package info with no flags; returns null if the lookup fails.
     */
    public static String getApplicationVersionName(Context mc) {
        String versionName = null;
        try {
            PackageInfo pi = mc.getPackageManager().getPackageInfo(mc.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing;
        }
        return versionName;
    }

    /**
     * Same lookup as getApplicationVersionName; -1 marks a failed lookup.
     */
    public static int getApplicationVersionCode(Context mc) {
        int versionCode = -1;
        try {
            PackageInfo pi = mc.getPackageManager().getPackageInfo(mc.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing;
        }
        return versionCode;
    }

    /**
     * Builds 23 lines in fixed order, each '## LABEL : value': ANDROID_ID, system available memory
     * in bytes, this VM's free and max heap, memory class, default display size, the download
     * cache directory, then the SDK string and Build fields; a null value is appended as the text
     * null.
     */
    public static String[] getSystemEnvironmentDescription(Activity activity) {
        Display dp = activity.getWindowManager().getDefaultDisplay();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String env = new StringBuilder("## ANDROID ID : ").append(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)).toString();
        String envSysMem = new StringBuilder("## SYSTEM AVAIL MEMORY : ").append(mi.availMem).toString();
        String envMem = new StringBuilder("## MEMORY : ").append(Runtime.getRuntime().freeMemory()).append(" / ").append(Runtime.getRuntime().maxMemory()).toString();
        String envMemClass = new StringBuilder("## MEMORY CLASS : ").append(am.getMemoryClass()).toString();
        String envRes = new StringBuilder("## RESOLUTION : ").append(dp.getWidth()).append(" * ").append(dp.getHeight()).toString();
        String envDownloadFolder = new StringBuilder("## DOWNLOAD FOLDER : ").append(Environment.getDownloadCacheDirectory()).toString();
        String envDeviceSdkVersion = new StringBuilder("## DEVICE SDK VERSION : ").append(Build.VERSION.SDK).toString();
        String envBoard = new StringBuilder("## BOARD : ").append(Build.BOARD).toString();
        String envBrand = new StringBuilder("## BRAND : ").append(Build.BRAND).toString();
        String envCpuAbi = new StringBuilder("## CPU_ABI : ").append(Build.CPU_ABI).toString();
        String envCpuAbi2 = new StringBuilder("## CPU_ABI2 : ").append(Build.CPU_ABI2).toString();
        String envDevice = new StringBuilder("## DEVICE : ").append(Build.DEVICE).toString();
        String envDisplay = new StringBuilder("## DISPLAY : ").append(Build.DISPLAY).toString();
        String envFingerPrint = new StringBuilder("## FINGERPRINT : ").append(Build.FINGERPRINT).toString();
        String envHost = new StringBuilder("## HOST : ").append(Build.HOST).toString();
        String envId = new StringBuilder("## ID : ").append(Build.ID).toString();
        String envManufacturer = new StringBuilder("## MANUFACTURER : ").append(Build.MANUFACTURER).toString();
        String envModel = new StringBuilder("## MODEL : ").append(Build.MODEL).toString();
        String envProduct = new StringBuilder("## PRODUCT : ").append(Build.PRODUCT).toString();
        String envTags = new StringBuilder("## TAGS : ").append(Build.TAGS).toString();
        String envTime = new StringBuilder("## TIME : ").append(Build.TIME).toString();
        String envType = new StringBuilder("## TYPE : ").append(Build.TYPE).toString();
        String envUser = new StringBuilder("## USER : ").append(Build.USER).toString();

        return new String[]{env, envSysMem, envMem, envMemClass, envRes, envDownloadFolder, envDeviceSdkVersion, envBoard, envBrand, envCpuAbi, envCpuAbi2, envDevice, envDisplay, envFingerPrint, envHost, envId, envManufacturer, envModel, envProduct, envTags, envTime, envType, envUser};
    }

    /**
     * Returns ANDROID_ID as read, which may be null or empty while the fallback flag is off; with
     * it on, the stored UUID keeps the result stable across calls and launches until the app's
     * data is cleared.
     */
    public static String getAndroidId(Context mc) {
        String clear_android_id = Settings.Secure.getString(mc.getContentResolver(), Settings.Secure.ANDROID_ID);
        String finalId = clear_android_id;
        if (TextUtils.isEmpty(finalId) && USE_UUID_FOR_EXTRA_ANDROID_ID_INFO) {
            // No android id: use a stored random UUID, creating and saving one on first use.
            SharedPreferences pref = mc.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, Context.MODE_PRIVATE);
            finalId = pref.getString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, null);
            if (TextUtils.isEmpty(finalId)) {
                finalId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, finalId);
                editor.commit();
            }
        }
        return finalId;
    }

    /**
     * A SecurityException leaves deviceId null and turns on USE_UUID_FOR_EXTRA_DEVICE_INFO, so
     * this and later calls with an empty id use the stored UUID; other exceptions propagate.
     */
    public static String getDeviceId(Context mc) {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) mc.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException ex) {
            USE_UUID_FOR_EXTRA_DEVICE_INFO = true;
        }

        if (TextUtils.isEmpty(deviceId) && USE_UUID_FOR_EXTRA_DEVICE_INFO) {
            // No device id: use a stored random UUID, creating and saving one on first use.
            SharedPreferences pref = mc.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO, Context.MODE_PRIVATE);
            deviceId = pref.getString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, deviceId);
                editor.commit();
            }
        }
        return deviceId;
    }

    public static BitmapDrawable bitmapDrawableFromAsset(Context mc, String assetName) {
        BitmapDrawable result = null;
        // try-with-resources closes the asset stream after decoding; an exception while opening or
        // decoding is logged and null is returned.
        try (InputStream is = mc.getAssets().open(assetName)) {
            result = bitmapDrawableFromStream(mc, is);
        } catch (Exception ex) {
            LogUtil.e(ex);
        }
        return result;
    }

    public static BitmapDrawable bitmapDrawableFromStream(Context mc, InputStream is) {
        // Decodes with the context's resources for density; the stream is not closed here, so the
        // caller owns it.
        return new BitmapDrawable(mc.getResources(), is);
    }

    @Deprecated
    public static void uiExecuteBackgroundWithProgressDialog(Context mc, String msg, final Runnable task, final Runnable afterTask) {
        // Must be called on the UI thread since it shows the dialog directly; the arguments make
        // it indeterminate and not cancelable.
        final ProgressDialog cProDialog = ProgressDialog.show(mc, null, msg, true, false);

        // task runs on a new thread; dismissal and afterTask, which may be null, are posted to the
        // dialog's decor view so they run on the UI thread after task returns.
        Thread t = new Thread() {
            public final void run() {
                task.run();
                Window progressDialogWindow = cProDialog.getWindow();
                progressDialogWindow.getDecorView().post(new Runnable() {
                    public final void run() {
                        cProDialog.dismiss();
                        if (afterTask != null)
                            afterTask.run();
                    }
                });
            }
        }; ;
        t.start();

    }

}
