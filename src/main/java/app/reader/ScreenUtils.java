/*
 * Static screen helpers: dp-to-pixel conversion, screen size with optional overrides stored in
 * BookHelper, and device model and OS release strings.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;

import com.norronex.epub.viewer.BookHelper;

public class ScreenUtils {
	
    public static int dpToPx(Context c, int dp) {
        float px = 0;

        try {
            // Casting to Activity means any other context lands in the catch, and 0 is returned.
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ((Activity) c).getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) px;
    }
    
    public static int getScreenHeight(Context context){
    	
    	// -1 in BookHelper means no override, so the default display's size is read; any other
    	// stored value is returned as it is.
    	if(BookHelper.screenHeight==-1){
	    	Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	        Point size = new Point();
	        display.getSize(size);
	        return size.y;
    	}else{
    		return BookHelper.screenHeight;
    	}
    }

    public static int getScreenWidth(Context context){
    	
    	if(BookHelper.screenWidth==-1){
	    	Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
	        Point size = new Point();
	        display.getSize(size);
	        return size.x;
    	}else{
    		return BookHelper.screenWidth;
    	}
    }
    
    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

}
