/*
 * Shows a reader-settings screen where the user changes background color, font size, page-turn
 * effect, continue-reading, vibration, sound and push options. onCreate reads the saved values
 * from HandlePreference into static index fields, builds one-row list views for each option, and
 * loads a local HTML preview into a WebView. Tapping the color, font or page-turn row opens an
 * AlertDialog list whose own adapter holds a pending choice; OK passes that choice to an update
 * method, which saves it and redraws the summary row, and for color and font also restyles the
 * preview through JavaScript. Checkbox rows write their flag straight to HandlePreference, and
 * toggling push also sends a register or delete request through EbookHttpRequest. When started
 * with fromActionFlag "WEBVIEWER", the activity holds a bright-screen wake lock: it is released in
 * onPause, re-acquired in onResume and replaced by a 5-second lock in onDestroy.
 */
package com.fenvovik.ebook.common.b2c.reader;

import static com.fenvovik.ebook.common.b2c.reader.ReaderCommon.debug;
import static com.fenvovik.ebook.common.b2c.reader.ReaderCommon.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;

import java.util.ArrayList;

/**
 * The static fields (summary adapters, current indexes, preview WebView) belong to the class
 * rather than an instance, so every onCreate overwrites them; the popups, update methods and
 * onPageFinished read them back.
 */
public class ReaderPreference extends Activity{

	/** View 형태 **/
	private ListView listViewColorList			=	null;
	private ListView listViewFontSizeList 		=	null;
	private ListView listViewSetScrollType	    =	null;
	private ListView listViewBookOption 		=	null;
	private ListView listViewSoundOption 		=	null;
	private ListView listViewVibrateOption      =   null;
	private ListView listViewPushOption         = null;
	
	private Context context = null;
	
	/**
	 * Font size labels from ReaderCommon, indexed by the font size index; popupFontSize makes one
	 * row per entry, and the summary row shows the entry at the current index.
	 */
	private String[] _tempFontSize = null;
	// Custom ListView Adapter
	private static ColorListAdapter adapterColorList 	= 	null;
	private static FontSizeAdapter adapterFontSize		=	null;
	private static ScrollTypeAdapter adapterScrollType	=	null;
	
	// Color Info
	private String[] _colorListName = null;
	/**
	 * Color strings for Color.parseColor, parallel to _colorListName: entry i here is the color
	 * for name i, and popupBackgroundColor reads both arrays at the same i for every name.
	 */
	private String[] _colorListValue = null;
	/**
	 * Index into both color arrays; loaded in onCreate, changed by updateBackgroundColor and
	 * reapplied to the preview when the page finishes loading.
	 */
	private static int mInt_NowColorIndex = 0;
	
	/**
	 * Index into both _tempFontSize (labels) and ReaderCommon.getReaderFontSizeArrayReal (CSS
	 * values), so it must be valid in both arrays.
	 */
	private static int mInt_NowFontSizeIndex = 0;
	
	/**
	 * Index into _scrollTypeArray; loaded from HandlePreference.getScrollEffect and changed only
	 * through updateScrollType.
	 */
	private static int mInt_NowScrollTypeIndex = 0;
	
	private String[] _scrollTypeArray = null;
	
	/**
	 * Each popup field holds its dialog while it is on screen; the item, OK and Cancel handlers
	 * act only when the field is non-null and showing, and OK and Cancel set it back to null after
	 * dismissing.
	 */
	private AlertDialog dlgPopScrollTypeWindow = null;
	private AlertDialog dlgPopBackgroundColorWindow = null;
	/* WebView(Html)로 설정 값을 보여주는 뷰 */
	private static WebView webView = null;
	private AlertDialog dlgPopFontSizeWindow = null;

	/**
	 * The wake lock methods below act only when this equals "WEBVIEWER"; any other value leaves
	 * the screen timeout untouched for the whole life of the activity.
	 */
	private String fromActionFlag = "";
	
	/**
	 * The PowerManager and WakeLock are created in initDisplayLock and replaced by new instances
	 * each time reSetDisplayLock or reSetDisplayLockShort runs.
	 */
	protected PowerManager  pm;
	protected PowerManager.WakeLock wl;
	
	/**
	 * 설정시간(120초)에서 시스템 화면 꺼짐 시간을 뺀 값을 돌려준다.
	 * 시스템 화면 꺼짐 시간이 더 길면 설정시간을, 설정을 읽지 못하면 0을 돌려준다.
	 */
	private int getBrightnessTimeout() {
		// Worked values: a 30000 ms system timeout gives 120000 - 30000 = 90000 ms; a 600000 ms
		// system timeout is longer than 120000, so 120000 is returned unchanged.
		int nResultTime = 120 * 1000;
		ContentResolver cr = getContentResolver();
		int brightnessTimeout = 0;
	
		try {
			int system_timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT);
			// The comparison is >=, so a system timeout of exactly 120000 ms gives 0.
			if (nResultTime >= system_timeout) {
				brightnessTimeout = nResultTime - system_timeout;
			} else {
				brightnessTimeout = nResultTime;
			}
		} catch (Settings.SettingNotFoundException e) {
			// When SCREEN_OFF_TIMEOUT cannot be read, the error is only logged and
			// brightnessTimeout keeps its starting value of 0.
			error("WebViewer.getSystemTimeout() " + e.getMessage());
		}
	
