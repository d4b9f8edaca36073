/*
 * Keeps per-book reader data in a JSON file on external storage: a bookData object holding a
 * bookInfo object of catalog fields, and a pageInfos array. Each pageInfos entry is keyed by font
 * size and display mode and holds a total page count plus per-chapter page counts and start
 * percentages. setBookInfoFile fixes the folder from the barcode, creates a template file if none
 * exists and writes bookInfo; every other method reads the whole file, parses it with org.json,
 * changes it and rewrites it in full. setBookInfoFromFile and setChapterInfoFromFile push stored
 * values into CurrentBookData and the static StateManager fields. Errors are logged through
 * ReaderDebug and swallowed, so callers get no signal beyond existBookData's return value.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.os.Environment;

import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 책정보를 json파일로 만들어서 넣는 기능을 하는 클래스이다.
 * 서가에서 표시해주기위한 자가기능과 각 챕터에 대한 정보를 저장하고 불러오는기능으로 구성되어있다.
 */
public class JSONBookDataConverter {
	/**
	 * Static, so it is shared by every instance: whichever instance last called setBookDataPath
	 * decides the file that all instances read and write. The path must end with "/" because the
	 * file name is appended directly.
	 */
	private static String bookDataPath = "mnt/sdcard/EpubTest/B2CTablet/";
	/**
	 * Root of external storage, read once when each instance is constructed.
	 */
	public String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String bookDataFileName		 	= "BookData.json";
	/**
	 * These key names are used both when writing and when reading, so renaming one makes that
	 * field unreadable in files that already exist.
	 */
	private String BOOK_DATA_KEY 	= "bookData";
	private String BOOK_INFO_KEY 	= "bookInfo";
	private String BARCODE_KEY 		= "barcode";
	private String TITLE_KEY 		= "title";
	private String PUBLISHER_KEY 	= "publisher";
	private String PUBLISHDATE_KEY 	= "publishDate";
	private String GENRE_KEY 		= "genre";
	private String AUTHOR_KEY 		= "author";
	private String PAPERPAGE_KEY 	= "paperpage";
	private String DRMTYPE_KEY 		= "drmtype";
	private String MYBOOK_KEY 		= "mybook";
	private String DUMMY_KEY 		= "dummy";
	private String PAGE_INFOS_KEY 	= "pageInfos";
	private String FONT_KEY			= "font";
	private String DISPLAY_MODE_KEY = "displayMode";
	private String TOTAL_PAGE_KEY 	= "totalPage";
	private String CHAPTER_INFO_KEY = "chapterInfo";
	private String INDEX_KEY 		= "index";
	private String HAVE_PAGE_KEY 	= "havePage";
	private String START_PERCENT_KEY = "startPercent";
	private boolean existChapterInfo = false;
	
