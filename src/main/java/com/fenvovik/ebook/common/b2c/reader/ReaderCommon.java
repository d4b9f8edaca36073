/*
 * Holds shared reader constants (menu ids, touch result codes, activity start and result codes,
 * bookmark popup modes) and static helpers that other reader classes call without creating an
 * instance. The resource helpers read string arrays from the application resources through
 * EBookCaseApplication.Instance() on every call, so the application object must exist first and
 * nothing is cached between calls. The number helpers round doubles, either as display text or as
 * stored percentages. sortFileList orders file names in place, and debug and error both write to
 * the log under one tag.
 */
package com.fenvovik.ebook.common.b2c.reader;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class ReaderCommon
{
    /**
     * Public, static and mutable, so any reader screen can read or change it; it starts at 0.
     */
    public static int READER_DISPLAY_ORIENTATION = 0;
	public static final int ID_CONFIG = 0x3;
	public static final int ID_BOOK_INDEX = 0x1;
	public static final int ID_BOOK_MARK = 0x2;
	public final static int ID_HOME = 0x4;
	public static final int ID_PROGRESS_BAR = 0x9;

	public final static int READER_TOUCH_ACTION_TYPE_LEFT = 1; /** 리턴 값 정의 : 왼쪽 터치 */
	public final static int READER_TOUCH_ACTION_TYPE_CENTER = 2; /** 리턴 값 정의 : 가운데 터치 */
	public final static int READER_TOUCH_ACTION_TYPE_RIGHT = 3; /** 리턴 값 정의 : 오른쪽 터치 */
	public final static int READER_TOUCH_ACTION_TYPE_FAST_BOOKMARK = 4; /** 리턴 값 정의 : 빠른 책갈피 슬라이드 중 */


	public final static int READER_ACTION_START_TYPE_CONFIGURATION = 1;
	public final static int READER_ACTION_START_TYPE_BOOKMARK = 2;
	public final static int READER_ACTION_START_TYPE_PREFERENCE = 3;

	public final static int READER_ACTION_RESULT_TYPE_TOBOOKMARK = 100;
	public final static int READER_ACTION_RESULT_TYPE_MOVECHAPTER = 101;
	public final static int READER_BOOKMARK_POPUP_ACTION_MODE_LIST = 0x00;
	public final static int READER_BOOKMARK_POPUP_ACTION_MODE_EDIT = 0x01;


    /** 진동 시간 */
    private static final long VIBRATE_DURATION = 200;
    private static EffectUtil effectUtil = null;

    private String[] _tempFontSize = null;
    private String[] _colorList = null;
    private String[] _colorListString = null;


    public static void effectVibrate()
    {
        effectVibrate(VIBRATE_DURATION);
    }

    /**
     * Haptic Feedback 설정 - 진동
     */
    public static void effectVibrate(long ms)
    {
        EffectUtil.vibrate();
    }

    /**
     * 버튼 Sound 설정
     */
    public static void effectSound()
    {
        EffectUtil.playSound();
    }

    public static String getStringFromDouble(double _value)
    {
        // Allows up to two fraction digits, drops trailing zeros and adds no grouping, so 3.14159
        // gives "3.14" and 2.50 gives "2.5"; the decimal separator follows the device's default
        // locale.
        String _tempDoublePattern = "###.##";
        DecimalFormat dformat = new DecimalFormat(_tempDoublePattern);

        return dformat.format(_value);
    }

    public static String[] getReaderBackgroundColorValue()
    {
        return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_background_color_value);
    }

    public static String[] getReaderBackgroundColorName()
    {
        return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_background_color_name);
    }

    /**
     * 폰트 사이즈 배열
     * @return
     */
    public static String[] getReaderFontSizeArrayReal()
    {
        return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_value_real);
    }

    /**
     * 폰트 사이즈 배열
     * @return
     */
    public static String[] getReaderFontSizeArray()
    {
        return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_value);
    }


    /**
     * 인덱스별 폰트 사이즈
     * @param _index
     * @return
     */
    public static String getReaderFontSize(int _index)
    {
        // The array is loaded again from resources on each call; an index outside its range throws
        // ArrayIndexOutOfBoundsException, so keep indexes within the length of
        // getReaderFontSizeArray().
        String[] _tempArray = EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_fontsize_value);
        return _tempArray[_index];
    }

    public static String[] getReaderScrollTypeArray()
    {
        return EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_scrolltype_value);
    }

    public static String getReaderScrollTypeValue(int _index)
    {
        // Same lookup as getReaderFontSize, so an out-of-range index throws here as well.
        String[] _tempArray = EBookCaseApplication.Instance().getResources().getStringArray(R.array.reader_scrolltype_value);
        return _tempArray[_index];
    }

    public static List<String> sortFileList(List<String> _list)
    {
        // Sorts the given list in place and returns that same object, so the caller's list is
        // reordered too.
        Collections.sort(_list, comparator);
        return _list;
    }

    static Comparator<String> comparator = new Comparator<String>()
    {

        @Override
        public int compare(String o1, String o2)
        {
            // Two non-null names use String's lexicographic order, so "ch10" sorts before "ch2";
            // any pair that includes a null counts as equal.
            if(o1!=null && o2!=null)
            {
                return o1.compareTo(o2);
            }
            else
            {
                return 0;
            }
        }
    };

    public static double getDoubleValue(double _value)
    {
        double _temp = _value;
        try
        {
            // Rounds to seven decimals by formatting and then parsing the text back, e.g. 1.0/3
            // becomes 0.3333333; Locale.US keeps '.' as the separator, so parseDouble can read the
            // text whatever the device locale is.
            _temp = Double.parseDouble(String.format(Locale.US, "%.7f", _value));
        }
        catch (Exception e)
        {
            error("ReaderCommon.getDoubleValue() " + e.toString());
        }
        return _temp;
    }

    public static int tempCount = 0;

	public static final void debug(final String _s)
	{
        DebugSet.Debug("KYB_EB_READER", _s);
	}

	/**
	 * Uses the same DebugSet.Debug call and tag as debug, so error messages can only be told apart
	 * by their text.
	 */
	public static final void error(final String _s)
	{
        DebugSet.Debug("KYB_EB_READER", _s + "");
	}
}