		return brightnessTimeout;
	}
	
	/**
	 * 스크린 점멸 방지 설정 (설정된 도중에는 계속 점멸하지 않는다.)
	 */
	private void initDisplayLock() {
		// The lock is only created here, not acquired; onResume, which runs after onCreate, is
		// what first takes it. SCREEN_BRIGHT_WAKE_LOCK keeps the screen at full brightness, and
		// ON_AFTER_RELEASE resets the user-activity timer when the lock is released.
		pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE,
				"My Tag");
	}
	
	/**
	 * 스크린 점멸 방지 설정 시작 (설정된 도중에는 계속 점멸하지 않는다.)
	 */
	private void setDisplayLock() {
		// With reference counting on, every acquire needs a matching release; the timed acquire
		// also lets the lock go by itself after getBrightnessTimeout() milliseconds.
		debug("WebViewer.setDisplayLock()");
		if(fromActionFlag.equals("WEBVIEWER")){
			if (wl != null) {
				wl.setReferenceCounted(true);
				wl.acquire(getBrightnessTimeout());
			}
		}
	}
	
	/**
	 * 스크린 점멸 방지 설정 재시작 (해제 후 다시 적용)
	 */
	private void reSetDisplayLock() {
		debug("WebViewer.reSetDisplayLock()");
		if(fromActionFlag.equals("WEBVIEWER")){
			if (wl != null) {
				// Reference counting is switched off before release so that one release() drops
				// the lock however many times it was acquired. A new lock is then built and
				// acquired with the computed timeout.
				wl.setReferenceCounted(false);
				wl.release();
	
				pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE,
						"My Tag");
				wl.setReferenceCounted(true);
				wl.acquire(getBrightnessTimeout());
			}
		}
	}
	
	/**
	 * Works like reSetDisplayLock, but the new lock has no ON_AFTER_RELEASE flag and a fixed 5 *
	 * 1000 = 5000 ms timeout; onDestroy uses it so the screen stays bright for a short while after
	 * this screen closes.
	 */
	private void reSetDisplayLockShort() {
		debug("WebViewer.reSetDisplayLock()");
		if(fromActionFlag.equals("WEBVIEWER")){
			if (wl != null) {
				wl.setReferenceCounted(false);
				wl.release();
	
				pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"My Tag");
				wl.setReferenceCounted(true);
				wl.acquire(5 * 1000);
			}
		}
	}
	
	/**
	 * 스크린 점멸 방지 설정 중지
	 */
	private void setDisplayRelease() {
		debug("WebViewer.setDisplayRelease()");
		if(fromActionFlag.equals("WEBVIEWER")){
			if (wl != null) {
				// With reference counting off, this single release() drops the lock whatever the
				// acquire count is.
				wl.setReferenceCounted(false);
				wl.release();
			}
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	context = this;
        super.onCreate(savedInstanceState);
        Bundle rcvBundle = getIntent().getExtras();
        // The flag read here decides, for the rest of the activity's life, whether the wake lock
        // methods do anything.
        this.fromActionFlag = rcvBundle.getString("fromActionFlag");
        
        /*
         * 화면 고정 설정
         */
    	initDisplayLock();
        
        // The layout must be set before the findViewById calls below; before it, they return null.
        setContentView(R.layout.reader_preference);
  
        // 현재 설정 값 얻기
        mInt_NowColorIndex = HandlePreference.getBackgroundColor();
        // The saved indexes are read before any adapter is built, because each adapter constructor
        // keeps its own copy of the index it is given.
        mInt_NowFontSizeIndex = HandlePreference.getReaderFontSize();
        mInt_NowScrollTypeIndex = HandlePreference.getScrollEffect();
        
        // Font Size Info
        _tempFontSize = ReaderCommon.getReaderFontSizeArray();
        
       	// Color Info
        _colorListName = ReaderCommon.getReaderBackgroundColorName();
        _colorListValue = ReaderCommon.getReaderBackgroundColorValue();
        
        // Scroll Type Info
        _scrollTypeArray = ReaderCommon.getReaderScrollTypeArray();
        
        // 기기의 스크린 사이즈 얻기
        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams webViewLayout = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT
		);
        webViewLayout.gravity = Gravity.CENTER;
        // The preview height is a quarter of the display height, for example 800 px gives 200 px;
        // the width wraps its content and the preview is centered.
        webViewLayout.height = defaultDisplay.getHeight() / 4;
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        /* WebView에 설정 값을 UI형태로 표현해주는 미리보기 페이지를 로딩 */
        webView = (WebView)findViewById(R.id.reader_Preference_webview);
        webView.setLayoutParams(webViewLayout);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script can reach MyJavaScriptObject under the name JSObject, for example to log
        // through htmlDebug.
        webView.addJavascriptInterface(new MyJavaScriptObject(), "JSObject");
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
        
		// MyWebViewClient reapplies the current color and font when the preview page finishes
		// loading; JavaScript sent before that would reach the previous document.
		webView.setWebViewClient(new MyWebViewClient());
		
		// 클릭을 방지하도록 한다.
		webView.setClickable(false);
		
		// Picture Zoom disable
        webView.getSettings().setSupportZoom(false);
        
		webView.loadUrl("file:///android_asset/temp/feelingk_preferences_preview.html");
		debug("text Size : " + webView.getSettings().getTextSize());
		
		// The native background is set right away so the preview area has the saved color before
		// the HTML page loads.
		webView.setBackgroundColor(Color.parseColor(_colorListValue[mInt_NowColorIndex]));
		
        /*		
		 * 사용자 환경설정 - Background Color
		 */
        listViewColorList = (ListView)findViewById(R.id.reader_Preference_setColor);
        ArrayList<ColorListItem> _itemColor = new ArrayList<ColorListItem>();
		// A single summary row; in mode 0 the color adapter draws the title, the description, and
		// a swatch from _colorListValue at the current index.
		ColorListItem colorItem = new ColorListItem(0,
												 "배경색",
												 "배경색을 변경할 수 있습니다.",
												 mInt_NowColorIndex,
												 0);
		_itemColor.add(colorItem);
		adapterColorList = new ColorListAdapter(this, R.layout.reader_preference_color_item, _itemColor, mInt_NowColorIndex, 0);
        listViewColorList.setAdapter(adapterColorList);
        
        
        /*		
		 * 사용자 환경설정 - Font Size
		 */
        listViewFontSizeList = (ListView)findViewById(R.id.reader_Preference_setFontSize);
        ArrayList<FontSizeItem> FontSizeList = new ArrayList<FontSizeItem>();
        FontSizeItem _itemFont = new FontSizeItem(0,
				                                 "폰트 크기",
				                                 "폰트크기를 변경할 수 있습니다.",
				                                 mInt_NowFontSizeIndex);
        FontSizeList.add(_itemFont);
        // subValue 0 selects the summary layout and makes the value text show the _tempFontSize
        // label for the current index.
        adapterFontSize = new FontSizeAdapter(this, R.layout.reader_preference_font_item, FontSizeList, mInt_NowFontSizeIndex, 0);
        listViewFontSizeList.setAdapter(adapterFontSize);
        
        
        /*		
		 * 사용자 환경설정 - Scroll Type
		 */
        listViewSetScrollType = (ListView)findViewById(R.id.reader_Preference_setScrollType);
        ArrayList<ScrollTypeItem> ScrollTypeList = new ArrayList<ScrollTypeItem>();
        
		ScrollTypeItem _itemScrollType = new ScrollTypeItem(0,
		                                                    "책넘김 효과",
		                                                    "책넘김 효과를 변경할 수 있습니다.",
		                                                    mInt_NowFontSizeIndex);
		ScrollTypeList.add(_itemScrollType);
		
		// subValue 1 is below 10, so the summary layout is used; the value text shows
		// _scrollTypeArray at the adapter's index, which starts at mInt_NowScrollTypeIndex.
		adapterScrollType = new ScrollTypeAdapter(this, R.layout.reader_preference_scroll_type_item, ScrollTypeList, mInt_NowScrollTypeIndex, 1);
		
		listViewSetScrollType.setAdapter(adapterScrollType);
		
		
		/*		
		 * 사용자 환경설정 - 이어서 읽기
		 */
        listViewBookOption = (ListView)findViewById(R.id.reader_Preference_bookOption);
        ArrayList<String> _itemOption = new ArrayList<String>();
        _itemOption.add("이어서 읽기 설정");
        ArrayAdapter<String> adapterOption = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _itemOption);
        
        listViewBookOption.setAdapter(adapterOption);
        listViewBookOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Continue-reading is stored as an int, 1 for on and 0 for off; any non-zero stored value
        // shows the row checked.
        listViewBookOption.setItemChecked(0, HandlePreference.getReaderIsContinueRead() != 0);
        
        // In CHOICE_MODE_MULTIPLE a one-row list toggles its check on each tap before this
        // listener runs, so isItemChecked(0) already gives the new state to save.
        listViewBookOption.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ReaderCommon.effectVibrate();
				if(listViewBookOption.isItemChecked(0)){
					HandlePreference.setReaderIsContinueRead(1);
				}else{
					HandlePreference.setReaderIsContinueRead(0);
				}
			}
		});
        
		
		/*
		 * 사용자 환경설정 - 진동 설정
		 */
		listViewVibrateOption = (ListView) findViewById(R.id.reader_Preference_VibrateOption);
		ArrayList<String> _vibrateOption = new ArrayList<String>();
	    _vibrateOption.add("진동 On/Off 설정");
	    ArrayAdapter<String> vibrateOption = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _vibrateOption);
	    listViewVibrateOption.setAdapter(vibrateOption);
	    listViewVibrateOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    listViewVibrateOption.setItemChecked(0, HandlePreference.getVibrateEffect());
	    listViewVibrateOption.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ReaderCommon.effectVibrate();
				if(listViewVibrateOption.isItemChecked(0)){
					HandlePreference.setVibrateEffect(true);
					// Besides saving the preference, the static EffectUtil flag is updated so code
					// that reads it sees the change without reading preferences again.
					EffectUtil.isVibrateEffect = true;
				}else{
					HandlePreference.setVibrateEffect(false);
					EffectUtil.isVibrateEffect = false;
				}
			}
		});
		
		
		/*
		 * 사용자 환경설정 - 소리 설정
		 */
	    listViewSoundOption = (ListView) findViewById(R.id.reader_Preference_SoundOption);
	    ArrayList<String> _soundOption = new ArrayList<String>();
	    _soundOption.add("소리 On/Off 설정");
	    ArrayAdapter<String> soundOption = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _soundOption);
	    listViewSoundOption.setAdapter(soundOption);
	    listViewSoundOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    listViewSoundOption.setItemChecked(0, HandlePreference.getSoundEffect());
	    listViewSoundOption.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ReaderCommon.effectVibrate();
				if(listViewSoundOption.isItemChecked(0)){
					HandlePreference.setsoundEffect(true);
					EffectUtil.isSoundEffect = true;
				}else{
					HandlePreference.setsoundEffect(false);
					EffectUtil.isSoundEffect = false;
				}
			}
		});
		
		
		// ListView Interface Event Connection
		listViewColorList.setOnItemClickListener(listenerListColor);
		listViewFontSizeList.setOnItemClickListener(listenerListFont);
		listViewSetScrollType.setOnItemClickListener(listenerListScroll);

        /*		
		 * 사용자 환경설정 - 푸시 설정
		 */
	    listViewPushOption = (ListView) findViewById(R.id.push_Preference_pushOption);
	    ArrayList<String> _pushOption = new ArrayList<String>();
	    _pushOption.add("푸시 On/Off 설정");
	    ArrayAdapter<String> pushOption = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, _pushOption);
	    listViewPushOption.setAdapter(pushOption);
	    listViewPushOption.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    listViewPushOption.setItemChecked(0, HandlePreference.getPushOption());

	    // Checking push registers this device with the server; unchecking sends a delete request.
	    // The preference is saved first in both cases.
	    listViewPushOption.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				ReaderCommon.effectVibrate();
				if(listViewPushOption.isItemChecked(0)){
					HandlePreference.setPushOption(true);
					
					// decryptID starts empty, so if Crypto.decrypt throws, the push registration
					// below goes out with an empty user id.
					String decryptID = "";
					try {
						decryptID = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", HandlePreference.getLoginID());
					}catch(Exception ex){
						DebugSet.Error("KYB_EB", "Store setOnClickListener Exception " + ex.getMessage());
					}
					// The login id is sent only for auto-login users; for example, auto-login on
					// and a decrypted "abc" sends "abc", while auto-login off sends "" whatever
					// the stored id is.
					if(HandlePreference.getAutoLogin()){
						if(decryptID.equals("")){
							setPushUserData("");
						}else{
							setPushUserData(decryptID);
						}
						
					}else{
						setPushUserData("");
					}					
				}else{
					HandlePreference.setPushOption(false);
					// The delete request is built from the stored registration ID through
					// setPushDelUserInfoUrl and sent with requestHttpDocument.
					EbookHttpRequest httpRequest = new EbookHttpRequest();
					httpRequest.setPushDelUserInfoUrl(37, HandlePreference.getRegistrationID(), "2");
					httpRequest.requestHttpDocument();
				}
			}
		});
    }
    
    /**
     * Each of these lists holds one row, so only position 0 exists; that row gives a vibration and
     * opens its popup.
     */
    AdapterView.OnItemClickListener listenerListScroll = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			debug("listViewColorList >> setOnItemClickListener >> arg2 : " + position);
			if(position == 0){
				ReaderCommon.effectVibrate();
				popupScrollType(position);
			}
		}
    };
    
    AdapterView.OnItemClickListener listenerListColor = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			debug("listViewColorList >> setOnItemClickListener >> arg2 : " + position);
			if(position == 0){
				ReaderCommon.effectVibrate();
				popupBackgroundColor(position);
			}
		}
    };
    
    AdapterView.OnItemClickListener listenerListFont = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			debug("listViewColorList >> setOnItemClickListener >> arg2 : " + position);
			if(position == 0){
				ReaderCommon.effectVibrate();
				popupFontSize(position);
			}
		}
    };
    
    
    /**
     *	Popup Scroll Type Window
     *  책넘김 효과를 선택한다. 
     */
    private void popupScrollType(int _value){
    	// One item is made per _scrollTypeArray entry, with item number i equal to its list
    	// position, so getView can compare getItemNum with the adapter's index to place the check
    	// mark.
    	debug("popupScrollType >> _value : " + _value);
    	// Scroll Type List Array 에 객체를 Create 한다.
    	ArrayList<ScrollTypeItem> _itemPopScrollType = new ArrayList<ScrollTypeItem>();
	    for(int i = 0 ; i < _scrollTypeArray.length ; i++){
			ScrollTypeItem scrollItem = new ScrollTypeItem(i, _scrollTypeArray[i], "", 0);
			_itemPopScrollType.add(scrollItem);
	    }
	    
	    // Set 된 객체의 Adapter 설정
	    final ScrollTypeAdapter scrollAdapter = new ScrollTypeAdapter(this, R.layout.reader_preference_pop_scroll_type_item, _itemPopScrollType, mInt_NowScrollTypeIndex, 11);
    
	    // AlertDialog Create
	    AlertDialog.Builder SetScrollTypeBuilder = new AlertDialog.Builder(this);
	    SetScrollTypeBuilder.setTitle("책넘김 효과 설정");
	    SetScrollTypeBuilder.setCancelable(true);
	    
	    //  ListView Create
	    LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popScrollTypeListView = factory.inflate(
				R.layout.reader_preference_common_list, (ViewGroup) findViewById(R.layout.reader_preference));
	    // The dialog's list is found by android.R.id.list inside the inflated common list layout.
	    ListView popScrollTypeList = (ListView) popScrollTypeListView.findViewById(android.R.id.list);
	    
	    // Set custom listView to RM dialog
	    SetScrollTypeBuilder.setView(popScrollTypeListView);
	    popScrollTypeList.setCacheColorHint(Color.WHITE);
	    popScrollTypeList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// An item tap only moves the pending check to the tapped row and redraws it;
				// nothing is saved here.
				if( (dlgPopScrollTypeWindow!=null) && (dlgPopScrollTypeWindow.isShowing()) ){
					ReaderCommon.effectVibrate();
					scrollAdapter.setScrollTypeValue(arg2);
					scrollAdapter.notifyDataSetChanged();
				}
			}
		});
    	
		// Notify - OK Btn. EventListener
	    SetScrollTypeBuilder.setPositiveButton(R.string.alert_txt_ok,
		    new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int whichButton){
		    		// OK commits the adapter's pending index through updateScrollType, then
		    		// dismisses the dialog and clears the field so the next tap builds a new
		    		// dialog.
		    		if((dlgPopScrollTypeWindow!=null) && (dlgPopScrollTypeWindow.isShowing())){
		    			ReaderCommon.effectVibrate();
		    			
		    			// ScrollType에서 선택된 값을 얻는다.
		    			updateScrollType(scrollAdapter.getScrollTypeValue());
		    			dlgPopScrollTypeWindow.dismiss();
		    			dlgPopScrollTypeWindow = null;
		    		}
		    	}
	    	}
	    );
	    
	  	// Notify - Cancel Btn. EventListener
	    SetScrollTypeBuilder.setNegativeButton(R.string.alert_txt_cancle,
		    new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			// Cancel dismisses the dialog without reading the adapter, so the pending
	    			// choice is discarded and the saved value stays as it was.
	    			if( (dlgPopScrollTypeWindow!=null) && (dlgPopScrollTypeWindow.isShowing()) ){
	    				ReaderCommon.effectVibrate();
	    				dlgPopScrollTypeWindow.dismiss();
	    				dlgPopScrollTypeWindow = null;
	    			}
	    		}
	    	}
	    );
	    
	    popScrollTypeList.setAdapter(scrollAdapter);
	    // show() both builds and displays the dialog; the field is set only afterwards, which is
	    // why the handlers check it for null.
	    dlgPopScrollTypeWindow = SetScrollTypeBuilder.show();
	    
	    {
	    	// 상태바 숨김처리.
	    	dlgPopScrollTypeWindow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
	    			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	    	// FLAG_FULLSCREEN hides the status bar while the dialog is up; this dialog also gets
	    	// FLAG_LAYOUT_IN_SCREEN.
	    	dlgPopScrollTypeWindow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
    }
    
    /**
     * Saves the index to HandlePreference, updates the static index, and redraws the summary row
     * so it shows the new label.
     */
    private void updateScrollType(int _index){
    	HandlePreference.setScrollEffect(_index);
    	mInt_NowScrollTypeIndex = _index;
    	adapterScrollType.setScrollTypeValue(_index);
    	adapterScrollType.notifyDataSetChanged();
    	
    	debug("updateScrollType >> _index : " + _index);
    }
    
    
    /**
     *	Popup Background Color Window
     */
    private void popupBackgroundColor(int _value){
    	// Each popup item takes the color name as its title and the color string as its
    	// description; in popup mode the adapter parses that description to paint the row's
    	// swatch.
    	debug("popupBackgroundColor >> _value : " + _value);
    	// Color List Array 에 객체를 Create 한다.
    	ArrayList<ColorListItem> _itemColor = new ArrayList<ColorListItem>();
	    for(int i = 0 ; i < _colorListName.length ; i++){
	       ColorListItem colorItem = new ColorListItem(i,
				                                     _colorListName[i],
				                                     _colorListValue[i],
				                                     mInt_NowColorIndex,
				                                     0);
	    	_itemColor.add(colorItem);
	    }
    
	    // Set 된 객체의 Adapter 설정
	    final ColorListAdapter m_adapter = new ColorListAdapter(this, R.layout.reader_preference_pop_color_item, _itemColor, mInt_NowColorIndex, 1);
	    
	    // AlertDialog Create
	    AlertDialog.Builder SetBackgroundBuilder = new AlertDialog.Builder(this);
	    SetBackgroundBuilder.setTitle("배경색 설정");
	    SetBackgroundBuilder.setCancelable(true);
	    //  ListView Create
	    LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popBackgroundColorListView = factory.inflate(
		        R.layout.reader_preference_common_list, (ViewGroup) findViewById(R.layout.reader_preference));
	    ListView popBackgroundList = (ListView) popBackgroundColorListView.findViewById(android.R.id.list);
	    
	    // Set custom listView to RM dialog
	    SetBackgroundBuilder.setView(popBackgroundColorListView);
	    popBackgroundList.setCacheColorHint(Color.WHITE);
	    popBackgroundList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// An item tap only moves the pending check; the color is applied only on OK.
				if( (dlgPopBackgroundColorWindow!=null) && (dlgPopBackgroundColorWindow.isShowing()) ){
					ReaderCommon.effectVibrate();
					m_adapter.setColorValue(arg2);
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	    
		// Notify - OK Btn. EventListener
	    SetBackgroundBuilder.setPositiveButton(R.string.alert_txt_ok,
		    new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int whichButton){
		    		// OK applies the pending color through updateBackgroundColor, then dismisses
		    		// the dialog and clears the field.
		    		if((dlgPopBackgroundColorWindow!=null) && (dlgPopBackgroundColorWindow.isShowing())){
		    			ReaderCommon.effectVibrate();
		    			
		    			// Color List에서 선택된 값을 얻는다.
		    			updateBackgroundColor(m_adapter.getColorValue());
		    			dlgPopBackgroundColorWindow.dismiss();
		    			dlgPopBackgroundColorWindow = null;
		    		}
		    	}
	    	}
	    );
	    
	  	// Notify - Cancel Btn. EventListener
	    SetBackgroundBuilder.setNegativeButton(R.string.alert_txt_cancle,
		    new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			if( (dlgPopBackgroundColorWindow!=null) && (dlgPopBackgroundColorWindow.isShowing()) ){
	    				ReaderCommon.effectVibrate();
	    				dlgPopBackgroundColorWindow.dismiss();
	    				dlgPopBackgroundColorWindow = null;
	    			}
	    		}
	    	}
	    );
	    
	    popBackgroundList.setAdapter(m_adapter);
	    // Show Dialog
	    if( (dlgPopBackgroundColorWindow == null) 
	    		|| (dlgPopBackgroundColorWindow.isShowing() != true)){
		    dlgPopBackgroundColorWindow = SetBackgroundBuilder.show();
		    
		    {
		    	// 상태바 숨김처리.
		    	dlgPopBackgroundColorWindow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }
	    }
    }
    
    /**
     * Example: index 2 saves 2, sets the page body background by JavaScript to _colorListValue[2],
     * sets the WebView's own background to the parsed color, and redraws the summary swatch. Both
     * are set so the page and the area around it match.
     */
    private void updateBackgroundColor(int _index){
    	debug("updateBackgroundColor >> _index : " + _index);
    	mInt_NowColorIndex = _index;
    	// Color Setting 값 저장
    	HandlePreference.setBackgroundColor(_index);
    	
    	// The color string is placed inside a single-quoted JavaScript literal, so it must not
    	// contain a quote.
    	webView.loadUrl("javascript:document.body.style.backgroundColor = '" + _colorListValue[_index] + "';");
		webView.setBackgroundColor(Color.parseColor(_colorListValue[_index]));
    	adapterColorList.setColorValue(_index);
    	adapterColorList.notifyDataSetChanged();
    }
    
    
    /**
     *	Popup Font Size Window
     */
    private void popupFontSize(int _value){
    	// One popup row per font label, with item number equal to list position so the check mark
    	// can match the adapter's index.
    	debug("popupFontSize >> _value : " + _value);
    	// Font Size List Array 에 객체를 Create 한다.
    	ArrayList<FontSizeItem> _itemPopFont = new ArrayList<FontSizeItem>();
	    for(int i = 0 ; i < _tempFontSize.length ; i++){
		   // reader_preference_pop_font_item.xml 파일을 참조한다.
	       FontSizeItem fontItem = new FontSizeItem(i,
	    		   								   _tempFontSize[i],
	    		   								   "",
	    		   								   0);
	    	_itemPopFont.add(fontItem);
	    }
	    
	    // Set 된 객체의 Adapter 설정
	    final FontSizeAdapter fontAdapter = new FontSizeAdapter(this, R.layout.reader_preference_pop_font_item, _itemPopFont, mInt_NowFontSizeIndex, 10);
    
	    // AlertDialog Create
	    AlertDialog.Builder SetFontSizeBuilder = new AlertDialog.Builder(this);
	    SetFontSizeBuilder.setTitle("폰트 크기 설정");
	    SetFontSizeBuilder.setCancelable(true);
	    
	    //  ListView Create
	    LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popFontSizeListView = factory.inflate(
		        R.layout.reader_preference_common_list, (ViewGroup) findViewById(R.layout.reader_preference));
	    ListView popFontSizeList = (ListView) popFontSizeListView.findViewById(android.R.id.list);
	    
	    // Set custom listView to RM dialog
	    SetFontSizeBuilder.setView(popFontSizeListView);
	    popFontSizeList.setCacheColorHint(Color.WHITE);
	    popFontSizeList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// An item tap only moves the pending check; the font size changes only on OK.
				if( (dlgPopFontSizeWindow!=null) && (dlgPopFontSizeWindow.isShowing()) ){
					ReaderCommon.effectVibrate();
					fontAdapter.setFontSizeValue(arg2);
					fontAdapter.notifyDataSetChanged();
				}
			}
		});
    	
		// Notify - OK Btn. EventListener
	    SetFontSizeBuilder.setPositiveButton(R.string.alert_txt_ok,
		    new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int whichButton){
		    		// OK applies the pending index through updateFontSize, then dismisses the
		    		// dialog and clears the field.
		    		if((dlgPopFontSizeWindow!=null) && (dlgPopFontSizeWindow.isShowing())){
		    			ReaderCommon.effectVibrate();
		    			
		    			// Font Size List에서 선택된 값을 얻는다.
		    			updateFontSize(fontAdapter.getFontSizeValue());
		    			dlgPopFontSizeWindow.dismiss();
		    			dlgPopFontSizeWindow = null;
		    		}
		    	}
	    	}
	    );
	    
	  	// Notify - Cancel Btn. EventListener
	    SetFontSizeBuilder.setNegativeButton(R.string.alert_txt_cancle,
		    new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			if( (dlgPopFontSizeWindow!=null) && (dlgPopFontSizeWindow.isShowing()) ){
	    				ReaderCommon.effectVibrate();
	    				dlgPopFontSizeWindow.dismiss();
	    				dlgPopFontSizeWindow = null;
	    			}
	    		}
	    	}
	    );
	    
	    popFontSizeList.setAdapter(fontAdapter);
	    
	    // Show Dialog
	    if( (dlgPopFontSizeWindow == null) 
	    		|| (dlgPopFontSizeWindow.isShowing() != true)){
		    dlgPopFontSizeWindow = SetFontSizeBuilder.show();
		    
		    {
		    	// 상태바 숨김처리.
		    	dlgPopFontSizeWindow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }
	    }
    }
    
    /**
     * The index is saved first. The preview then gets the CSS value from
     * getReaderFontSizeArrayReal, while the summary row shows the label from _tempFontSize at the
     * same index.
     */
    private void updateFontSize(int _index){
    	mInt_NowFontSizeIndex = _index;
    	// Font Setting 값 저장
    	HandlePreference.setReaderFontSize(mInt_NowFontSizeIndex);
    	// reader에서 사용하는 스큐립트 폰트 값 사용
    	webView.loadUrl("javascript:document.body.style.fontSize='" + ReaderCommon.getReaderFontSizeArrayReal()[mInt_NowFontSizeIndex] + "';");
    	adapterFontSize.setFontSizeValue(_index);
    	adapterFontSize.notifyDataSetChanged();
    	debug("updateFontSize >> _index : " + _index);
    }
    
  // Custom Color ListView Adapter
  	private class ColorListAdapter extends ArrayAdapter<ColorListItem> {

  		/**
  		 * The item list is the same one given to the ArrayAdapter superclass, so getView and the
  		 * superclass see the same rows.
  		 */
  		private ArrayList<ColorListItem> colorItems;
  		private Context mContext;
  		/**
  		 * colorValueIndex is the selected color index. Mode 0 draws the summary layout and any
  		 * other mode draws the popup layout with a check mark.
  		 */
  		private int colorValueIndex = 0;
  		private int mode = 0; 
  		
  		public ColorListAdapter(Context context, int textViewResourceId, ArrayList<ColorListItem> items, int _colorValue, int _mode) {
  			super(context, textViewResourceId, items);
  			this.mContext = context;
  			this.colorItems = items;
  			this.colorValueIndex = _colorValue;
  			this.mode = _mode;
  		}

  		/**
  		 * A recycled convertView is reused if present; otherwise the layout for the current mode
  		 * is inflated. Recycled views are refilled completely below so they carry nothing over
  		 * from the row they showed before.
  		 */
  		public View getView(int position, View convertView, ViewGroup parent) {
  			View v = convertView;
  			if (v == null) {
  				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				if(mode == 0){
  					v = vi.inflate(R.layout.reader_preference_color_item, null);
  				}else{
  					v = vi.inflate(R.layout.reader_preference_pop_color_item, null);
  				}
  			}
  			
  			ColorListItem item = colorItems.get(position);
  			if (item != null) {
  				
  				if(mode == 0){
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_color_texttop);
	  				TextView descView = (TextView) v.findViewById(R.id.reader_preference_color_textbottom);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				if (descView != null) {
	  						descView.setText(item.getDesc());
	  				}
	  				
	  				FrameLayout colorFrame = (FrameLayout) v.findViewById(R.id.reader_preference_color_FrameLayout);
	  				if (colorFrame != null) {
	  					// The summary swatch uses the selected index, not the row's own
	  					// description, so it follows setColorValue.
	  					colorFrame.setBackgroundColor(Color.parseColor(_colorListValue[colorValueIndex]));
	  				}
  				}else{
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_pop_color_texttop);
	  				ImageView imgView = (ImageView) v.findViewById(R.id.reader_preference_pop_color_check);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				
	  				if (imgView != null) {
	  					// Only the row whose item number equals the selected index shows the
	  					// check. Every other row is set INVISIBLE, which keeps its space and
	  					// clears any check left on a recycled view.
	  					if(item.getItemNum() == colorValueIndex){
		  					imgView.setImageResource(R.drawable.reader_preference_icon_check);
		  					imgView.setVisibility(View.VISIBLE);
		  				}else{
		  					imgView.setVisibility(View.INVISIBLE);
		  				}
	  				}
	  				
	  				FrameLayout colorFrame = (FrameLayout) v.findViewById(R.id.reader_preference_pop_color_FrameLayout);
	  				if (colorFrame != null) {
	  					// In popup rows the description holds the color string, parsed here to
	  					// paint the swatch.
	  					colorFrame.setBackgroundColor(Color.parseColor(item.getDesc()));
	  				}
  				}
  			}
  			return v;
  		}
  		
  		/**
  		 * Changes only the stored index; the caller must call notifyDataSetChanged for the list to
  		 * redraw.
  		 */
  		public void setColorValue(int _value){
  			this.colorValueIndex = _value;
  		}
  		
  		public int getColorValue(){
  			return this.colorValueIndex;
  		}
  	}
  	
  	// ListView Item Class
  	class ColorListItem {
  		/**
  		 * colorDesc holds descriptive text for the summary row but a color string for popup rows,
  		 * and the adapter reads it differently in each mode.
  		 */
  		private String colorTitle;
  		private String colorDesc;
  		private int itemNum;
  		private int colorValue;
  		private int atSelector;

  		/**
  		 * The third argument becomes the description; the item number is compared with the
  		 * adapter's selected index to place the check mark.
  		 */
  		public ColorListItem(int _index, String _title, String _writer, int _value1, int _value2) {
  			this.itemNum = _index;
  			this.colorTitle = _title;
  			this.colorDesc = _writer;
  			this.colorValue = _value1;
  			this.atSelector = _value2;
  		}
  		
  		public ColorListItem getItem(){
  			return this;
  		}
  		
  		public int getItemNum(){
  			return itemNum;
  		}

  		public String getTitle() {
  			return colorTitle;
  		}

  		public String getDesc() {
  			return colorDesc;
  		}
  		
  		public int getColorValue() {
  			return colorValue;
  		}
  	}
  	
  	// Custom ListView Adapter
  	private class FontSizeAdapter extends ArrayAdapter<FontSizeItem> {
  		private ArrayList<FontSizeItem> fontItems;
  		private int fontSizeValue;
  		/**
  		 * Below 10, the summary layout is used: 0 shows the font label and other values show a
  		 * scroll-type label. At 10 or more, the popup layout with check marks is used.
  		 */
  		private int subValue;
  		private Context mContext;

  		public FontSizeAdapter(Context context, int textViewResourceId, ArrayList<FontSizeItem> items, int _fontSizeValue, int _subValue) {
  			super(context, textViewResourceId, items);
  			this.mContext = context;
  			this.fontItems = items;
  			DebugSet.Debug("test", ">>>>>>>>>>>>> _fontSizeValue : " + _fontSizeValue);
  			this.fontSizeValue = _fontSizeValue;
  			this.subValue = _subValue;
  		}

  		/**
  		 * Inflates by subValue when no recycled view is given, then fills either the summary
  		 * fields or the popup title and check for this position.
  		 */
  		public View getView(int position, View convertView, ViewGroup parent) {
  			View v = convertView;
  			if (v == null) {
  				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				if(subValue < 10){
  					v = vi.inflate(R.layout.reader_preference_font_item, null);
  				}else{
  					v = vi.inflate(R.layout.reader_preference_pop_font_item, null);
  				}
  				
  			}
  			FontSizeItem item = fontItems.get(position);
  			if (item != null) {
				DebugSet.Debug("test", ">>>>>>>>>>>>> item : not null");
  				if(subValue < 10){
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_font_texttop);
	  				TextView descView = (TextView) v.findViewById(R.id.reader_preference_font_textbottom);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				if (descView != null) {
	  					if(subValue < 10){
	  						descView.setText(item.getDesc());
	  					}
	  				}
	  				
	  				// The value text reads _tempFontSize when subValue is 0 and _scrollTypeArray
	  				// otherwise, in both cases at fontSizeValue, so that index must be valid in
	  				// the chosen array.
	  				TextView commtentView = (TextView) v.findViewById(R.id.reader_preference_font_textvlaue);
	  				if (commtentView != null) {
	  					if(subValue == 0){
	  						commtentView.setText(_tempFontSize[fontSizeValue]);
	  					}else{
	  						commtentView.setText(_scrollTypeArray[fontSizeValue]);
	  					}
	  				}
  				}else{
					DebugSet.Debug("test", ">>>>>>>>>>>>> item : null");
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_pop_font_texttop);
	  				ImageView imgView = (ImageView) v.findViewById(R.id.reader_preference_pop_font_check);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				
	  				if(subValue == 10){
	  					// The check is visible only on the row whose item number matches
	  					// fontSizeValue; other rows are made INVISIBLE so recycled views lose
	  					// stale checks.
	  					if(item.getItemNum() == fontSizeValue){
		  					imgView.setImageResource(R.drawable.reader_preference_icon_check);
		  					imgView.setVisibility(View.VISIBLE);
		  				}else{
		  					imgView.setVisibility(View.INVISIBLE);
		  				}
	  				}else{
	  					if(item.getItemNum() == fontSizeValue){
		  					imgView.setImageResource(R.drawable.reader_preference_icon_check);
		  					imgView.setVisibility(View.VISIBLE);
		  				}else{
		  					imgView.setVisibility(View.INVISIBLE);
		  				}
	  				}
  				}  				
  			}
  			return v;
  		}
  		
  		/**
  		 * Sets the pending or current index; the list shows it only after notifyDataSetChanged.
  		 */
  		public void setFontSizeValue(int _value){
  			this.fontSizeValue = _value;
  		}
  		
  		public int getFontSizeValue(){
  			return this.fontSizeValue;
  		}
  	}
  	
  	// ListView Item Class
  	class FontSizeItem {
  		/**
  		 * itemIndex equals the row's position in the popup list and is compared with the adapter's
  		 * fontSizeValue.
  		 */
  		private String fontTitle;
  		private String fontDesc;
  		private int itemIndex;
  		private int fontValue;

  		/**
  		 * The third argument becomes the description, shown only in the summary layout; popup rows
  		 * pass "".
  		 */
  		public FontSizeItem(int _index, String _title, String _writer, int _value) {
  			this.itemIndex = _index;
  			this.fontTitle = _title;
  			this.fontDesc = _writer;
  			this.fontValue = _value;
  		}

  		public FontSizeItem getItem(){
  			return this;
  		}
  		
  		public int getItemNum(){
  			return itemIndex;
  		}
  		
  		public String getTitle() {
  			return fontTitle;
  		}

  		public String getDesc() {
  			return fontDesc;
  		}
  		
  		public int getValue(){
  			return this.fontValue;
  		}
  	}
  	
    class ScrollTypeItem {
  		/**
  		 * Holds the title, description and position index of one page-turn row; the adapter
  		 * compares itemIndex with its scrollTypeValue.
  		 */
  		private String scrollTypeTitle;
  		private String scrollTypeDesc;
  		private int itemIndex;
  		private int scrollTypeValue;
		
  		/**
  		 * Popup rows pass "" as the description, since only the summary layout shows it.
  		 */
  		public ScrollTypeItem(int _index, String _title, String _writer, int _value) {
  			this.itemIndex = _index;
  			this.scrollTypeTitle = _title;
  			this.scrollTypeDesc = _writer;
  			this.scrollTypeValue = _value;
  		}
  		
		public ScrollTypeItem getItem(){
  			return this;
  		}
  		
  		public int getItemNum(){
  			return itemIndex;
  		}
  		
  		public String getTitle() {
  			return scrollTypeTitle;
  		}
  		
  		public String getDesc() {
  			return scrollTypeDesc;
  		}
  		
  		public int getValue(){
  			return this.scrollTypeValue;
  		}
		
	}

  	/**
  	 * Follows the FontSizeAdapter pattern: below 10 the summary layout always shows
  	 * _scrollTypeArray at the current index, and at 10 or more each popup row shows a check when
  	 * it is the selected index.
  	 */
  	private class ScrollTypeAdapter extends ArrayAdapter<ScrollTypeItem> {
		private ArrayList<ScrollTypeItem> scrollTypeItems;
		private int scrollTypeValue;
		private int subValue;
		private Context mContext;
    	
		public ScrollTypeAdapter(Context context, int textViewResourceId, ArrayList<ScrollTypeItem> items, int _scrollTypeValue, int _subValue){
			super(context, textViewResourceId, items);
			this.mContext = context;
			this.scrollTypeItems = items;
			this.scrollTypeValue = _scrollTypeValue;
			this.subValue = _subValue;
		}
		
		/**
		 * A recycled view is reused or a layout is inflated by subValue; the fields are then
		 * filled for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			if (v == null) {
  				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				if(subValue < 10){
  					v = vi.inflate(R.layout.reader_preference_scroll_type_item, null);
  				}else{
  					v = vi.inflate(R.layout.reader_preference_pop_scroll_type_item, null);
  				}
  				
  			}
			ScrollTypeItem item = scrollTypeItems.get(position);
  			if (item != null) {
  				if(subValue < 10){
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_scroll_type_top);
	  				TextView descView = (TextView) v.findViewById(R.id.reader_preference_scroll_type_bottom);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				if (descView != null) {
	  					if(subValue < 10){
	  						descView.setText(item.getDesc());
	  					}
	  				}
	  				
	  				TextView commtentView = (TextView) v.findViewById(R.id.reader_preference_scroll_type_value);
	  				if (commtentView != null) {
	  						// The summary value is _scrollTypeArray at scrollTypeValue, so
	  						// setScrollTypeValue followed by notifyDataSetChanged shows the new
	  						// label.
	  						commtentView.setText(_scrollTypeArray[scrollTypeValue]);
	  				}
  				}else{
  					TextView titleView = (TextView) v.findViewById(R.id.reader_preference_pop_scroll_type_top);
	  				ImageView imgView = (ImageView) v.findViewById(R.id.reader_preference_pop_scroll_type_check);
	  				
	  				if (titleView != null) {
	  					titleView.setText(item.getTitle().length() > 0 ? item.getTitle() : "");
	  				}
	  				
	  				if(subValue == 10){
	  					// The check appears only on the row whose item number equals
	  					// scrollTypeValue; the other rows are made INVISIBLE.
	  					if(item.getItemNum() == scrollTypeValue){
		  					imgView.setImageResource(R.drawable.reader_preference_icon_check);
		  					imgView.setVisibility(View.VISIBLE);
		  				}else{
		  					imgView.setVisibility(View.INVISIBLE);
		  				}
	  				}else{
	  					if(item.getItemNum() == scrollTypeValue){
		  					imgView.setImageResource(R.drawable.reader_preference_icon_check);
		  					imgView.setVisibility(View.VISIBLE);
		  				}else{
		  					imgView.setVisibility(View.INVISIBLE);
		  				}
	  				}
  				}   				
  			}
  			return v;
		}
		/**
		 * Changes only the stored index; callers pair it with notifyDataSetChanged.
		 */
		public void setScrollTypeValue(int _value){
			this.scrollTypeValue = _value;
		}
		public int getScrollTypeValue(){
			return this.scrollTypeValue;
		}
  	}

  	
  	
  	/**
  	 * Methods the preview page can call as JSObject; htmlDebug passes a message to the debug log,
  	 * and setWindowWidth only logs that it was called, ignoring its argument.
  	 */
  	class MyJavaScriptObject {
    	public void htmlDebug(String _s){
    		debug(_s);
    	}
    	
    	public void setWindowWidth(int htmlWidth) {
    		debug("MyJavaScriptObject >> setWindowWidth >> Call");
    	}
    }
    
    private class MyWebViewClient extends WebViewClient {
    	
		/**
		 * Every navigation is loaded back into the same WebView, and true is returned so the URL
		 * does not leave the preview.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			debug("MyWebViewClient >> shouldOverrideUrlLoading >> Call");
			view.loadUrl(url);
    		return true;
    	}
    	
    	/**
    	 * Each time a page finishes, the current color and font index are reapplied. This also
    	 * saves them to HandlePreference again, with the same values.
    	 */
    	@Override
    	public synchronized void onPageFinished(WebView view, String url) {
    		debug("MyWebViewClient >> onPageFinished >> Call");
			updateBackgroundColor(mInt_NowColorIndex);
			updateFontSize(mInt_NowFontSizeIndex);
    		
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			debug("MyWebViewClient >> onPageStarted >> Call");
			super.onPageStarted(view, url, favicon);
		}

    	
    }
    
    /**
     * The wake lock is dropped whenever the screen leaves the foreground, so a paused screen does
     * not keep the display on.
     */
    protected void onPause() {
      	debug("ReaderPreference >> onPause >> Call");

    	/*
    	 * 화면 고정 설정 중지
    	 */
    	setDisplayRelease();
    	
	 	super.onPause();
	}
	
	/**
	 * reSetDisplayLock releases the current lock and acquires a new timed one; because onResume
	 * follows onCreate, this is where the lock is first taken.
	 */
	protected void onResume() {
		debug("ReaderPreference >> onResume >> Call");
		
    	/*
    	 * 화면 고정 설정 시작
    	 */
    	reSetDisplayLock();
    	
    	super.onResume();
	}
	
  	/**
  	 * Swaps the lock for a 5-second one instead of releasing it outright, so the screen stays
  	 * bright briefly after this screen closes.
  	 */
  	protected void onDestroy(){
  		debug("ReaderPreference >> onDestroy >> Call");
  		
    	/*
    	 * 화면 고정 설정 중지
    	 */
    	reSetDisplayLockShort();
    	
    	super.onDestroy();
    }
  	
  	protected void onStop() {
    	super.onStop();
    }
  	
    /**
     * Sends a push register request with the given user id, which may be empty, and the stored
     * registration ID, built through setPushAddUserInfoUrl and sent with requestHttpDocument.
     */
    public void setPushUserData(String userId){
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		httpRequest = new EbookHttpRequest();
		
		httpRequest.setPushAddUserInfoUrl(36,userId,HandlePreference.getRegistrationID(),"2");

		httpRequest.requestHttpDocument();
    }
}
