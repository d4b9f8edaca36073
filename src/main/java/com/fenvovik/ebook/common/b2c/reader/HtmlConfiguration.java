/*
 * Shows a reader popup with the book title, author, current chapter title and page position, and a
 * seek bar that spans both chapters and the current chapter's pages. onCreate reads all positions
 * from the launching intent, and onProgressChanged maps each seek position back to a chapter or
 * page label. Releasing the seek bar returns action type 101 with the selected progress, while the
 * bookmark button returns action type 100 with index 0; both reuse the launching intent as the
 * result. A screen-bright wake lock is replaced and acquired on resume, released on pause, and
 * held for five seconds on destroy. A static last orientation makes a popup recreated in a new
 * orientation close itself.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;

/**
 * 리더 뷰어 팝업 <br>
 */
@SuppressLint({ "InlinedApi", "UseSparseArrays" })
public class HtmlConfiguration extends Activity implements OnSeekBarChangeListener
{
	/**
	 **********************************************************************************************************************************************************************************************
	 **** Fields
	 **********************************************************************************************************************************************************************************************
	 */
	private static int mLastOrientation = -1;
	
	/** 책 제목 */
	private String mStr_BookTitle;
	
	/** 작가 명 */
	private String mStr_BookAuthor;
	
	/** 챕터 제목 */
	private String mStr_ChapterTitle;
	
	/** 챕터 제목 Array*/
	private String [] mStrArray_ChapterTitle = null;
	
	/** 총 챕터 수 (마지막 인덱스) */
	private int mInt_TotalChaptersCount = 0;
	
	/** 총 페이지 수 */
	private int mInt_TotalPagesCount = 0;
	
	/** 현재 보고 있는 페이지 인덱스 */
	private int mInt_NowPageIndex = 0;
	
	/** 현재 보고 있는 챕터 인덱스 */
	private int mInt_NowChapterIndex = 0;
	
	/** 북마크 버튼 */
	private ImageButton mButtonAddBookmark; 
	
	/** 탐색바 */
	private SeekBar mSeekBar;
	
	/** 책 제목 뷰 */
	private TextView mTextTitle;
	
	/** 작가 명 뷰 */
	private TextView mTextAuthor;
	
	/** 진행상태 뷰 */
	private TextView mTextProgress;
	
	/** 경우에 따라 빈공간을 표현하기위한 뷰 */
	private LinearLayout mEmptyLayout;
	
	/**
	 * 브라이트니스 타임아웃 (120초에서 시스템 화면꺼짐 시간을 뺀 값, 시스템 값이 더 크면 120초)
	 * 
	 * @return int
	 */
	private int getBrightnessTimeout() 
	{
		// Base timeout in milliseconds; the result is this minus the system screen-off timeout, or
		// this full value when the system timeout is larger. Example: a system timeout of 30000
		// gives 90000, and 300000 gives 120000.
		int BRIGHTNESS_TIMEOUT = 120000;
		ContentResolver cr = getContentResolver();
	    int system_timeout = 0;
	    int brightnessTimeout = 0;
	    
	    try 
	    {
	    	// If the setting is missing, the exception is logged and brightnessTimeout stays 0,
	    	// which is what gets returned.
	    	system_timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
            if (BRIGHTNESS_TIMEOUT >= system_timeout)
            {
                brightnessTimeout = BRIGHTNESS_TIMEOUT - system_timeout;
            } 
            else 
            {
                brightnessTimeout = BRIGHTNESS_TIMEOUT;
            }
	    } 
	    catch (SettingNotFoundException e) 
	    {	
	    	ReaderCommon.error("WebViewer.getSystemTimeout() " + e.getMessage());
	    }
	    return brightnessTimeout;
	}
    
    /** 파워 매니저 */
	protected PowerManager pm;
	
	/** 브라이트니스 컨트롤 */
	protected WakeLock wl;
	
	/**
	 * 디스플레이 컨트롤 초기화
	 */
	private void initDisplayLock()
	{
		// The lock is only created here, not acquired; onResume acquires it through
		// reSetDisplayLock.
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");         
	}
	
