/*
 * Full-screen speech screen that shows over the lock screen with the open book's cover, title
 * line, author line, current TTS text, a play/pause button and a ticking clock. It reads what to
 * show from ViewerBridge and registers itself as that bridge's SpeechModeListener, so the viewer
 * pushes text and play-state changes into it. Which setup runs depends on the simple class name of
 * the application's current activity. The clock handler re-posts itself every second from onResume
 * until onPause removes its message.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.speeechMode;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.service.AudioService;
import com.fenvovik.ebook.common.b2c.util.BlurTransformation;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpeechModeActivity extends Activity implements SpeechModeListener {

	private String logTag = "SpeechModeActivity";
	private ImageView lockScreenImageView;
	private ImageView logoImageView;


	/**
	 * Takes the local class name of EBookCaseApplication's current activity and keeps only the
	 * part after the last dot, e.g. "viewer.ViewerPdfMainActivity" gives "ViewerPdfMainActivity".
	 * A null activity, a name with no dot, or an exception all give "", which matches only the
	 * default branches of the callers' switches.
	 */
	private String getCallerActivityName(){
		String callerActivityName = "";
		Activity currentActivity = EBookCaseApplication.getInstance().getCurrentActivity(); 
		try {			
			if(currentActivity != null){
				String localClassName = currentActivity.getLocalClassName(); 
				int idx = localClassName.lastIndexOf(".");
				if( idx != -1 )
					callerActivityName =
					localClassName.substring(idx+1);
			}else{
				AppLog.debugIfEnabled(logTag, "getCallerActivityNameElse");
				callerActivityName = "";
			}
			
		} catch (Exception e) {
			AppLog.debugIfEnabled(logTag, "getCallerActivityNameException");			
			callerActivityName = "";
		} 
		return callerActivityName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug3("Speech onCreate");
		// Layout is chosen by orientation here and again in onConfigurationChanged; both layouts
		// must define every view id looked up below.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_speech_mode);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_speech_mode_landscape);
		}
		
		// Lets the activity appear above the keyguard, dismisses a non-secure keyguard and keeps
		// the screen on while it is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);		
		// Runs after setContentView because each step looks up views in the inflated layout.
		this.setupByCaller();
		this.setPlayButtonListener();
		this.setLockButtonListener();
		this.setupDefaults();
	}

	private void setupDefaults(){
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_speech_mode);
		    
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    setContentView(R.layout.activity_speech_mode_landscape);
		}
		// The layout was just re-inflated, so text, cover and button listeners must be bound again
		// on the new views.
		this.setupByCaller();
		this.setPlayButtonListener();
		this.setLockButtonListener();
	}
	@Override
	protected void onResume() {		
		AppLog.debug3("Speech onResume");
		// Posts message 0 at once; onPause removes message 0, which stops the one-second loop.
		this.startClock();
		// Paired with releaseDisplayLock in onPause, so the lock is held only while the activity
		// is resumed.
		ViewerBridge.getInstance().setDisplayLock(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppLog.debug3("Speech onPause");
		clockHandler.removeMessages(0);
		ViewerBridge.getInstance().releaseDisplayLock(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.debug3("Speech onDestroy");
		// Drops the blurred background drawable and clears the bridge's listener so the viewer
		// stops calling back into this finished activity.
		if (lockScreenImageView != null) lockScreenImageView.setImageDrawable(null);
		ViewerBridge.getInstance().setSpeechListener(null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap on release closes the screen, except that from the EPUB or PDF viewer it stays
		// open while viewer TTS is active; every touch event is consumed by returning true.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			switch (getCallerActivityName()) {
			case "ViewerEpubMainActivity":	
			case "ViewerPdfMainActivity":
				if( !ViewerBridge.getInstance().isViewerTtsActive() )
					finish();
				break;
				default:
					finish();
					break;
			}
					
		}
		return true;
	}
	private void startClock(){
		clockHandler.sendEmptyMessage(0);
	}
	
	/**
	 * The button acts only while viewer TTS is active; after toggling, it asks the bridge for the
	 * new state: playing gives 0 (pause icon), stopped gives 1 (play icon).
	 */
	private void setPlayButtonListener(){
		Button identify = (Button)findViewById(R.id.play_button);
		identify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( ViewerBridge.getInstance().isViewerTtsActive() ){	
					ViewerBridge.getInstance().togglePlayTts();
					updatePlayButton(ViewerBridge.getInstance().isPlayingTts() ? 0 : 1);
				}
			}
		});
	}

	private void setLockButtonListener(){
		
		Button identify = (Button)findViewById(R.id.lockButton);
		identify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the keyguard through AudioService before closing, so the device returns
				// to its lock screen.
				AudioService.getInstance().restoreKeyguard();
				finish();
			}
		});
	}
	
	
	/**
	 * Used when TTS is not active: hides the play button and the reading text view.
	 */
	private void setupReadingText(){
		//TTS Text가 아닌 경우..
		
		Button identify = (Button)findViewById(R.id.play_button);
		identify.setVisibility(View.INVISIBLE);			
		TextView textView = (TextView)findViewById(R.id.readingText_textView);
		textView.setVisibility(View.INVISIBLE);
		textView.setMovementMethod(new ScrollingMovementMethod());
		
	}

	/**
	 * The EPUB viewer goes to updateSpeechView, which passes true for start paging; the PDF viewer
	 * and the two listed screens go to updateSpeechViewAlt, which passes false. Every other name
	 * leaves the layout's defaults and does not register this activity as the bridge's listener.
	 */
	private void setupByCaller(){		
		switch (getCallerActivityName()) {
		case "ViewerEpubMainActivity":
			updateSpeechView();
			break;
		case "BookShelfOptionActivity":			
		case "SamsungHubActivity":
		case "ViewerPdfMainActivity":
			updateSpeechViewAlt();
			break;			
		case "BuyList":
		case "ViewerSettingActivity":
		case "FenvovikEbookHubActivity":
		case "BookShelf":
		case "EventPopup":
		case "WishList":
			// TTS Text가 아닌 경우..
			break;	
		
		default:
			break;
		}		
	}
	
	private void showReadingText(boolean isStartPaging){
		TextView textView = (TextView)findViewById(R.id.readingText_textView);		
		textView.setText(ViewerBridge.getInstance().getCurrentText());
		textView.setMovementMethod(new ScrollingMovementMethod());		
		// 상태 코드 9001~9003 이면 Pause버튼, 그 외에는 Play 버튼
		int state = 1;
		// Any status other than the three listed, including unknown ones, keeps state 1.
		switch (ViewerBridge.getInstance().getTtsHandlerStatus(isStartPaging)) {
				case 9001:
				case 9002:
				case 9003:
					state= 0;
					break;
				default:
					break;
		}		
		updatePlayButton(state);
	
	}
	
	/**
	 * The listener is registered before the state check, so callbacks arrive even when the viewer
	 * state is outside the listed cases and the views are not filled.
	 */
	private void updateSpeechView(){
		ViewerBridge.VIEWER viewer = ViewerBridge.getInstance().getViewerState();
		ViewerBridge.getInstance().setSpeechListener(this);
		switch (viewer) {
		case OPEN:
		case READY:
		case START:
		case CLOSE:
		case SYNC:
			this.setBookNameText();
			this.setCoverImage();
			this.setAuthorText();
			if( ViewerBridge.getInstance().isViewerTtsActive() ) {
				showReadingText(true);
			} else {
				setupReadingText();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Identical to updateSpeechView except that showReadingText receives false.
	 */
	private void updateSpeechViewAlt(){
		ViewerBridge.VIEWER viewer = ViewerBridge.getInstance().getViewerState();
		ViewerBridge.getInstance().setSpeechListener(this);
		switch (viewer) {
		case OPEN:
		case READY:
		case START:
		case CLOSE:
		case SYNC:
			this.setBookNameText();
			this.setCoverImage();
			this.setAuthorText();
			if( ViewerBridge.getInstance().isViewerTtsActive() ) {
				showReadingText(false);
			} else {
				setupReadingText();
			}
			break;
		default:
			break;
		}
	}
	
	private void setAuthorText(){
		BookInfo2 book = ViewerBridge.getInstance().getViewerInfo();
		TextView textView = (TextView)findViewById(R.id.authorName_textView);
		// Text is written only when the font name and toc path are non-null and non-empty; otherwise the
		// layout's text stays. Output is "X | Y", from the toc path and the font name.
		if (book != null && book.getFontName() != null && book.getTocPath() != null && !book.getTocPath().equals("") && !book.getFontName().equals("")) {
			textView.setText(String.format("%s | %s", book.getTocPath(), book.getFontName())); //author, publisher	
		}		
	}
	
	private void setBookNameText(){
		BookInfo2 book = ViewerBridge.getInstance().getViewerInfo();
		TextView textView = (TextView)findViewById(R.id.bookName_textView);
		// Any non-null category is written, including an empty one.
		if (book != null && book.getCategory() != null) {
		   textView.setText(book.getCategory());//subject category
		}	
	}
	
	/**
	 * Loads the same book URL twice: once fitted into the logo view, once blurred with radius 25
	 * into the lock-screen background. A null book info or any exception puts the no_img
	 * placeholder into the logo only and leaves the background unchanged.
	 */
	private void setCoverImage(){		
		BookInfo2 bookInfo = ViewerBridge.getInstance().getViewerInfo(); 		
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
			try {				
				if(bookInfo!=null) {
					RequestCreator request = Picasso.get().load(bookInfo.getBookUrl());					
					request.fit();
					request.into(logoImageView);	
					
					// 잠금 화면 배경에는 흐리게 처리한 표지를 넣는다.
					lockScreenImageView = (ImageView) findViewById(R.id.lock_screen_layout);
					RequestCreator setting = Picasso.get().load(bookInfo.getBookUrl());
					setting.transform(new BlurTransformation(this,25));
					setting.fit();
					setting.into(lockScreenImageView);
				} else {
					Picasso.get().load(R.drawable.no_img).into(logoImageView);				
					AppLog.debugIfEnabled(logTag, "setCoverImageInfoElse");
				}
			} catch (Exception e) {
				Picasso.get().load(R.drawable.no_img).into(logoImageView);
				AppLog.debugIfEnabled(logTag, "setCoverImageInfoException");
			}
	}
	/**
	 * 0 selects the pause background, 1 the play background; other values change nothing.
	 */
	private void updatePlayButton(int state){
		Button identify = (Button)findViewById(R.id.play_button);
		  switch (state) {
		  case 0: identify.setBackgroundResource(R.drawable.btn_lock_puase_selector);
		          break;
		  case 1: identify.setBackgroundResource(R.drawable.btn_lock_play_selector);   	                                     
		          break;
		  default: break;
		  }			
	}

	@Override
	public void onTextChanged(String text) {
		// This exact string is a signal from the viewer to close the screen instead of text to
		// display.
		if( text.equals("tts_stop_last_page")){
			SpeechModeActivity.this.finish();
			return;
		}
		TextView textView = (TextView)findViewById(R.id.readingText_textView);		
		textView.setText(text);
		textView.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public void onPlayStateChanged(boolean isOn) {
		// On이면 Pause버튼, Off 면 Play 버튼
		updatePlayButton(isOn ?0:1);
	}



	/**
	 * Start notifications are ignored; text arrives through onTextChanged.
	 */
	@Override
	public void onSpeechStart(String text) {
		
	}
	/**
	 * Created with the no-argument constructor during construction, so it runs on the looper of
	 * the thread that builds the activity. Each message rewrites the time as HH:mm and the date,
	 * then schedules the next tick; the catch formats are used only if building or applying the
	 * first formats throws.
	 */
	Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TextView tv_time = (TextView) findViewById(R.id.speech_time);
			TextView tv_date = (TextView) findViewById(R.id.speech_date);
		

			String dateText = null;
			String timeText = null;
			Date now = new Date();
			try {
				 SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy년 M월 d일",Locale.getDefault());
				 dateText = simpleDate.format(now);	
				 SimpleDateFormat simpleTime =  new SimpleDateFormat("HH:mm", Locale.getDefault());
				 timeText = simpleTime.format(now);
			} catch (Exception e) {
				SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy/mm/dd", Locale.getDefault());
				 dateText = simpleDate.format(now);
				 SimpleDateFormat simpleTime =  new SimpleDateFormat("HH:mm", Locale.getDefault());
				 timeText = simpleTime.format(now);
			}		
			
			tv_time.setText(timeText);
			tv_date.setText(dateText);
			
			// Re-posting message 0 keeps the clock running until onPause removes it.
			clockHandler.sendEmptyMessageDelayed(0, 1000);
		}

	};
}
