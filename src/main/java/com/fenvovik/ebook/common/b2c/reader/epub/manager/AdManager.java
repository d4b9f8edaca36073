/*
 * Holds ad settings for the reader: layout containers for ad views, the page numbers listed for
 * Alive ads, the test media, unit and lab identifiers, and the public m_bShowAlert flag. The
 * Context comes from the constructor, and each instance creates its own message Handler and
 * BroadcastReceiver as fields. The identifiers are public statics, so setMediaID changes the media
 * id for every instance and for any code that reads TEST_MEDIA_ID.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ad정책과 관련된 사항을 갖고 있으며 m_bShowAlert로 Alert 관련 처리 
 */

public class AdManager {
	
	
	private static final String TAG = "AdAlive";
	
	/**
	 * Orientation codes with UNDEFINED as 0, which matches the default value of an unset int.
	 */
	public static final int UNDEFINED = 0;
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;
	public static final int SQUARE = 3;

	/**
	 * 광고 Test용 media id 
	 */
	public static String TEST_MEDIA_ID = "4809080000025";
	
	/**
	 * 광고 Test용 media unit
	 */
	public static String TEST_MEDIA_UNIT = "fenvovik";

	/**
	 * 광고 Test용 lab id
	 */
	public static String TEST_LAB_ID = "fenvovik";
	
	HorizontalScrollView mHorizontalView = null;
	FrameLayout mFrameParent = null;
	LinearLayout mWebViewParent = null;
	ArrayList<WebView> arrWebView = null;
	/**
	 * 컨텐츠와 Fake Page 이름
	 */
	ArrayList<String> arrContentsName = null;
	
	/**
	 * Alive광고를 보여줘야하는 page 정보
	 */
	int[] arrAdPage = {1,3,5,7,9};
	
	/**
	 * 광고 Alert 창을 보여줘야 하는지 판단
	 */
	public boolean m_bShowAlert = false;
	
	public FrameLayout getFrameParent() {
		return mFrameParent;
	}
	public void setFrameParent(FrameLayout mFrameParent) {
		this.mFrameParent = mFrameParent;
	}
	/**
	 * Writes the shared static, not an instance field, so the last call wins across all instances.
	 */
	public void setMediaID(String mid) {
		TEST_MEDIA_ID = mid;
	}
	
	

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, so AdManager must
	 * be built on a thread that has one, such as the main thread.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {				
			}			
		}
	};
	private Context mContext = null;	
	
	
	public AdManager(Context context) {
		mContext = context;
	}
	
	public void initAdView() {
		
	}
	
	ArrayList<HashMap<String, Object>> initPageSlotArr(String[] adPageInfoArr) {
		
		ArrayList<HashMap<String, Object>> arrResult = new ArrayList<HashMap<String, Object>>();

		
		return arrResult;
	}
	
	
	public void initAdData() {
		
	}


	public void onLoadAdPage(int curPage) {
		
	}
	
	public void configurationChanged() {
		
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Alive광고를 처리하는 method
	 */
	private void requestAdAlive(HashMap<String, Object> mediaDic) {

	}
	

	private int moveDirection = 0;

	public void destroyAdAlive() {
		
	}

	
	/**
	 * PageInfo 리스트
	 */
	String[] adPageInfoArr = {"1","2"}; 
	

}
