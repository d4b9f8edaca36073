package com.fenvovik.ebook.common.b2c.reader.epub;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts Epub bookmark and history data between BookmarkData objects and JSON.
 */
public class BookMarkDataConverter
{	
    private String mFilePath         = "KyoboB2CUserData/";

	private String mBookmarkFileName = "/BookmarkData";
	
	private String mHistoryFileName = "/HistoryData";
	
	private String mBookmarkFileVersion = "1.0";
	
	/**
	 * Convert BookmarkData object List to JSON object.
	 * @param bookmarkList A bookmark data list
	 */
	public JSONObject convertBookmarkDataListToJSONObject(ArrayList<BookmarkData> bookmarkList){
		// A null list returns null, not an empty structure. Otherwise the result is
		// {"CustomAnnotation":{"version":"1.0","BookMark":[...]}}, which is the same shape
		// getBookmarkDataFromFile and the add/remove methods read.
		JSONObject BMObj = null;
		try{
			BMObj = new JSONObject();
			JSONObject rootObj = new JSONObject();
			JSONArray publicArray = new JSONArray();
			
			if(bookmarkList != null){
				for(int i=0; i < bookmarkList.size(); i++){
					// Entries are written in list order.
					publicArray.put(convertBookmarkDataToJSONObject(bookmarkList.get(i)));
				}
				rootObj.put("version", mBookmarkFileVersion);
				rootObj.put("BookMark", publicArray);
				BMObj.put("CustomAnnotation", rootObj);
			}else{
				BMObj = null;
			}
		}catch(Exception e){
			ReaderDebug.Error("READER_DEBUG", e.getMessage());
			BMObj = null;
		}
		
		return BMObj;
	}
	
	/**
	 * Save JSON object to File. Currently does nothing.
	 * @param BMObj A bookmark JSON object
	 * @param BarCode A book barcode
	 */
	public void saveBookMarkDataFile(JSONObject BMObj, String BarCode){
	}
	
	/**
	 * Get JSON object from file.
	 * if data file isn't exist, return null.
	 * @param barcode the path of the data file
	 */
	public JSONObject getJSONObjectFromFile(String barcode){
		JSONObject bookMarkData = null;
		try{
			File dataFile = new File(barcode);
			if(!dataFile.exists())
			{
			    ReaderDebug.debug("READER_DEBUG",  " getJSONObjectFromFile() !DataFile.exists()");
				bookMarkData = null;
			}
			else
			{
				FileInputStream fis = new FileInputStream(dataFile);
				byte[] readBytes;
				try {
					readBytes = convertInputStreamToByteArray(fis);
				} finally {
					fis.close();
				}
				 // Decodes with the platform default charset.
				 String jsonDataString = new String(readBytes ,0 ,readBytes.length );
				 // An empty file returns null, the same as a missing file.
				 if(jsonDataString.equals("")){
		                bookMarkData = null;
		            }else{
		                bookMarkData = new JSONObject(jsonDataString);
		                ReaderDebug.debug("READER_DEBUG",  "getJSONObjectFromFile() bookmarkData JSON: " + bookMarkData.toString(1) );
		            }
			}
		}catch(JSONException e)
		{
			ReaderDebug.Error( "READER_ERROR", "getJSONObjectFromFile() " + e.getMessage() );
			bookMarkData = null;
		}
		catch(FileNotFoundException e)
		{
		    ReaderDebug.Error( "READER_ERROR", "getJSONObjectFromFile() " + e.getMessage() );
			bookMarkData = null;
		}catch(Exception e){
			ReaderDebug.Error( "READER_ERROR", "getJSONObjectFromFile() " + e.getMessage() );
			bookMarkData = null;
		}
		
		return bookMarkData;
	}
	
