/*
 * Tracks the current loading stage and forwards each change to the one listener given at
 * construction. The state starts as FINISH. setLoadState stores the new state and then calls the
 * matching callback, passing the loading mode for LOAD and CALCULATE. COLUMNIZE is stored with no
 * callback.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.manager;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;

/**
 * 읽기 후의 상태를 확인하여 지금 동작해야하는 로직을 파악하여 요청
 */

public class LoadManager {
	
	/**
	 * Loading State
	 */
	public enum LoadState {
		READY, LOAD, COLUMNIZE, CALCULATE, SCROLL, FINISH
	}

	public enum LoadingMode {
		TOTAL_CONTENTS_MODE, CHAPTER_CONTENTS_MODE
	}
	private LoadState mLoadState = LoadState.FINISH;
	private LoadStateListener mLoadStateListener;
	
	public interface LoadStateListener {
		public void onReady();
		public void onScroll();
		public void onCalculatePage(LoadingMode loadingMode);
		public void onLoadStart(LoadingMode loadingMode);
		public void onLoadFinish();
	}
	
	public LoadManager(LoadStateListener l) {
		mLoadStateListener = l;
	}

	/**
	 * The listener must be non-null for every state except COLUMNIZE. The state is stored before
	 * the callback runs, so a callback that calls getLoadState sees the new state.
	 */
	public void setLoadState(LoadState loadState, LoadingMode loadingMode) {
		ReaderDebug.debug("LoadManager", "LoadManager.setLoadState state: " + loadState + ", mode : " + loadingMode);
		mLoadState = loadState;
		
		switch(mLoadState) {
		case READY:
			mLoadStateListener.onReady();
			break;
		
		case LOAD:
			mLoadStateListener.onLoadStart(loadingMode);
			break;
		case CALCULATE:
			mLoadStateListener.onCalculatePage(loadingMode);
			break;
		case SCROLL:
			mLoadStateListener.onScroll();
			break;
		case FINISH:
			mLoadStateListener.onLoadFinish();
			break;
		}
		
	}

	/**
	 * loading 상태
	 */
	public LoadState getLoadState() {
		return mLoadState;
	}

	
}
