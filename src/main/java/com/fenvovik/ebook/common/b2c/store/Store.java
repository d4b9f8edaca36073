/*
 * Sets up the store screen: on creation it inflates the store layout, publishes itself through the
 * static instance field and clears the bitmap cache held by BitmapManager.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fenvovik.ebook.common.b2c.R;

public class Store extends Activity{
	// 인스턴스
	public static Store instance = null;
	public static boolean mCallFromPartner = false;
	
	public static int loadCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		instance = this;
		BitmapManager.deleteCachedBitmap();
		WindowManager wm = getWindowManager();
        Display dp = wm.getDefaultDisplay();        
        DisplayMetrics metrics = new DisplayMetrics();
        dp.getMetrics(metrics);
		
	}
	
	public void updateMyLibraryAdapter(){
		
	}
}
