/*
 * Persists the e-book reader's settings and last-opened book in one private SharedPreferences file
 * named by PREF_NAME, and tests barcodes against a fixed, space-separated list. Each getter and
 * setter reopens that file through EBookCaseApplication.Instance() on every call. Nothing is
 * cached in this class, so the stored file is the one copy of state that all callers share.
 * Setters write with commit(), so a value is on disk before the setter returns and the next getter
 * sees it. Every getter falls back to a fixed default when its key has never been written.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

/**
 * Every member is static, so callers use the class name directly and no instance holds any state.
 */
public class ReaderPreference {
	/**
	 * Name of the SharedPreferences file opened by every method here; renaming it leaves earlier
	 * saved values behind, and each getter would then return its default.
	 */
	public static final String PREF_NAME = "com.feelingk.viewer";

	/**
	 * Key strings inside the PREF_NAME file; stored values are found only by these exact strings,
	 * so altering one makes values already saved under it unreachable.
	 */
	public static final String LAST_BOOK_BARCODE 			= "last_book";
	public static final String LAST_BOOK_TYPE 				= "last_book_type";
	public static final String CONTINUE_READ 				= "reader_iscontinue_read";
	public static final String SCROLL_EFFECT 				= "scroll_effect";
	public static final String VIBRATE_EFFECT 				= "vibrate_effect";
	public static final String SOUND_EFFECT 				= "sound_effect";
	public static final String BACKGROUND_COLOR 			= "background_color";
	public static final String FONTSIZE 					= "fontsize";
	public static final String IS_LANDSCAPE 				= "is_landscape";
	/**
	 * The spelling here and in READER_GUIDE_VISIBLE is the stored key itself; any change to a
	 * letter orphans rotation or guide values already on the device.
	 */
	public static final String READER_ROTATION_MODE 		= "raeder_retation_mode";
	public static final String READER_GUIDE_VISIBLE 		= "raeder_guide_visible";
	public static final String VIEWER_BRIGHT_LEVEL			= "viewer_bright_level";
	/**
	 * Defaults handed to the getters when a key is absent; the scroll, rotation and font defaults
	 * are plain ints whose meaning is given by the callers that read them.
	 */
	public static final boolean CONTINUE_READ_DEFAULT_VALUE 	    = true; 
	public static final int READER_SCROLL_EFFECT_DEFAULT_VALUE 	= 1; 
	public static final int ROTATION_DEFAULT_INDEX 				= 0;
	/**
	 * getFontSize returns this value of 2 until setFontSize has stored another one.
	 */
	public static final int FONTSIZE_DEFAULT_INDEX					= 2;				 
	