	/**
	 * 디스플레이 설정
	 */
	private void setDisplayLock()
	{
		ReaderCommon.debug("HtmlConfiguration.setDisplayLock()");
		if(wl != null)
		{
			// Reference counting is turned on before a timed acquire, so each acquire needs a
			// matching release unless counting is later switched off.
			wl.setReferenceCounted(true);
			wl.acquire(getBrightnessTimeout());
		}
	}
	
	/**
	 * 디스플레이 설정
	 */
	private void reSetDisplayLock()
	{
		ReaderCommon.debug("HtmlConfiguration.reSetDisplayLock()");
		if(wl != null)
		{
			// Turning reference counting off first lets this single release drop the lock however
			// many times it was acquired, before a new lock object replaces it.
			wl.setReferenceCounted(false);
			wl.release();
			pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");         
			wl.setReferenceCounted(true);
			// The new lock is held for the computed timeout, which is 0 when the system setting
			// could not be read.
			wl.acquire(getBrightnessTimeout());
		}
	}
	
	/**
	 * 디스플레이 설정
	 */
	private void reSetDisplayLockShort()
	{
		ReaderCommon.debug("HtmlConfiguration.reSetDisplayLock()");
		if(wl != null)
		{
			wl.setReferenceCounted(false);
			wl.release();
			pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");         
			wl.setReferenceCounted(true);
			// Same swap as reSetDisplayLock, but held for a fixed 5000 ms, so the screen stays
			// bright briefly after the popup is destroyed.
			wl.acquire(5000);
		}
	}
	
	/**
	 * 디스플레이 풀어주기
	 */
	private void setDisplayRelease()
	{
		ReaderCommon.debug("HtmlConfiguration.setDisplayRelease()");
		if(wl != null)
		{
			// Counting is switched off so one release fully drops the lock held since onResume.
			wl.setReferenceCounted(false);
			wl.release();
		}
	}
	