	//byte스트림을 bytearraystream으로 바꿔준다.
	private byte[] convertInputStreamToByteArray(InputStream istream) throws Exception {
		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[1024];
			while(true) {
				int num = istream.read(buf);
				if(num==-1) break;
				bout.write(buf, 0, num);
			}
			byte[] ret = bout.toByteArray();
			bout.close();
			return ret;
		}catch(Exception e){
			throw e;
		}
	}
	
	//파일 패스 설정
	public void setBookDataPath(String path, String barcode) {
		// For barcode "123" the result is sdcard + "/B2CPhoneUserData/123/", giving one folder per
		// book.
		bookDataPath = sdcard + "/" + "B2CPhoneUserData" + "/" + barcode + "/";
	}
	
	//파일이 없을경우 template을 만들어준다.
	public void makeTemplateBookDataFile() {
		try {
			File newJsonFile = new File(bookDataPath + bookDataFileName);
			if (!newJsonFile.exists()) {
				
				File dir = new File(bookDataPath);
				// mkdir makes only the last directory level, so the B2CPhoneUserData folder must
				// already exist; otherwise createNewFile throws, and the IOException handler below
				// logs it.
				dir.mkdir();
				newJsonFile.createNewFile();//해당파일을 만들어준다.
				
				FileOutputStream outputStream = new FileOutputStream(newJsonFile);
				JSONObject bookDataFile = new JSONObject();
				JSONObject bookDataObj = new JSONObject();
				// Written at the bookData level, next to the bookInfo object that setBookInfoFile
				// adds later; this class reads author only from bookInfo.
				bookDataObj.put(AUTHOR_KEY, "A.Writer");//key, value 를 넣어준다.
				bookDataFile.put(BOOK_DATA_KEY, bookDataObj);
				// An indent of 1 gives one-space pretty printing, the same format every writer in
				// this class uses.
				String bookData = bookDataFile.toString(1);
				// getBytes uses the platform default charset, and every reader decodes with new
				// String(bytes) in the same default charset, so they match on one device.
				outputStream.write(bookData.getBytes());
				outputStream.close();
			}
			
		} catch (JSONException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + "makeTemplateBookDataFile() : " + e.getMessage());
		} catch (IOException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + "makeTemplateBookDataFile() : " + e.getMessage());
		}
	}
	/**
	 * Migrates a file that has no version field: it drops any stored pageInfos, so layouts are
	 * measured again, and stamps version "2.0". A file that already has a version is left
	 * untouched, and a missing file only produces a log entry.
	 */
	public void checkbookDataFile(){
		try{
			File bookDataFile = new File(bookDataPath + bookDataFileName);
			FileInputStream input = new FileInputStream(bookDataFile);//bookDataFile에서 불러오는 inputstream
			byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
			String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
			input.close();
			JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
			// Example: {"bookData":{"pageInfos":[...]}} is rewritten as
			// {"bookData":{"version":"2.0"}}.
			if(!bookDataFileObj.getJSONObject(BOOK_DATA_KEY).has("version")){
				if(bookDataFileObj.getJSONObject(BOOK_DATA_KEY).has(PAGE_INFOS_KEY)){
					bookDataFileObj.getJSONObject(BOOK_DATA_KEY).remove(PAGE_INFOS_KEY);
				}
				bookDataFileObj.getJSONObject(BOOK_DATA_KEY).put("version", "2.0");
				FileOutputStream out = new FileOutputStream(bookDataPath + bookDataFileName, false);
				out.write(bookDataFileObj.toString(1).getBytes());
				out.close();
			}
		}catch(IOException e){
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " checkbookDataFile() : " + e.getMessage());
		}catch(Exception e){
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " checkbookDataFile() : " + e.getMessage());
		}
	}
	//bookData에 대한 정보를 가져와서 설정하는 곳
	public void setBookInfoFromFile(CurrentBookData bookData) {
		try {
			File bookDataFile = new File(bookDataPath + bookDataFileName);
			FileInputStream input = new FileInputStream(bookDataFile);//bookDataFile에서 불러오는 inputstream
			byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
			String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
			input.close();
			JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
			JSONObject bookInfoObj = bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONObject(BOOK_INFO_KEY);//1.바로상위 키에다가 2. 이름으로 해당 키를 불러오며. 3. JSONObject에다가 대입해준다.
			bookData.setBookBarCode(bookInfoObj.getString(BARCODE_KEY));//setbook~ 라는 것은 currentbookdata의 bookinfo를 설정하는 것을 의미.
			bookData.setBookTitle(bookInfoObj.getString(TITLE_KEY));
			bookData.setBookAuthor(bookInfoObj.getString(AUTHOR_KEY));
			bookData.setBookPublisher(bookInfoObj.getString(PUBLISHER_KEY));
			bookData.setBookPublishDate(bookInfoObj.getString(PUBLISHDATE_KEY));
			bookData.setBookGenre(bookInfoObj.getString(GENRE_KEY));
			// The mybook values "mybook", "information" and "nonDrm" mean no DRM. Any other value,
			// including an empty string, sets mDrmState to true.
			if(bookInfoObj.getString(MYBOOK_KEY).equals(MYBOOK_KEY)||bookInfoObj.getString(MYBOOK_KEY).equals("information")||(bookInfoObj.getString(MYBOOK_KEY).equals("nonDrm"))){
				StateManager.mDrmState = false;
			}else{
				StateManager.mDrmState = true;
			}
			
		} catch (JSONException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " setBookInfoFromFile() : " + e.getMessage());
		} catch (IOException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " setBookInfoFromFile() : " + e.getMessage());
		} catch (Exception e){
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " setBookInfoFromFile() : " + e.getMessage());
		}
	}
	
	//책에대한 정보를 담는곳.
	public void setBookInfoFile(String rootPath, String barcode, String title, String author, String publisher,String publishDate, String genre, String paperPage, String drmType, String mybook, String dummy) {
		try {
			setBookDataPath(rootPath, barcode);
			makeTemplateBookDataFile();
			
			File bookDataFile = new File(bookDataPath + bookDataFileName);
			FileInputStream input = new FileInputStream(bookDataFile);//bookDataFile에서 불러오는 inputstream
			byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
			String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
			input.close();

			JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
			JSONObject bookDataObj = bookDataFileObj.getJSONObject(BOOK_DATA_KEY);
			JSONObject bookInfoObj = new JSONObject();//bookInfo는 bookdata의 하위 객체이다.
			bookInfoObj.put(BARCODE_KEY, barcode);
			bookInfoObj.put(TITLE_KEY, title);
			bookInfoObj.put(AUTHOR_KEY, author);
			bookInfoObj.put(PUBLISHER_KEY, publisher);
			bookInfoObj.put(PUBLISHDATE_KEY, publishDate);
			bookInfoObj.put(GENRE_KEY, genre);
			bookInfoObj.put(PAPERPAGE_KEY, paperPage);
			bookInfoObj.put(DRMTYPE_KEY, drmType);
			bookInfoObj.put(MYBOOK_KEY, mybook);
			bookInfoObj.put(DUMMY_KEY, dummy);
			bookDataObj.put(BOOK_INFO_KEY, bookInfoObj);

			bookDataFileObj.remove(BOOK_DATA_KEY);
			bookDataFileObj.put(BOOK_DATA_KEY, bookDataObj);//전체를 삭제후 추가

			//만들어진 정보를 파일에 넣어준다.
			FileOutputStream out = new FileOutputStream(bookDataPath + bookDataFileName,false);
			out.write(bookDataFileObj.toString(1).getBytes());
			out.close();

		} catch (IOException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + "setBookInfoFile() : " + e.getMessage());
		}catch(Exception e){
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + "setBookInfoFile() : " + e.getMessage());
		}
	}
	
	//폰트사이즈와 화면모드에 대해 저장된 정보가 있는지 확인한다.
	public boolean existBookData(int fontSize, int displayMode) {
		try {
			File bookDataFile = new File(bookDataPath + bookDataFileName);
			FileInputStream input = new FileInputStream(bookDataFile);//bookDataFile에서 불러오는 inputstream
			byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
			String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
			input.close();
			JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
			
			if (!bookDataFileObj.getJSONObject(BOOK_DATA_KEY).has(PAGE_INFOS_KEY)
					||!(bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONArray(PAGE_INFOS_KEY).length() > 0)) {
				return false;

			} else {
				JSONArray pageInfoArr = bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONArray(PAGE_INFOS_KEY);
				for (int i = 0; i < pageInfoArr.length(); i++) {//저장된 pageInfo 수 만큼 반복
					// The int arguments are autoboxed to Integer, so an entry matches only if the
					// parsed value is an Integer; a stored 12.0 parses as a Double and does not
					// match 12.
					if (pageInfoArr.getJSONObject(i).get(FONT_KEY).equals(fontSize)&&pageInfoArr.getJSONObject(i).get(DISPLAY_MODE_KEY).equals(displayMode)) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " existBookData() : " + e.getMessage());
		} catch (Exception e){
			ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " existBookData() : " + e.getMessage());
		}
		
		return false;
	}
	
	//저장된 파일에서 total page, 각 챕쳐별 page 수 , 퍼센트를 불러온다.
	public void setChapterInfoFromFile(int fontSize, int displayMode, CurrentBookData bookData) {
		if (!existBookData(fontSize, displayMode)) {
			StateManager.mCurrentLoadingState = StateManager.LoadingState.TOTAL_CONTENTS_LOAD;//전체로딩 넣는데
		} else {
			// The state is set before the file is read, so it stays CHAPTER_CONTENTS_LOAD even if
			// the read below fails.
			StateManager.mCurrentLoadingState = StateManager.LoadingState.CHAPTER_CONTENTS_LOAD;//챕터별 로딩 넣는데
			try {
				File bookDataFile = new File(bookDataPath + bookDataFileName);
				FileInputStream input = new FileInputStream(bookDataFile);//bookDataFile에서 불러오는 inputstream
				byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
				String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
				input.close();
				JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
				JSONArray pageInfoArr = bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONArray(PAGE_INFOS_KEY);
				for (int i = 0; i < pageInfoArr.length(); i++) {
					if (pageInfoArr.getJSONObject(i).get(FONT_KEY).equals(fontSize)&&pageInfoArr.getJSONObject(i).get(DISPLAY_MODE_KEY).equals(displayMode)) {
						CurrentBookData.getInstance().setBookTotalPageCount(pageInfoArr.getJSONObject(i).getInt(TOTAL_PAGE_KEY));
						// Entry j in the file maps to list position j, and the stored index field
						// is not read. The singleton's chapter list must already hold at least as
						// many chapters as were saved; otherwise get(j) throws and is logged,
						// leaving earlier chapters updated.
						for (int j = 0; j < pageInfoArr.getJSONObject(i).getJSONArray(CHAPTER_INFO_KEY).length(); j++) {
							CurrentBookData.getInstance().getChapterDataList().get(j).setHavePage(pageInfoArr.getJSONObject(i).getJSONArray(CHAPTER_INFO_KEY).getJSONObject(j).getInt(HAVE_PAGE_KEY));
							// getInt truncates a stored fraction, so a saved 37.5 reads back as
							// 37.
							CurrentBookData.getInstance().getChapterDataList().get(j).setStartPercentage(pageInfoArr.getJSONObject(i).getJSONArray(CHAPTER_INFO_KEY).getJSONObject(j).getInt(START_PERCENT_KEY));
						}
					} 
				}
			} catch (JSONException e) {
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " setChapterInfoFromFile() : " + e.getMessage());
			}catch(Exception e){
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " setChapterInfoFromFile() : " + e.getMessage());
			}
		}
	}
	//해당 폰트사이즈와 화면모드의 정보가 없을 때 새로 추가한다.
	public void addToBookDataFile(int fontSize, int displayMode, CurrentBookData data) {
		if (!existBookData(fontSize, displayMode)) {
			try {
				File bookDataXml = new File(bookDataPath + bookDataFileName);
				FileInputStream input = new FileInputStream(bookDataXml);//bookDataFile에서 불러오는 inputstream
				byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
				String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
				input.close();
				
				JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
				JSONArray pageInfoArr = null;
				if (bookDataFileObj.getJSONObject(BOOK_DATA_KEY).has(PAGE_INFOS_KEY)) {
					pageInfoArr = bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONArray(PAGE_INFOS_KEY);
				} else {//새로생성
					pageInfoArr = new JSONArray();
				}
				
				JSONObject pageInfo = new JSONObject();
				pageInfo.put(FONT_KEY, fontSize);
				pageInfo.put(DISPLAY_MODE_KEY, displayMode);
				// Every chapter in the current list is saved, in list order, so the array
				// positions line up with the list positions that setChapterInfoFromFile uses.
				pageInfo.put(TOTAL_PAGE_KEY, data.getBookTotalPageCount());
				JSONArray chapterInfos = new JSONArray();
				for (int i = 0; i < data.getChapterDataList().size(); i++) {//챕터의 개수만큼 반복
					JSONObject chapter = new JSONObject();//각 챕터
					chapter.put(INDEX_KEY, i);//챕터별
					chapter.put(HAVE_PAGE_KEY, data.getChapterDataList().get(i).getHavePage());//각 챕터별 페이지 수를 넣는 공간
					chapter.put(START_PERCENT_KEY, data.getChapterDataList().get(i).getStartPercentage());//퍼센테이지를
					chapterInfos.put(chapter);
				}
				pageInfo.put(CHAPTER_INFO_KEY, chapterInfos);
				pageInfoArr.put(pageInfo);
				bookDataFileObj.getJSONObject(BOOK_DATA_KEY).put(PAGE_INFOS_KEY, pageInfoArr);//이 내용을 다시 넣어준다.
				
				FileOutputStream out = new FileOutputStream(bookDataPath + bookDataFileName,false);
				out.write(bookDataFileObj.toString(1).getBytes());
				out.close();
				
			} catch (FileNotFoundException e) {
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			} catch (IOException e) {
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			}catch(Exception e){
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			}
		}
	}
	
	/**
	 * Replaces the entry for one chapter and refreshes totalPage in each matching layout. It does
	 * nothing when no entry exists, so addToBookDataFile must have saved this font and mode first.
	 */
	public void updateToBookDataFile(int changeIndex, int fontSize, int displayMode, CurrentBookData data) {
		if (existBookData(fontSize, displayMode)) {
			try {
				File bookDataXml = new File(bookDataPath + bookDataFileName);
				FileInputStream input = new FileInputStream(bookDataXml);//bookDataFile에서 불러오는 inputstream
				byte[] inputByte = convertInputStreamToByteArray(input);//bytearray에서 inputstread를 byte로 변환.
				String str = new String(inputByte, 0, inputByte.length);//inputsteam의 byte를 string으로 변환
				input.close();
				
				JSONObject bookDataFileObj = new JSONObject(str);//jsonobject 초기화
				JSONArray pageInfoArr = bookDataFileObj.getJSONObject(BOOK_DATA_KEY).getJSONArray(PAGE_INFOS_KEY);
				JSONObject changeChapter = new JSONObject();
				for(int i=0; i<pageInfoArr.length(); i++) {
					if(pageInfoArr.getJSONObject(i).get(FONT_KEY).equals(fontSize)&&pageInfoArr.getJSONObject(i).get(DISPLAY_MODE_KEY).equals(displayMode)) {
						changeChapter = new JSONObject();
					    changeChapter.put(INDEX_KEY, changeIndex);
					    changeChapter.put(HAVE_PAGE_KEY, data.getChapterDataList().get(changeIndex).getHavePage());
					    changeChapter.put(START_PERCENT_KEY, data.getChapterDataList().get(changeIndex).getStartPercentage());
					    pageInfoArr.getJSONObject(i).put(TOTAL_PAGE_KEY, data.getBookTotalPageCount());
					    // put(index, value) overwrites that position in place. If changeIndex is
					    // past the end, the array is padded with nulls first: with length 3 and
					    // changeIndex 5, positions 3 and 4 become null.
					    pageInfoArr.getJSONObject(i).getJSONArray(CHAPTER_INFO_KEY).put(changeIndex, changeChapter);
					}
				}
				
				// pageInfoArr was changed in place, so this put stores the same array object again
				// under the same key.
				bookDataFileObj.getJSONObject(BOOK_DATA_KEY).put(PAGE_INFOS_KEY, pageInfoArr);//이 내용을 다시 넣어준다.
				FileOutputStream out = new FileOutputStream(bookDataPath + bookDataFileName,false);//bookDataFile에다 outputStrem
				out.write(bookDataFileObj.toString(1).getBytes());
				out.close();
				
			} catch (FileNotFoundException e) {
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			} catch (IOException e) {
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			}catch(Exception e){
				ReaderDebug.Error("READER_ERROR", this.getClass().getName() + " addToBookDataFile() : " + e.getMessage());
			}
		}
	}
}