	/**
	 * Barcodes separated by single spaces, read only by existAdBook. Each concatenated chunk ends
	 * in a space so tokens from adjacent chunks stay apart, and the last token has no trailing
	 * space because existAdBook pads the list itself. A new barcode needs a single space between
	 * it and its neighbours.
	 */
	public static final String AD_BOOK_BARCODE_LIST = ""
			+"4809080005037 4809080005068 4809080005051 4809080005044 4809080005020 "
			+"4809080005075 4809080005327 4809080005310 4809080005303 4809080005297 "
			+"4809080005280 4809080005273 4809080005266 4809080005259 4809080005242 "
			+"4809080005235 4809080005228 4809080005211 4809080005204 4809080005198 "
			+"4809080005181 4809080005174 4809080005167 4809080005150 4809080005143 "
			+"4809080005136 4809080005129 4809080005112 4809080005105 4809080005099 "
			+"4809080005082 4809080005419 4809080005402 4809080005396 4809080005389 "
			+"4809080005372 4809080005365 4809080005358 4809080005341 4809080005334 "
			+"4809080005563 4809080005556 4809080005549 4809080005532 4809080005525 "
			+"4809080005518 4809080005501 4809080005495 4809080005488 4809080005471 "
			+"4809080005464 4809080005457 4809080005440 4809080005433 4809080005426 "
			+"4809080000612 4809080001701 4809080001725 4809080001770 4809080002005 "
			+"4809080001992 4809080001985 4809080001978 4809080001947 4809080001930 "
			+"4809080001909 4809080001862 4809080001817 4809080002654 4809080002333 "
			+"4809080002197 4809080002180 4809080002173 4809080002050 4809080002036 "
			+"4809080002029 4809080002012 4809080003491 4809080002906 4809080002760 "
			+"4809080002753 4809080002746 4809080002739 4809080002722 4809080002715 "
			+"4809080002708 4809080002692 4809080004917 4809080004900 4809080004894 "
			+"4809080004887 4809080004870 4809080004863 4809080004092 4809080001732 "
			+"4809080001718 4809080001695 4809080000582 4809080003507 4809080003514 "
			+"4809080003521 4809080003538 4809080003552 4809080003576 4809080003743 "
			+"4809080003736 4809080003729 4809080003712 4809080003705 4809080003699 "
			+"4809080003682 4809080003675 4809080003668 4809080003910 4809080003903 "
			+"4809080003897 4809080003880 4809080003873 4809080003866 4809080003859 "
			+"4809080003842 4809080003835 4809080005006 4809080004993 4809080004986 "
			+"4809080004979 4809080004962 4809080004955 4809080004948 4809080004931 "
			+"4809080004924 4809080004856 4809080004849 4809080004832 4809080004825 "
			+"4809080004818 4809080004801 4809080004795 4809080004788 4809080004771 "
			+"4809080004764 4809080004757 4809080004740 4809080004733 4809080004726 "
			+"4809080004719 4809080004702 4809080004696 4809080004689 4809080004672 "
			+"4809080004665 4809080004658 4809080004641 4809080004634 4809080004627 "
			+"4809080004610 4809080004603 4809080004597 4809080004580 4809080004573 "
			+"4809080004566 4809080004559 4809080004542 4809080004535 4809080004528 "
			+"4809080004511 4809080004504 4809080004498 4809080004481 4809080004474 "
			+"4809080004467 4809080004450 4809080004443 4809080004436 4809080004429 "
			+"4809080004412 4809080004405 4809080004399 4809080004382 4809080004375 "
			+"4809080004368 4809080004351 4809080004344 4809080004337 4809080004320 "
			+"4809080004313 4809080004306 4809080004290 4809080004283 4809080004276 "
			+"4809080004269 4809080004252 4809080004245 4809080004238 4809080004221 "
			+"4809080004214 4809080004207 4809080004191 4809080004184 4809080004177 "
			+"4809080004160 4809080004153 4809080004146 4809080004139 4809080004122 "
			+"4809080004115 4809080004108 4809080004085 4809080004078 4809080004061 "
			+"4809080004054 4809080004047 4809080004030 4809080004023 4809080004016 "
			+"4809080004009 4809080003996 4809080003989 4809080003972 4809080003965 "
			+"4809080003958 4809080003941 4809080003934 4809080003927 4809080003828 "
			+"4809080003811 4809080003804 4809080003798 4809080003781 4809080003774 "
			+"4809080003767 4809080003750 4809080003651 4809080003644 4809080003637 "
			+"4809080003620 4809080003613 4809080003606 4809080003590 4809080003583 "
			+"4809080003569 4809080003545 4809080001688 4809080001763 4809080001794 "
			+"4809080001824 4809080001954 4809080001923 4809080001916 4809080001893 "
			+"4809080001886 4809080001879 4809080001855 4809080001848 4809080001831 "
			+"4809080002135 4809080002128 4809080002111 4809080002104 4809080002098 "
			+"4809080002081 4809080002074 4809080002067 4809080002043 4809080002258 "
			+"4809080002241 4809080002234 4809080002227 4809080002210 4809080002203 "
			+"4809080002166 4809080002159 4809080002142 4809080002456 4809080002449 "
			+"4809080002432 4809080002425 4809080002418 4809080002401 4809080002395 "
			+"4809080002388 4809080002371 4809080003378 4809080003361 4809080003354 "
			+"4809080003347 4809080003330 4809080003323 4809080003316 4809080003309 "
			+"4809080003293 4809080003286 4809080003279 4809080003262 4809080003255 "
			+"4809080003248 4809080003231 4809080003224 4809080003217 4809080003200 "
			+"4809080003194 4809080003187 4809080003170 4809080003156 4809080003149 "
			+"4809080003132 4809080003125 4809080003118 4809080003101 4809080003095 "
			+"4809080003088 4809080003071 4809080003064 4809080003057 4809080003040 "
			+"4809080003033 4809080003026 4809080003019 4809080003002 4809080002999 "
			+"4809080002982 4809080002975 4809080002968 4809080002951 4809080002944 "
			+"4809080002937 4809080002920 4809080002913 4809080002890 4809080002883 "
			+"4809080002876 4809080002869 4809080002852 4809080002845 4809080002838 "
			+"4809080002821 4809080002814 4809080002807 4809080002791 4809080002784 "
			+"4809080002777 4809080002685 4809080002678 4809080002661 4809080002647 "
			+"4809080002630 4809080002623 4809080002616 4809080002609 4809080002593 "
			+"4809080002586 4809080002579 4809080002562 4809080002555 4809080002548 "
			+"4809080003484 4809080003477 4809080003460 4809080003453 4809080003446 "
			+"4809080003439 4809080003422 4809080003415 4809080003408 4809080003392 "
			+"4809080003385 4809080002531 4809080002524 4809080002517 4809080002500 "
			+"4809080002494 4809080002487 4809080002470 4809080002463 4809080002364 "
			+"4809080002357 4809080002340 4809080002319 4809080002296 4809080002289 "
			+"4809080002272 4809080002265 4809080001800 4809080001787 4809080001756 "
			+"4809080001749 4809080000513 4809080000544 4809080000568 4809080000599 "
			+"4809080000698 4809080000681 4809080000674 4809080000667 4809080000650 "
			+"4809080000643 4809080000636 4809080000629 4809080000605 4809080000780 "
			+"4809080000773 4809080000766 4809080000759 4809080000742 4809080000735 "
			+"4809080000728 4809080000711 4809080000704 4809080001114 4809080001107 "
			+"4809080001091 4809080001084 4809080001077 4809080001060 4809080001053 "
			+"4809080001046 4809080001039 4809080001282 4809080001275 4809080001268 "
			+"4809080001251 4809080001244 4809080001237 4809080001220 4809080001213 "
			+"4809080001206 4809080001459 4809080001442 4809080001435 4809080001428 "
			+"4809080001411 4809080001404 4809080001398 4809080001381 4809080001374 "
			+"4809080001626 4809080001619 4809080001602 4809080001596 4809080001589 "
			+"4809080001572 4809080001565 4809080001558 4809080001541 4809080001671 "
			+"4809080001664 4809080001657 4809080001640 4809080001633 4809080001534 "
			+"4809080001527 4809080001510 4809080001503 4809080001497 4809080001480 "
			+"4809080001473 4809080001466 4809080001367 4809080001350 4809080001343 "
			+"4809080001336 4809080001329 4809080001312 4809080001305 4809080001299 "
			+"4809080001190 4809080001183 4809080001176 4809080001169 4809080001152 "
			+"4809080001145 4809080001138 4809080001121 4809080001022 4809080001015 "
			+"4809080001008 4809080000995 4809080000988 4809080000971 4809080000964 "
			+"4809080000957 4809080000940 4809080000933 4809080000926 4809080000919 "
			+"4809080000902 4809080000896 4809080000889 4809080000872 4809080000865 "
			+"4809080000858 4809080000841 4809080000834 4809080000827 4809080000810 "
			+"4809080000803 4809080000797 4809080000575 4809080000551 4809080000537 "
			+"4809080000520 4809080000018 4809080000056 4809080000070 4809080000094 "
			+"4809080000261 4809080000254 4809080000247 4809080000230 4809080000223 "
			+"4809080000216 4809080000209 4809080000193 4809080000186 4809080000179 "
			+"4809080000162 4809080000155 4809080000148 4809080000131 4809080000124 "
			+"4809080000117 4809080000100 4809080000353 4809080000346 4809080000339 "
			+"4809080000322 4809080000315 4809080000308 4809080000292 4809080000285 "
			+"4809080000278 4809080000506 4809080000490 4809080000483 4809080000476 "
			+"4809080000469 4809080000452 4809080000445 4809080000438 4809080000421 "
			+"4809080000414 4809080000407 4809080000391 4809080000384 4809080000377 "
			+"4809080000360 4809080000087 4809080000063 4809080000049 4809080000025 "
			+"4809080000032 "
			+"4809050133326"
			;
	
	
	
