/*
 * Picks and shows the intro-screen image for an Activity, choosing by app package name,
 * Build.DEVICE, AppConfig.checkExternalStorage(), orientation and screen height. Most devices go
 * through loadSplashInto. It records a file name, device type and height type in static fields,
 * then shows an image read from INTRO_DIR or a bundled fallback. startIntroDownload later passes
 * those fields to IntroDownloadTask, so it only sends real values after applyIntroBackground has
 * taken that path. An OutOfMemoryError triggers one retry after System.gc().
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DisplayUtil2;
import com.fenvovik.ebook.common.b2c.util.FileUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;

public class IntroImages {

	public static final String INTRO_DIR = Environment
	        .getExternalStorageDirectory().getAbsolutePath()
	        + File.separator
	        + "Fenvovik"
	        + File.separator
	        + "Intro" + File.separator + "FenvovikEBookStore";

    /**
     * Filled only by loadSplashInto and read by startIntroDownload and
     * IntroDownloadHelper.downloadIntro. Before that branch runs, they stay null or 0.
     */
    static String introFileName;
    static int introHeightType;
    static int introDeviceType;

	/**
	 * Decodes the file that FileUtil.findFileContaining returns for key inside INTRO_DIR. If
	 * decoding yields null, a key containing "splash_01.png" gets R.drawable.splash_01 (both
	 * ternary arms give it). Any other key, such as "intro_land.png", gets R.drawable.intro_w_09.
	 */
	private static Drawable loadIntroDrawable(Context context, String key) {
		// This local shadows the static introFileName, so the lookup result never changes the
		// value startIntroDownload sends.
		String introFileName;

		introFileName = FileUtil.findFileContaining(INTRO_DIR, key);

		AppLog.debug("getIntroSdcard file name = " + introFileName);
		Bitmap bm = BitmapFactory.decodeFile(INTRO_DIR + File.separator
		        + introFileName);
		AppLog.debug("getIntroSdcard file = " + bm);
		if (bm == null)
			return key.contains("splash_01.png") ? 
					AppConfig.checkExternalStorage() ? context.getResources().getDrawable(R.drawable.splash_01) 
						: context.getResources().getDrawable(R.drawable.splash_01)
						: context.getResources().getDrawable(R.drawable.intro_w_09);
		else
			return new BitmapDrawable(context.getResources(), bm);

	}

	public static void applyIntroBackground(Activity act, final int isUpdated) {
		// Any value other than 4 returns at once and leaves the view unchanged.
		if (isUpdated != 4)
			return;

		FrameLayout intro_base = (FrameLayout) act.findViewById(R.id.intro_id);
        ImageView intro_image = (ImageView) intro_base.findViewById(R.id.intro_image_id);

		try {
			
			// This branch only sets bundled resources and never touches the static fields, so a
			// later startIntroDownload sends null and 0 unless loadSplashInto ran earlier.
			if (AppPreferences.getAppPackageName().equals("com.fenvovik.ebook.samsung")) {
				DisplayMetrics metrics = new DisplayMetrics();
		        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				if(AppConfig.checkExternalStorage()){
					if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				        intro_image.setBackgroundResource(R.drawable.intro_samsung_09_t);
				    } else {
				    	 intro_image.setBackgroundResource(R.drawable.intro_samsung_land_09);
				    }
				}else{
					// Example: heightPixels 2560 selects intro_samsung_qhd_09, while 1920 selects
					// intro_samsung_09.
					if(metrics.heightPixels>=2560)
						intro_image.setBackgroundResource(R.drawable.intro_samsung_qhd_09);
					else
						intro_image.setBackgroundResource(R.drawable.intro_samsung_09);
				}
			}else if (!Build.DEVICE.equals("SGP511") && !Build.DEVICE.equals("SGP512")) {
				loadSplashInto(act, intro_image);
			}else{
				if(AppConfig.checkExternalStorage()){
					if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				        intro_image.setBackgroundResource(R.drawable.intro_sony_port_09);
				    } else {
				    	 intro_image.setBackgroundResource(R.drawable.intro_sony_land_09);
				    }
				}else{
					intro_image.setBackgroundResource(R.drawable.intro_sony_phone_09);
				}
			}
		} catch (OutOfMemoryError e) {
			AppLog.exception("OutOfMemory", e);
			System.gc();
			try {
				
				if (AppPreferences.getAppPackageName().equals("com.fenvovik.ebook.samsung")) {
					DisplayMetrics metrics = new DisplayMetrics();
			        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
					if(metrics.heightPixels>=2560)
						intro_image.setBackgroundResource(R.drawable.intro_samsung_qhd_09);
					else
						intro_image.setBackgroundResource(R.drawable.intro_samsung_09);
				}else if (!Build.DEVICE.equals("SGP511") && !Build.DEVICE.equals("SGP512")) {
					loadSplashInto(act, intro_image);
				}else{
					if(AppConfig.checkExternalStorage()){
						if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					        intro_image.setBackgroundResource(R.drawable.intro_sony_port_09);
					    } else {
					    	 intro_image.setBackgroundResource(R.drawable.intro_sony_land_09);
					    }
					}else{
						intro_image.setBackgroundResource(R.drawable.intro_sony_phone_09);
					}
				}
			} catch (OutOfMemoryError e1) {
				AppLog.exception("OutOfMemory", e1);
			} catch (Exception e1) {
				AppLog.exception(null, e1);
			}

		} catch (Exception e) {
			AppLog.exception(null, e);
		}
	}
	
	public static void startIntroDownload(Context context) {
		boolean isOnline = NetworkUtils.isNetworkAvailable();

		// Both checks must pass; otherwise nothing is started and the fields stay unused.
		if (isOnline && NetworkUtils.isWifiAvailable()) {
			new IntroDownloadTask(context, introFileName, introDeviceType, introHeightType).execute();
		}
	}

    private static void loadSplashInto(Context context, ImageView splashImage) {

        // When true, portrait gives splash_01.png with device type 8. Landscape gives
        // intro_land.png and leaves introDeviceType at its previous value, or 0 if it was never
        // set. Both give height type 7.
        if(AppConfig.checkExternalStorage()) {
	        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
	        {
	        	introFileName = "splash_01.png";
	        	introDeviceType = 8;
	        	
	        } 
	        else 
	        {
	                introFileName = "intro_land.png";
	        }
	        introHeightType = 7;
        }else {

			int height = DisplayUtil2.getScreenHeight(context);

			// The thresholds are checked from highest down. Example: height 2000 gives 7, 1280
			// gives 6 and 1000 gives 5.
			if(height>=2460) {
				introDeviceType = 8;
			}else if(height>=1920) {
				introDeviceType = 7;
			}else if(height>=1280) {
				introDeviceType = 6;
			}else {
				introDeviceType = 5;
			}

			introFileName = "splash_01.png";
			introHeightType = 2;
		}

        // Passes the just-set static name as the search key, so the shown image and any later
        // download refer to the same file name.
        splashImage.setImageDrawable(loadIntroDrawable(context, introFileName));
        
	}
}