	/**
	 **********************************************************************************************************************************************************************************************
	 **** Life Cycle
	 **********************************************************************************************************************************************************************************************
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		initDisplayLock();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Forces the window out of full-screen mode, so the status bar stays visible over the
		// popup.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.reader_configuration);
		
		mEmptyLayout = (LinearLayout)findViewById(R.id.reader_empty_layout);
        // On SDK levels up to Honeycomb, the spacer layout is shown only for the two listed device
        // models and hidden for all others; on later SDK levels its visibility stays as the layout
        // file sets it.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
        {
        	if(EBookOsInfo.getDeviceModel().equals("SHW-M250K") || EBookOsInfo.getDeviceModel().equals("SHW-M180K"))
        	{
        		mEmptyLayout.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		mEmptyLayout.setVisibility(View.GONE);
        	}
        }
        
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// get intent data
		
        mStr_BookTitle = getIntent().getStringExtra("paramStr_titleBook");
        mStr_BookAuthor = getIntent().getStringExtra("paramStr_BookAuthor");
        mStr_ChapterTitle = getIntent().getStringExtra("paramStr_titleChapter");
        // Turns the chapter count into the last chapter index; 5 chapters give 4, and a missing
        // extra gives -1 - 1 = -2.
        mInt_TotalChaptersCount = getIntent().getIntExtra("paramInt_TotalChapterCount", -1) - 1;// index
        mInt_TotalPagesCount = getIntent().getIntExtra("paramInt_TotalPagesCount", -1);
        
        // Missing extras default to -1 here, and these values feed the seek bar range and the
        // chapter title lookup below.
        mInt_NowPageIndex = getIntent().getIntExtra("paramInt_NowPageIndex", -1);
        mInt_NowChapterIndex = getIntent().getIntExtra("paramInt_NowChapterIndex", -1);
        mStrArray_ChapterTitle = getIntent().getStringArrayExtra("paramStrArray_titleChapter");
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> mStr_ChapterTitle : "+mStr_ChapterTitle);
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> mInt_TotalChaptersCount : "+mInt_TotalChaptersCount);
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> mInt_TotalPagesCount : "+mInt_TotalPagesCount);
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> mInt_NowPageIndex : "+mInt_NowPageIndex);
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> mInt_NowChapterIndex : "+mInt_NowChapterIndex);
        // set seek bar
        mSeekBar = (SeekBar) findViewById(R.id.reader_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The maximum is the last chapter index plus the page count. Example: 5 chapters (last
        // index 4) and 10 pages give a maximum of 14.
        mSeekBar.setMax(mInt_TotalChaptersCount + mInt_TotalPagesCount);
        // Progress is the chapter index plus the 1-based page. Example: chapter 2, page 3
        // gives progress 5, so positions 0 to chapter index stand for chapters up to the current
        // one, the current chapter's pages follow, and later chapters come after.
        mSeekBar.setProgress(mInt_NowChapterIndex + mInt_NowPageIndex);
        mSeekBar.setSecondaryProgress(mInt_NowChapterIndex + mInt_NowPageIndex);
        
        mTextTitle = (TextView) findViewById(R.id.reader_seekbar_title);
        mTextAuthor = (TextView) findViewById(R.id.reader_seekbar_author);
        mTextProgress = (TextView) findViewById(R.id.reader_seekbar_text);
        // The progress text is two thirds of the display width; a 720 px display gives 720 - 240 =
        // 480.
        mTextProgress.setWidth(display.getWidth() - display.getWidth()/3);

        // Null or empty title and author are replaced with fixed fallback text before display.
        if( mStr_BookTitle == null || mStr_BookTitle.equals("") )
        {
        	mStr_BookTitle = "No Title";
        }
        
        mTextTitle.setText(mStr_BookTitle);
        mTextTitle.setSingleLine(true);
		mTextTitle.setEllipsize(TruncateAt.END);
        
        if( mStr_BookAuthor == null || mStr_BookAuthor.equals("") )
        {
        	mStr_BookAuthor = "Unknown";
        }
        mTextAuthor.setText(mStr_BookAuthor);
        mTextAuthor.setSingleLine(true);
        mTextAuthor.setEllipsize(TruncateAt.END);
        // set button
        mButtonAddBookmark = (ImageButton) findViewById(R.id.reader_bookmarkBtn_add);
        mButtonAddBookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	ReaderCommon.effectVibrate();
            	Intent intent = getIntent();
            	// Action type 100 marks a bookmark request; the result goes back on the launching
            	// intent with its extras still in place.
            	intent.putExtra("paramInt_ActionType", 100);
            	intent.putExtra("paramInt_SelectedIndex", 0);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        
        // not to get focus
        mButtonAddBookmark.setFocusable(false);
        
        // Needs the chapter title array extra to be present and the current chapter index to be
        // inside it. Example output: the chapter title, then a new line, then "3 / 10".
        mTextProgress.setText( mStrArray_ChapterTitle[mInt_NowChapterIndex]+ "\n" + mInt_NowPageIndex + " / " + mInt_TotalPagesCount );
        ReaderCommon.debug("HtmlConfiguration >> onCreate >> Out");
        
        // The orientation is stored in the shared ReaderCommon field and is then compared against
        // the static last value below.
        ReaderCommon.READER_DISPLAY_ORIENTATION = display.getOrientation();
        
        // The orientation is kept in a static field across instances; if the popup is recreated in a
        // different orientation from the last one, the popup closes itself and records the new
        // orientation.
        if(mLastOrientation == -1 || icicle == null)
        {
        	// A null icicle means a fresh start rather than a recreation, so the current
        	// orientation becomes the baseline.
        	mLastOrientation = ReaderCommon.READER_DISPLAY_ORIENTATION;
        }
        else if(mLastOrientation != ReaderCommon.READER_DISPLAY_ORIENTATION)
        {
        	finish();
        	mLastOrientation = ReaderCommon.READER_DISPLAY_ORIENTATION;
        }
	}
	
	@Override
	protected void onDestroy() {
		// Leaves a short five-second bright-screen lock in place of the long one as the popup goes
		// away.
		reSetDisplayLockShort();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The lock is released whenever the popup leaves the foreground, and the spacer is hidden
		// until the next onCreate.
		setDisplayRelease();
		mEmptyLayout.setVisibility(View.GONE);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// A new lock is acquired each time the popup returns to the foreground, with the timeout
		// read again from the system setting.
		reSetDisplayLock();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/** Display re size */
	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		ReaderCommon.debug("HtmlConfiguration >> onWindowFocusChanged >> Call");
		ReaderCommon.debug("HtmlConfiguration >> onWindowFocusChanged >> mButtonAddBookmark.getWidth() : "+mButtonAddBookmark.getWidth());
		ReaderCommon.debug("HtmlConfiguration >> onWindowFocusChanged >> mButtonAddBookmark.getMeasuredWidth() : "+mButtonAddBookmark.getMeasuredWidth());