	//최근 접속에 보던 책
	public static String getLastBookBarcode(){
		// The file is looked up on each call, so EBookCaseApplication.Instance() must already
		// return a usable Context whenever any method in this class runs.
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// An unset barcode comes back as an empty string rather than null.
		return settings.getString(LAST_BOOK_BARCODE, "");

	}
	/**
	 * Barcode and book type live under separate keys and are written by separate commits, so
	 * nothing here ties a saved type to a saved barcode.
	 */
	public static void setLastBookBarcode(String barcode){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(LAST_BOOK_BARCODE, barcode);
		// commit() writes synchronously before returning; its boolean success result is not
		// checked here or in any other setter.
		editor.commit();
	}
	
	/**
	 * Same empty-string fallback as getLastBookBarcode; the stored type is whatever string
	 * setLastBookType last received.
	 */
	public static String getLastBookType(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getString(LAST_BOOK_TYPE, "");
	}
	public static void setLastBookType(String bookType){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(LAST_BOOK_TYPE, bookType);
		editor.commit();
	}
	
	// 마지막 읽은 쪽은 반드시 가져오기!
	public static boolean isContinueRead(){
		// Reports true, from CONTINUE_READ_DEFAULT_VALUE, until setContinueRead has stored a
		// value.
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(CONTINUE_READ, CONTINUE_READ_DEFAULT_VALUE);
	}
	public static void setContinueRead(boolean isContinueRead){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(CONTINUE_READ, isContinueRead);
		editor.commit();
	}
	
