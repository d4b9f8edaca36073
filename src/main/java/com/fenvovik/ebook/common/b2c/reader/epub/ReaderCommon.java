/*
 * Gathers reader-wide constants and static helpers: popup and action codes, vibration and sound
 * passthroughs to EffectUtil, string-array lookups from the application's resources, number
 * formatting and rounding, and an in-place string sort. Every resource lookup goes through
 * EBookCaseApplication.Instance() and needs it to be available.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.reader.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ReaderCommon{
	
	/**
	 * This is not final, so it is a mutable global shared by every caller.
	 */
	public static int READER_DISPLAY_ORIENTATION						= 0;	// screen orientation정보
	public static final int POPUP_ACTION_PDFREADER_TEST					= 0;
	public static final int POPUP_ACTION_PDFREADER_SEARCH				= 10;	// Search Action
	public static final int POPUP_ACTION_PDFREADER_SETTING				= 20;	// Setting Action
	public static final int POPUP_ACTION_PDFREADER_OUTLINE				= 30;	// Outline Action
	public static final int POPUP_ACTION_PDFREADER_ANNOTATION			= 40;	// Annotation Action
	public static final int POPUP_ACTION_PDFREADER_BOOKINFO				= 50;	// View Book Info
	
	public static final int POPUP_ACTION_REASON_TYPE_SEARCH_PAGE		= 101;
	public static final int POPUP_ACTION_REASON_TYPE_OUTLINE_PAGE		= 301;
	public static final int POPUP_ACTION_REASON_TYPE_ANNOTATION_PAGE	= 401;
	public static final int READER_ACTION_START_TYPE_CONFIGURATION 	= 1;
	public static final int READER_ACTION_END_VIEWER 					= 2;
	
	public static final int GALLERY_THUMBNAIL_LOADLIMIT					= 7;
	public static final int READER_BOOKMARK_POPUP_ACTION_MODE_LIST				= 0;
	public static final int READER_BOOKMARK_POPUP_ACTION_MODE_EDIT				= 1;
	
	public static final int ID_PROGRESS_BAR = 9;
	
	private static final long VIBRATE_DURATION = 200L; // vibrate.. miliseconds
	private static EffectUtil effectUtil = null;
	
	/**
	 * Passes the 200 ms default to the overload below.
	 */
	public static void effectVibrate(){
	    effectVibrate( ReaderCommon.VIBRATE_DURATION );
	}
	
	/**
	 * EffectUtil.vibrate() is called without arguments, so the duration passed in does not reach
	 * it.
	 */
	public static void effectVibrate( long duration ){
		EffectUtil.vibrate();
	}
	
	public static void effectSound(){
	    EffectUtil.playSound();
	}

	/**
	 * Returned as this same array by getBackgroungColorBtnIdArr, so any change a caller makes is
	 * seen by every other caller.
	 */
	private static int[] mBackgroundColorBtnId = { 
		R.id.btn_setup_set_color01,		R.id.btn_setup_set_color02,
		R.id.btn_setup_set_color03,		R.id.btn_setup_set_color04,
		R.id.btn_setup_set_color05,		R.id.btn_setup_set_color06,
		R.id.btn_setup_set_color07,		R.id.btn_setup_set_color08 };
	
	/**
	 * The pattern gives at most two fraction digits without trailing zeros and does not cap the
	 * integer digits: 3.14159 becomes "3.14", 2.5 becomes "2.5" and 1234.5 becomes "1234.5".
	 * DecimalFormat rounds HALF_EVEN and uses the default locale's decimal separator.
	 */
	public static String getStringFromDouble(double _value){
		String _tempDoublePattern = "###.##";
		
		DecimalFormat dformat = new DecimalFormat(_tempDoublePattern);
		
		return dformat.format(_value);
	}
	
	public static String[] getReaderBackgroundColorValue(){
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_background_color_value);
	}
	
	public static String[] getReaderBackgroundColorName(){
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_background_color_name);
	}
	
	public static String[] getReaderFontSizeArrayReal(){
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_value_real);
	}
	
	/**
	 * Any device state other than phone, including an unset one, falls back to the tablet sizes.
	 */
	public static String[] getReaderFontSizeArray(){
		
		if( StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE ){
			return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_tablet_value);
		}
		else if( StateManager.mCurrentDevice == StateManager.DeviceState.PHONE_DEVICE ){
			return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_phone_value);
		}
		
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_tablet_value);
	}
	
	/**
	 * _index must lie within the device's font-size array, or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	public static String getReaderFontSize(int _index){
		
		return getReaderFontSizeArray()[_index];
	}
	
	public static String[] getReaderScrollTypeArray(){
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_scrolltype_value);
	}
	
	/**
	 * Reads reader_scrolltype_value2, a different array from getReaderScrollTypeArray, and loads
	 * the whole array on each call.
	 */
	public static String getReaderScrollTypeValue(int _index){
		return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_scrolltype_value2)[_index];
	}
	
	/**
	 * Non-null strings compare lexicographically by UTF-16 code units, and any pair that contains
	 * a null compares as equal.
	 */
	static Comparator<String> comparator = new Comparator<String>() {
        public int compare(String object1, String object2) {
            return ((object1 != null && object2 != null) ? object1.compareTo(object2) : 0);
        }
    };
	
	    /**
	     * Sorts the caller's list in place and returns that same list, so an unmodifiable list
	     * throws UnsupportedOperationException.
	     */
	    public static List<String> sortFileList(final List<String> curFilelist) {
	        Collections.sort(curFilelist, comparator);
	
	        return curFilelist;
	}
	    
	public static double getDoubleValue(double _value){
		// Rounds to seven decimals by formatting and parsing; formatted with a decimal point
		// whatever the default locale, as parseDouble reads it.
		String _string = String.format(Locale.US, "%.7f", _value);
		
		// For example, 0.123456789 formats as "0.1234568" and parses back to 0.1234568. NaN and
		// infinities format as "NaN" and "Infinity", which parseDouble accepts.
		return Double.parseDouble(_string);
	}
	
	public static int[] getBackgroungColorBtnIdArr(){
		return mBackgroundColorBtnId;
	}
	
	private String[] _tempFontSize = null;
	private String[] _colorList = null;
	private String[] _colorListString = null;

	public static int tempCount = 0;
}