	/**
	 * get BookmarkData Object List from Bookmark Data File.
	 * @param barcode the path of the bookmark data file
	 * @return If getting List was successful, return BookmarkData list; else, return null.
	 */
	public ArrayList<BookmarkData> getBookmarkDataFromFile(String barcode){
		ArrayList<BookmarkData> list = null;
		
		try{
			list = new ArrayList<BookmarkData>();
			JSONObject publicMark = getJSONObjectFromFile(barcode);
			
			// A null result from the file gives an empty list. A root without "CustomAnnotation"
			// throws, which makes the whole result null. A missing "BookMark" key gives an empty
			// list.
			if(publicMark != null && publicMark.getJSONObject("CustomAnnotation").has("BookMark")){
				JSONArray publicArray = publicMark.getJSONObject("CustomAnnotation").getJSONArray("BookMark");
				
				for(int i=0; i< publicArray.length(); i++){
					
					BookmarkData tempData = new BookmarkData();
					
					tempData = convertJSONObjectToBookmarkData(publicArray.getJSONObject(i));
					
					// Entries that fail conversion are skipped and the rest still load.
					if(tempData != null) list.add(tempData);
					
				}
			}
			
		}catch(Exception e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Convert BookmarkData to JSON Object.
	 * @param data  the object for bookmark data
	 * @return If converting to JSON was successful, return JSONObject; else, return null.
	 */
	private JSONObject convertBookmarkDataToJSONObject(BookmarkData data){
		JSONObject obj = null;
		try
		{
			JSONObject temp;
			obj = new JSONObject();
			temp = new JSONObject();
			
			obj.put("ID", data.getBookmarkId());
			obj.put("CreateTime", data.getBookmarkTime());
			// Numbers are stored as strings, e.g. 12.5 becomes "12.5". The reader parses them back
			// with Double.valueOf and Integer.valueOf.
			obj.put("PercentIndex", String.valueOf(data.getBookmarkTotalPer()));
			obj.put("Content", new JSONObject().put("#cdata-section", data.getChapterTitle()));
			// Always written as this fixed value, whatever color the BookmarkData holds.
			obj.put("Color", "#80ffff00");
			obj.put("PercentInChapter", String.valueOf(data.getBookmarkPerInChapter()));
			obj.put("ChapterIndex", String.valueOf(data.getBookmarkChapterIndex()));
			
			temp.put(String.valueOf(data.getBookmarkPerInChapter()), obj);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Convert JSON object to BookmarkData Object.
	 * @param bookmarkObj  the object for bookmark data
	 * @return If converting to BookmarkData Object was successful, return BookmarkData obj; else, return null.
	 */
	private BookmarkData convertJSONObjectToBookmarkData(JSONObject bookmarkObj){
		BookmarkData result = null;
		try{
			result = new BookmarkData();
			
			result.setBookmarkTime(bookmarkObj.getString("CreateTime"));
			result.setBookmarkColor(bookmarkObj.getString("Color"));
			// If any key is missing or any value does not parse, the whole entry becomes null.
			result.setBookmarkPerInChapter(Double.valueOf(bookmarkObj.getString("PercentInChapter")));
			result.setBookmarkTotalPer(Double.valueOf(bookmarkObj.getString("PercentIndex")));
			result.setBookmarkChapterIndex(Integer.valueOf(bookmarkObj.getString("ChapterIndex")));
			// A missing "Content" key throws and makes the entry null. A "Content" without
			// "#cdata-section" gets the title "Unknown".
			if(bookmarkObj.getJSONObject("Content").has("#cdata-section")){
				result.setChapterTitle(bookmarkObj.getJSONObject("Content").getString("#cdata-section"));
			}else{
				result.setChapterTitle("Unknown");
			}
		}catch(Exception e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Insert bookmarkData object to bookmark JSONobject.
	 * @param BMObj  the JSON object for bookmark
	 * @param tempData  the object for bookmark data
	 * @return If inserting to JSONObject successful, return the bookmark JSON object; else, return null.
	 */
	public JSONObject addBookmarkObject(JSONObject BMObj, BookmarkData tempData){
		// Mutates and returns the given BMObj. A null BMObj gets a new structure holding only this
		// bookmark.
		JSONObject rootObj = null;
		try
		{
			rootObj = new JSONObject();
			JSONArray publicArray = new JSONArray();
			
			if(BMObj != null){
				JSONObject tempObj = BMObj.getJSONObject("CustomAnnotation");
				JSONArray array = tempObj.getJSONArray("BookMark");
				int length = array.length();
				
				// An empty list gets the new bookmark directly
				if(length == 0){
					array.put(convertBookmarkDataToJSONObject(tempData));
				}
				
				for (int i=0; i < length; i++) {	
					JSONObject tempObj2 = array.getJSONObject(i);
					
					// A duplicate is an exact double match on "PercentIndex"; getDouble parses the
					// stored string. On a duplicate the object is returned unchanged.
					if(tempData.getBookmarkTotalPer() == tempObj2.getDouble("PercentIndex")){
						return BMObj;
					}else{
						// array.length() still equals length here, so the append happens once,
						// after the last entry has been compared without a match.
						if (i == array.length() - 1){
							array.put(convertBookmarkDataToJSONObject(tempData));
						}
					}
				}
				// The same array and object are put back under their keys.
				tempObj.remove("BookMark");
				tempObj.put("BookMark", array);
				BMObj.remove("CustomAnnotation");
				BMObj.put("CustomAnnotation", tempObj);
				
				rootObj = BMObj;
			}else{
				rootObj = new JSONObject();
				publicArray.put(convertBookmarkDataToJSONObject(tempData));
				
				rootObj.put("version", mBookmarkFileVersion);
				rootObj.put("BookMark", publicArray);
				BMObj = new JSONObject();
				BMObj.put("CustomAnnotation", rootObj);
				
				rootObj = BMObj;
			}
		}catch(Exception e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
			rootObj = null;
		}
		return rootObj;
	}
	
	/**
	 * Find out bookmark data in find area.
	 * @param BMObj  the JSON object for bookmark
	 * @param startPer  bookmark search start point of percentage
	 * @param endPer  bookmark search end point of percentage
	 * @return If find bookmark, return true; else, return false.
	 */
	public boolean existBookmarkThisPage(JSONObject BMObj, double startPer, double endPer){
		boolean result = false;
		
		// Negative bounds or a null object count as no bookmark.
		if(BMObj == null || startPer < 0 || endPer < 0){
			return result;
		}
		try{
			JSONObject tempObj = new JSONObject();
			JSONArray array = new JSONArray();
			tempObj = BMObj.getJSONObject("CustomAnnotation");
			array = tempObj.getJSONArray("BookMark");
			
			for (int i = 0; i < array.length(); i++) {
				tempObj = array.getJSONObject(i);
				// Half-open range [startPer, endPer) on "PercentInChapter" only; ChapterIndex is
				// not compared. Example: 0.2 to 0.4 matches 0.2 but not 0.4.
				if(startPer <= tempObj.getDouble("PercentInChapter") &&
						endPer > tempObj.getDouble("PercentInChapter")){
					return true;
				}
			}
		}catch(JSONException e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Remove bookmark data in find area.
	 * @param BMObj  the JSON object for bookmark
	 * @param startPer  bookmark search start point of percentage
	 * @param endPer  bookmark search end point of percentage
	 * @return If removing is success, return removed bookObj; on a JSON error, return null.
	 */
	public JSONObject removeBookmarkObj(JSONObject BMObj, double startPer, double endPer){
		// Mutates BMObj in place. Null or negative input returns BMObj unchanged.
		JSONObject rootObj = BMObj;
		if(BMObj == null || startPer < 0 || endPer < 0){
			return rootObj;
		}
		try{
			JSONObject tempObj = new JSONObject();
			JSONArray array = new JSONArray();
			tempObj = BMObj.getJSONObject("CustomAnnotation");
			array = tempObj.getJSONArray("BookMark");
			JSONArray tempArray = new JSONArray();	
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject tempObj2 = array.getJSONObject(i);
				// Uses the same half-open range as existBookmarkThisPage. Every match is dropped
				// and the others keep their order.
				if(startPer <= tempObj2.getDouble("PercentInChapter") &&
						endPer > tempObj2.getDouble("PercentInChapter")){
					continue;
				}else{
					tempArray.put(tempObj2);
				}
			}
			
			tempObj.remove("BookMark");
			tempObj.put("BookMark", tempArray);
			BMObj.remove("CustomAnnotation");
			BMObj.put("CustomAnnotation", tempObj);
			
			rootObj = BMObj;
		}catch(JSONException e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
			rootObj = null;
		}
		
		return rootObj;
	}
	
	/**
	 * Remove the bookmark matching the given bookmark data.
	 * @param BMObj  the JSON object for bookmark
	 * @param bookmarkData  the bookmark to remove, matched by chapter percentage and chapter index
	 * @return If removing is success, return removed bookObj; on a JSON error, return null.
	 */
	public JSONObject removeBookmarkObj(JSONObject BMObj, BookmarkData bookmarkData){
		JSONObject rootObj = BMObj;
		if(BMObj == null || bookmarkData == null ){
			return rootObj;
		}
		try{
			JSONObject tempObj = new JSONObject();
			JSONArray array = new JSONArray();
			tempObj = BMObj.getJSONObject("CustomAnnotation");
			array = tempObj.getJSONArray("BookMark");
			JSONArray tempArray = new JSONArray();	
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject tempObj2 = array.getJSONObject(i);
				// Both values must match exactly, and every matching entry is removed. getInt
				// parses the stored string, e.g. "3".
				if(bookmarkData.getBookmarkPerInChapter() == tempObj2.getDouble("PercentInChapter")
						&& bookmarkData.getBookmarkChapterIndex() == tempObj2.getInt("ChapterIndex")){
					continue;
				}else{
					tempArray.put(tempObj2);
				}
			}
			
			tempObj.remove("BookMark");
			tempObj.put("BookMark", tempArray);
			BMObj.remove("CustomAnnotation");
			BMObj.put("CustomAnnotation", tempObj);
			
			rootObj = BMObj;
		}catch(JSONException e){
			ReaderDebug.Error("READER_ERROR", e.getMessage());
			rootObj = null;
		}
		
		return rootObj;
	}
	
	/**
	 * add history data current per.
	 * @param historyObj  the JSON object for history
	 * @param per  percentageIndex for reading
	 * @param scrollType  the scroll action stored for this percentage
	 * @return If adding is success, return JSONObject; else, return null.
	 */
	public JSONObject addHistoryObject(JSONObject historyObj, double per, int scrollType){
		JSONObject historyObject = null;
		try{
			// A null input starts from {"Historys":{}}. A non-null input without "Historys" throws
			// and returns null.
			if(historyObj == null){
				historyObject = new JSONObject();
				JSONObject tempJSObj = new JSONObject();
				historyObject.put("Historys", tempJSObj);
			}else{
				historyObject = historyObj;
			}
			JSONObject historyObjTemp = historyObject.getJSONObject("Historys");
			// The key is String.valueOf(per), e.g. 12.5 gives "12.5". An existing key is removed,
			// and it is put back only when scrollType is 1.
			if(historyObjTemp.length() > 0 && historyObjTemp.has(String.valueOf(per))){
				historyObjTemp.remove(String.valueOf(per));
				// An existing entry is only re-added for scroll type 1
				if(scrollType == 1){
					historyObjTemp.put(String.valueOf(per), scrollType);
				}
			}else{
				historyObjTemp.put(String.valueOf(per), scrollType);
			}
			ReaderDebug.debug( "READER_ERROR", "history : " + historyObject.toString());
		}catch(JSONException e){
			e.printStackTrace();
			historyObject = null;
		}
		return historyObject;
	}
		
		/**
		 * InputStream to byte[].  
		 * @param istream InputSTream
		 * @return the bytes read; a read error is rethrown.
		 */
		private static byte[] convertInputStreamToByteArray(InputStream istream) throws Exception
		{
			try
			{  
				// Reads in 1024-byte chunks until read() returns -1. The stream is left open for
				// the caller.
				ByteArrayOutputStream outbuf = new ByteArrayOutputStream(1024);
				byte[] buf = new byte[1024]; 
				
				while(true)
				{  
					int read_cnt = 0;
					read_cnt = istream.read(buf);
					
					if(read_cnt == -1){
						break;  
					}
					outbuf.write(buf, 0, read_cnt);
				}  
				byte[] ret = outbuf.toByteArray();
				
				outbuf.close();
				return ret;    
			}catch (Exception e)
			{   
				throw e;
			}
		}
}