	//scroll effect
	public static int getScrollEffect(){
		// Reads an int; if SCROLL_EFFECT ever held another type, SharedPreferences throws
		// ClassCastException instead of returning the default, so every writer of a key must use
		// the matching put method. The same holds for each typed getter here.
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt(SCROLL_EFFECT, READER_SCROLL_EFFECT_DEFAULT_VALUE);
	}
	/**
	 * Any int is stored as given; no range check limits the effect number.
	 */
	public static void setScrollEffect(int scrollEffect){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(SCROLL_EFFECT, scrollEffect);
		editor.commit();
	}
	
	
	//진동
	public static boolean getVibrateEffect(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Vibration and sound both default to off, unlike continue-read and the guide, which
		// default to on.
		return settings.getBoolean(VIBRATE_EFFECT, false);
	}
	public static void setVibrateEffect(boolean isOn){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(VIBRATE_EFFECT, isOn);
		editor.commit();
	}
	
	//음량
	public static boolean getSoundEffect(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SOUND_EFFECT, false);
	}
	/**
	 * Writes the same SOUND_EFFECT key that getSoundEffect reads.
	 */
	public static void setsoundEffect(boolean isOn){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(SOUND_EFFECT, isOn);
		editor.commit();
	}
	 
	//배경 
	public static void setBackgroundColor(int color){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(BACKGROUND_COLOR, color);
		editor.commit();
	}
	public static int getBackgroundColor(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The default is the literal 1 rather than a named constant like the other defaults, so
		// callers comparing against it must match this literal.
		return settings.getInt(BACKGROUND_COLOR, 1);
	}
	//폰트
	public static void setFontSize(int fontsize){
		
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(FONTSIZE, fontsize);
		editor.commit();
	}
	public static int getFontSize(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// setFontSize stores any int without a range check, so a caller using the result as an
		// index must bound it itself.
		return settings.getInt(FONTSIZE, FONTSIZE_DEFAULT_INDEX);
	}
	/**
	 * Held under IS_LANDSCAPE, a boolean stored apart from READER_ROTATION_MODE; nothing here
	 * keeps the two consistent.
	 */
	public static boolean getIsLandscape(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_LANDSCAPE, false);
	}
	public static void setIsLandscape(boolean isLandscape){
		
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_LANDSCAPE, isLandscape);
		editor.commit();
	}
	//viewer guide
	public static boolean isGuideVisible(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so the guide counts as visible until setGuideVisible(false) has been
		// committed.
		return settings.getBoolean(READER_GUIDE_VISIBLE, true);
	}
	public static void setGuideVisible(boolean isVisible){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(READER_GUIDE_VISIBLE, isVisible);
		editor.commit();
	}
	//viewer rotation mode
	public static int getRotationMode(){
		// Returns ROTATION_DEFAULT_INDEX, 0, until setRotationMode stores another index; stored
		// indices are not validated.
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt(READER_ROTATION_MODE, ROTATION_DEFAULT_INDEX);
	}
	
	public static void setRotationMode(int index){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(READER_ROTATION_MODE, index);
		editor.commit();
	}
	
	/**
	 * return true if the barcode occurs in the ad book list
	 */
	public static boolean existAdBook(String barcode){
		// Padding both the list and the barcode with spaces makes the test match only whole
		// tokens. For example, "4809080005037" becomes " 4809080005037 ", which is found at the
		// start of the padded list, so the result is true. The 12-digit prefix "480908000503"
		// becomes " 480908000503 " and is not found, because the next list character after it is
		// 7, not a space. A null barcode is concatenated as "null" and returns false rather than
		// throwing. A value containing one space can span two adjacent tokens and still match.
		return (" " + AD_BOOK_BARCODE_LIST + " ").indexOf(" " + barcode + " ")!=-1;
	}
	
	public static int getViewerBrightLevel(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns 255 when no level has been saved; setViewerBrightLevel stores any int without
		// clamping, so a reader of this value must bound it itself.
		return settings.getInt(VIEWER_BRIGHT_LEVEL, 255);
	}
	public static void setViewerBrightLevel(int level){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(VIEWER_BRIGHT_LEVEL, level);
		editor.commit();
	}
	
	

}
