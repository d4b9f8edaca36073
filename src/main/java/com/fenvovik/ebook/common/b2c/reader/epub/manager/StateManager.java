package com.fenvovik.ebook.common.b2c.reader.epub.manager;

/**
 * 각각의 동작 상태 저장하는 클라스
 */



public class StateManager {
	
	/**
	 * Orientation State
	 */
	public enum OrientationState { 
		PORTRAIT,LANDSCAPE
	}
	
	/**
	 * Viewing Step
	 */
	public enum ViewingStep{
		READY,LOAD,COLUMNIZE,CALCULATE,STARTVIEW
	}
	
	/*
	 *Book Data State
	 */
	public enum BookDataState{
		EXIST_BOOKDATA,EXIST_NOT_BOOKDATA
	}
	
	/*
	 *Loading State
	 */
	public enum LoadingState{
		TOTAL_CONTENTS_LOAD,CHAPTER_CONTENTS_LOAD
	}
		
	/**
	 * Search State
	 */
	public enum SearchState {
		TOTAL_SEARCH,CHAPTER_SEARCH
	}
	
	/*
	 * 디바이스 종류
	 */
	public enum DeviceState {
		PHONE_DEVICE,TABLET_DEVICE,MIRASOL_DEVICE
	}
	
	/**
	 * 현재 디바이스 상태
	 */
	public static DeviceState mCurrentDevice = null;
	
	/**
	 * 책이 Loading 된 상태
	 */
	public static LoadingState mCurrentLoadingState = null;
	
	/*
	 * 가로모드 인지 세로모드 인지 확인
	 */
	public static  OrientationState mCurrentOrientation = null;
		
	/**
	 * 검색 할 수있는 상태 인지 확인하기 위한 변수
	 */
	public static SearchState mCurrentSearchState = null;
	
	/**
	 * 현재 Viewer의 Library ID
	 */
	public static String mCurrentLibrary = "";
	
	/**
	 * DRM 책인지 아닌지 저장
	 */
	public static boolean mDrmState = false;
	/**
	 * 현재 광고가 나와야 하는 상태인지 확인
	 */
	public static boolean mAdState = false;
	
	/**
	 * 이어읽기가 필요한지 확인
	 */
	public static boolean mContinueReadState = false;
	
	/**
	 * 책 전체의 String이 모두 생성되었는지 확인
	 */
	public static boolean mTotalStringState = false;
	
	public static boolean mSearchDataState = false;
	
	/**
	 * 검색으로 인해 페이지 이동 상태
	 */
	public static boolean isMoveSearchPage = false;
	public static boolean mBookmarkSyncState = false;
	/**
	 * 책갈피 내역을 확인하여 server 통신이 요구되는 상태
	 */
	public static boolean isBookmarkSync = false;
	/**
	 * Marks whether the 3D page-turn effect is used.
	 */
	public static boolean is3DPageTurn = false;
	/**
	 * 전체 페이지 계산 완료 여부
	 */
	public static boolean isCalculatedTotalPage = false;
	
}
