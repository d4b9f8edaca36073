/*
 * Gathers several device checks behind one listener: root detection by running su or finding known
 * files, a scan of running services whose package names contain given words, CaptureObserver
 * instances on a fixed set of picture folders, and USB charging state taken from battery
 * broadcasts. setListener also installs the listener statically in CaptureObserver, so one
 * listener receives capture, deletion and USB events. registerReceiver and unregisterReceiver must
 * be called in pairs on the same context, and the observers are built lazily on the first
 * startObserveCaptureFiles call.
 */
package com.dalrinex.m.capture;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SecureCapture {

 public interface SecureCaptureListener {
     public void onCaptureEvent();
     public void onUSBConnection();
     public void onCaptureFileDeleted(String path);
 }

 /**
  * Concatenating with an empty string turns the storage directory File into its path string.
  */
 private final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";
 private final String ROOTING_PATH_1 = "/system/bin/su";
 private final String ROOTING_PATH_2 = "/system/xbin/su";
 private final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
 private final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

 private String[] RootFilesPath = {
   ROOTING_PATH_1,
   ROOTING_PATH_2,
   ROOTING_PATH_3,
   ROOTING_PATH_4,
 };

 private String[] captureAppList = {"capture", "shot"};
 private String[] captureFolderList = {
   ROOT_PATH + "/Pictures/Screenshots/",
   ROOT_PATH + "/CapturedImages/",
   ROOT_PATH + "/ScreenCapture/",
   ROOT_PATH + "/Pictures/",
   ROOT_PATH + "/QuickMemo/",
   ROOT_PATH + "/dcim/",
 };

 private SecureCaptureListener mListener;

 private Context mContext;
 ArrayList<CaptureObserver> fileObserverList;

 String captureAppString;
 private boolean isUSBConnection = false;
 private boolean mIsDelete;

 
 public SecureCapture(Context context) {
     mContext = context;
     mIsDelete = true;
   }
 
 public SecureCapture(Context context, boolean is_delete) {
     mContext = context;
     mIsDelete = is_delete;
   }

 //check Root

 private static boolean checkRootingFiles(File... files) {
     // Returns true at the first non-null entry that exists; an empty array gives false.
     boolean result = false;

     for (File file : files) {
         if (file != null && file.exists()) {
             result = true;
             break;
         }
     }
     return result;
 }

 /**
  * Builds one File per path, in the same order, without checking whether it exists.
  */
 private static File[] createFiles(String[] path_strings) {
     File[] files = new File[path_strings.length];

     for (int i=0; i<path_strings.length; i++) {
         files[i] = new File(path_strings[i]);
     }

     return files;
 }
 
 public static boolean isRunningCaptureApp() {
     return true;
   }
 
 public String getMaliciousAppList() {
     return captureAppString;
   }

 public boolean isDelete() {
     return mIsDelete;
   }


 /**
  * Starting an su process is taken as proof of root without waiting for its result, and the
  * process is destroyed at once. Only when exec throws IOException are the known su and superuser
  * paths checked.
  */
 public boolean isRootedPhone() {
     boolean result = false;

     try {
         Process process = Runtime.getRuntime().exec("su");
         result = true;
         process.destroy();
     } catch (IOException e) {
     }

     if (result != true) {
         result = checkRootingFiles(createFiles(RootFilesPath));
     }
     return result;		
 }

 public boolean isUSBConnected() {
     return isUSBConnection;
 }

 /**
  * Needs fileObserverList to exist, which startObserveCaptureFiles ensures; the observer added
  * here is not started.
  */
 public void registerObserveCaptureFile(String path) {
     CaptureObserver fo = new CaptureObserver(path, FileObserver.CLOSE_WRITE, mIsDelete);
     fileObserverList.add(fo);
 }

 /**
  * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the current charging
  * state straight away.
  */
 public void registerReceiver() {
     IntentFilter ifilter = new IntentFilter();
     ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
     mContext.registerReceiver(mBatteryReceiver, ifilter);
 }

 /**
  * Scans at most 300 running services and matches each package name against every word. A name
  * containing both words, such as "a.capture.shot", is appended twice.
  */
 public boolean searchMaliciousApp() {
     ActivityManager am;
     String packageName;
     boolean result = false;

     captureAppString = "";

     am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
     List<ActivityManager.RunningServiceInfo> rsiList = am.getRunningServices(300);

     for (int i=0; i<rsiList.size(); i++) {
         ActivityManager.RunningServiceInfo rsi = rsiList.get(i);

         for (int j=0; j<captureAppList.length; j++) {
             if (rsi.service.getPackageName().contains(captureAppList[j])) {
                 packageName = rsi.service.getPackageName();
                 captureAppString += packageName + ", ";
                 result = true;
             }
         }
     }

     if (captureAppString.equalsIgnoreCase("") == false) {
         // Drops the trailing separator, so "a.capture, b.shot, " becomes "a.capture, b.shot".
         captureAppString = captureAppString.substring(0, captureAppString.length()-2);
     }		
     return result;
 }

 public void setListener(SecureCaptureListener l) {
     mListener = l;
     // The static copy in CaptureObserver reaches every observer, including those already created.
     CaptureObserver.setListener(mListener);
 }

 /**
  * The folder list is scanned only once, on the first call; a folder created later is never
  * watched. Later calls restart the same observers.
  */
 public void startObserveCaptureFiles() {
     if (fileObserverList == null) {
         fileObserverList = new ArrayList<CaptureObserver>();

         for (String folder : captureFolderList) {
             File file = new File(folder);
             if (file.exists() && file.isDirectory()) {
                 registerObserveCaptureFile(folder);
             }
         }
     }

     if (fileObserverList.isEmpty()) return;

     for (CaptureObserver fo : fileObserverList) {
         fo.startWatching();
     }
 }

 /**
  * The list is kept, so a later start reuses these observers.
  */
 public void stopObserveCaptureFiles() {
     if (fileObserverList != null && fileObserverList.isEmpty() == false) {
         for (CaptureObserver fo : fileObserverList) {
             fo.stopWatching();
         }
     }
 }

 public void unregisterReceiver() {
     mContext.unregisterReceiver(mBatteryReceiver);
 }

 BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
     @Override
         public void onReceive(Context context, Intent intent) {
             if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                 onBatteryChanged(intent);
             }
         }

     // A plugged value of 0 means battery power. The flag is reset on every broadcast so that
     // unplugging clears it, and the listener hears every USB broadcast, not just changes.
     public void onBatteryChanged(Intent intent) {
         int plugged = intent.getIntExtra("plugged", 0);
         isUSBConnection = false;

         if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
             // AC charger: not a USB connection
         } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
             isUSBConnection = true;
             if (mListener != null) {
                 mListener.onUSBConnection();
             }
         }
     }
 };


}
