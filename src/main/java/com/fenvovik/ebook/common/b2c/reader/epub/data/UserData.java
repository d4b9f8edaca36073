/*
 * Static lists and JSON objects, shared process-wide, hold bookmarks, search results and index
 * positions, history, and local and synced read positions.
 */
package com.fenvovik.ebook.common.b2c.reader.epub.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserData {
	
	public static ArrayList<BookmarkData> bookmarkList = new ArrayList<BookmarkData>();
	public static ArrayList<SearchData> searchDatas = new ArrayList<SearchData>();
	public static ArrayList<SearchListIndexorData> searchListIndexorDatas = new ArrayList<SearchListIndexorData>();
	public static JSONObject historyJson = new JSONObject();		//사용자 히스토리
	public static JSONObject myReadPositionJson = new JSONObject();		//사용자 읽은 위치(단말 Local)
	public static JSONObject syncReadPositionJson = new JSONObject();		//사용자 읽은 위치(동기화된 읽은 위치)
	
	/**
	 * Empties the bookmark and search lists in place, but replaces the history and local
	 * read-position objects with null when they are non-empty, so later readers must check for
	 * null. The index list and the synced read position are left as they are.
	 */
	public static void clearUserData()
	{
		if(bookmarkList != null && !bookmarkList.isEmpty())
			bookmarkList.clear();
		
		if(searchDatas != null && !searchDatas.isEmpty())
			searchDatas.clear();
			
		if(historyJson != null && historyJson.length() > 0)
			historyJson = null;
		
		if(myReadPositionJson != null && myReadPositionJson.length() > 0)
			myReadPositionJson = null;
	}
}