        // Widths are set here rather than in onCreate because the button's width is known only
        // after layout. Example: 720 - 100 - 10 = 610 px each for title and author.
        mTextTitle.setMaxWidth(display.getWidth() - mButtonAddBookmark.getWidth()-10);
        mTextAuthor.setMaxWidth(display.getWidth() - mButtonAddBookmark.getWidth()-10);
	}
	
	/**
	 **********************************************************************************************************************************************************************************************
	 **** Override method
	 **********************************************************************************************************************************************************************************************
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	   int keyAction = event.getAction();
	   int y = (int) event.getY();
	   		
	   // 탐색바 위쪽 영역을 터치하면 팝업을 닫는다
	   if (y < mSeekBar.getTop()-30) {
		   // Any touch more than 30 px above the seek bar's top closes the popup without setting a
		   // result.
		   ReaderCommon.effectVibrate();
		   finish();
	   };
	   
	   // The event is consumed in every case, whatever the action.
	   switch(keyAction){
	   	case MotionEvent.ACTION_UP:
	       return true;
	   }
	   return true;
	}
	
	/** 선택된 인덱스 */
	private int selectIndex = 0;
		
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{

		String seekbarText = "";
		
		// This is recorded for every change, not only for user drags, so onStopTrackingTouch
		// always sends the latest progress.
		selectIndex = progress;
		
		if(fromUser)
		{
			// With chapter index 2 and 10 pages, progress 3 to 12 shows pages 1 to 10 of the
			// current chapter. Progress 0 to 2 shows that chapter index's title, and progress
			// above 12 shows the title at progress minus 10, so 13 maps to chapter 3.
			if(progress > mInt_NowChapterIndex && progress <= mInt_NowChapterIndex+mInt_TotalPagesCount )
			{
				seekbarText = mStrArray_ChapterTitle[mInt_NowChapterIndex]+ "\n" + (progress-mInt_NowChapterIndex) + "/" + mInt_TotalPagesCount;
				mTextProgress.setText(seekbarText);
			}
			else if( progress <= mInt_NowChapterIndex )
			{
				mTextProgress.setText("chapter index : "+progress);
				// This title immediately replaces the index text set on the line above, so only
				// the title is ever shown.
				mTextProgress.setText(mStrArray_ChapterTitle[progress]);
			}
			else if( progress > mInt_NowChapterIndex+mInt_TotalPagesCount )
			{
				mTextProgress.setText("chapter index : "+(progress-mInt_TotalPagesCount));
				// This title replaces the text set just before it, which was looked up after
				// subtracting the current chapter's page span.
				mTextProgress.setText(mStrArray_ChapterTitle[progress-mInt_TotalPagesCount]);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		ReaderCommon.debug("HtmlConfiguration >> onStartTrackingTouch >> In");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ReaderCommon.debug("HtmlConfiguration >> onStopTrackingTouch >> In");
        Intent intent = getIntent();
        // Action type 101 sends back the raw seek progress; the receiver must decode chapter
        // versus page with the same mapping that onProgressChanged uses.
        intent.putExtra("paramInt_ActionType", 101);
        intent.putExtra("paramInt_SelectedIndex", selectIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
	}
}
