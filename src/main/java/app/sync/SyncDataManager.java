/*
 * Reconciles bookmark and read-position data from a server with JSON files kept in a book's unzip
 * folder. Server bookmarks come either already in the FLK_ bookmark layout or wrapped in a
 * CustomAnnotation object. convertToBookmarkFormat detects that wrapper and rebuilds each entry
 * through normalizeBookmark and convertBookmarks. mergeBookmarks then combines the result with the
 * local bookmark file and a deletion-history file, writes the merged object back to disk and
 * returns it as text. Read positions are parsed into BookInfo lists for the database, serialized
 * for upload, and compared field by field with a local file read through readJsonFromFile and
 * readStreamBytes.
 */
package app.sync;

import com.norronex.epub.viewer.BookHelper;
import com.fenvovik.ebook.common.b2c.common.CommentHelper;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.BookmarkFileUtil;

import app.db.BookDao;
import logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 동기화 데이터 관리 싱글톤 클래스
 */
public class SyncDataManager {

	private final int firstCode = 100;
	private final int secondCode = 200;
	private final int thirdCode = 300;

	private SyncDataManager() {

	}

	/**
	 * The holder class is loaded only on the first getInstance call, so the JVM's class
	 * initialization creates the single instance lazily and without explicit locking.
	 */
	private static final class SyncDataManagerHolder {
		private static final SyncDataManager INSTANCE = new SyncDataManager();
	}

	public static SyncDataManager getInstance() {
		return SyncDataManagerHolder.INSTANCE;
	}

	/**
	 * 서버 북마크와 로컬 북마크 병합 후 파일 저장
	 * 
	 * @param bookmarks 서버 북마크 데이터
	 * @param unzipFolder 북마크 파일 폴더
	 * @param subBarCode 서브 바코드
	 * @return 병합된 북마크 JSON 문자열
	 */
	public String mergeBookmarks(String bookmarks, String unzipFolder, String subBarCode) {
		String fileName;
		// A null or blank sub-barcode puts the shared file names straight into the folder.
		// Otherwise both file names get the prefix, so sub-barcode A1 gives the folder, then /A1_,
		// then the bookmark file name.
		if (subBarCode == null || subBarCode.trim().length() <= 0) {
			fileName = "/";
		} else {
			fileName = "/" + subBarCode + "_";
		}

		try {
			// A null server string or a parse failure gives null here. readJsonFromFile returns
			// null for a missing file, an empty file or an object with no keys, so the null checks
			// below cover each of those cases.
			JSONObject svrBookmarkObj = convertToBookmarkFormat(bookmarks);  // 서버 북마크 데이터
			File fileobj = new File(unzipFolder + fileName + BookHelper.bookmarkFile);    // 로컬 파일
			JSONObject localBookmarkObj = readJsonFromFile(unzipFolder + fileName + BookHelper.bookmarkFile);    // 로컬 북마크 데이터
			JSONObject deletedBookmarkObj = readJsonFromFile(unzipFolder + fileName + BookHelper.bookmarkHistoryFile); // 삭제 북마크리스트

			// 서버 북마크 데이터가 없을 경우
			if (svrBookmarkObj == null) {
				// Without server data nothing is written. The local object is returned only when
				// its file exists and parsed to a non-empty object.
				if (fileobj.exists() && localBookmarkObj != null) {
					return localBookmarkObj.toString();
				}
				return null;
			}

			// 로컬 북마크 파일 또는 삭제 북마크리스트가 없을 경우
			if (fileobj.exists() == false || localBookmarkObj == null || deletedBookmarkObj == null) {
				// With no local file or no deletion history there is nothing to reconcile, so the
				// server object overwrites the local bookmark file as it is.
				CommentHelper.getInstance().saveJsonToFile(unzipFolder + fileName + BookHelper.bookmarkFile, svrBookmarkObj);
				return svrBookmarkObj.toString();
			}
			AppLog.debugMessage("server : " + svrBookmarkObj.toString(1));
			// Both objects must carry FLK_BOOKMARK_LIST. A missing list throws JSONException, and
			// the catch returns null before anything is saved.
			JSONArray svrBookmarkArray = svrBookmarkObj.getJSONArray("FLK_BOOKMARK_LIST");
			JSONArray locBookmarkArray = localBookmarkObj.getJSONArray("FLK_BOOKMARK_LIST");

			// The two filters below test the deletion history in opposite ways. Server entries are
			// kept only when their id is absent from it, and local entries only when their id is
			// present, so no id can be added by both loops.
			JSONArray bookmarkArray = new JSONArray();

			// 삭제 북마크리스트에 없는 서버 북마크만 추가
			for (int i = 0; i < svrBookmarkArray.length(); i++) {
				// The deletion history is an object keyed by bookmark id. Any id listed there,
				// whatever its value, drops the server copy.
				if (deletedBookmarkObj.has(svrBookmarkArray.getJSONObject(i).getString("FLK_BOOKMARK_ID")) == false) {
					bookmarkArray.put(svrBookmarkArray.getJSONObject(i));
				}
			}

			// 삭제 북마크리스트 값의 첫 자리가 홀수인 로컬 북마크만 추가
			for (int i = 0; i < locBookmarkArray.length(); i++) {
				if (deletedBookmarkObj.has(locBookmarkArray.getJSONObject(i).getString("FLK_BOOKMARK_ID")) == true) {
					String value = deletedBookmarkObj.getString(locBookmarkArray.getJSONObject(i).getString("FLK_BOOKMARK_ID"));

					// Only the first character of the history value is parsed, as a single digit.
					// A value starting with 3 keeps the local entry and one starting with 2 drops
					// it. A non-digit first character throws NumberFormatException, and an empty
					// value throws from substring; neither is caught by the JSONException handler.
					if(Integer.parseInt(value.substring(0, 1)) % 2 == 1) {
						bookmarkArray.put(locBookmarkArray.getJSONObject(i));
					}
				}
			}

			// The merged list replaces only the list inside the local object, so any other
			// top-level keys of the local file survive into the saved result.
			localBookmarkObj.put("FLK_BOOKMARK_LIST", bookmarkArray);
			AppLog.debugMessage("merge : " + localBookmarkObj.toString(1));

			// fileobj.toString() is the same path that was read at the top, so the merge
			// overwrites the local bookmark file.
			CommentHelper.getInstance().saveJsonToFile(fileobj.toString(), localBookmarkObj);

			return localBookmarkObj.toString();
		} catch (JSONException ex) {
			AppLog.errorWithTrace("Viewer", ex);
			return null;
		}
	}

	/**
	 * Json 규격 Bookmark 생성
	 * 
	 * @param jsonUserObj Original Server NDDS Data
	 * @return Bookmark JsonObject
	 */
	public JSONObject convertToBookmarkFormat(String jsonUserObj) {
		if (jsonUserObj == null) {
			return null;
		}

		try {
			JSONObject srcJSONObject = new JSONObject(jsonUserObj);
			// Input without a CustomAnnotation key is taken to be already in bookmark format and
			// is returned as parsed, unchanged.
			if (srcJSONObject.has("CustomAnnotation") == false) {
				return srcJSONObject;
			}
			JSONObject tgtJSONObject = new JSONObject();

			// Bookmark
			JSONObject srcAnnotationJSONObject = srcJSONObject.getJSONObject("CustomAnnotation");
			JSONArray srcBookmarkJsonArray = srcAnnotationJSONObject.getJSONArray("BookMark");
			JSONArray tgtBookmarkJsonArray = convertBookmarks(srcBookmarkJsonArray);

			tgtJSONObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK");
			tgtJSONObject.put("FLK_BOOKMARK_VERSION", "2.0");
			tgtJSONObject.put("FLK_BOOKMARK_LIST", tgtBookmarkJsonArray);

			return tgtJSONObject;
		} catch (Exception ex) {
			// Any failure, such as a missing BookMark array or a bad field in one entry, makes the
			// whole conversion return null rather than a partial list.
			AppLog.errorWithTrace("Viewer", ex);
		}
		return null;
	}

	/**
	 * Server Bookmark Array Converts to Server Format(Hard coding)
	 * 
	 * @param bookmarkArray Server Original Bookmark Array
	 * @return 변환된 북마크 JSONArray
	 * @throws JSONException JSONException
	 */
	private JSONArray convertBookmarks(JSONArray bookmarkArray) throws JSONException {
		JSONArray tgtBookmarkArray = new JSONArray();
		int bookmarkSize = bookmarkArray.length();
		for (int i = 0; i < bookmarkSize; i++) {
			JSONObject tgtBookmarkObject = new JSONObject();
			JSONObject bookmarkObject = bookmarkArray.getJSONObject(i);
			// normalizeBookmark changes the source object in place and returns null for entries
			// without a usable percent or chapter text. Those entries are skipped, so the output
			// can be shorter than the input.
			bookmarkObject = normalizeBookmark(bookmarkObject);
			if (bookmarkObject == null) {
				continue;
			}
			String modifyDateTime;
			modifyDateTime = bookmarkObject.getString("CreateTime");
			// A CreateTime without colons is taken to be in the dashed yyyy-MM-dd-HH-mm-ss form
			// and is rewritten as yyyy-MM-dd HH:mm:ss. Both formats use the same zone, so the
			// clock value does not shift. If parsing fails, the original string is kept.
			if (!modifyDateTime.contains(":")) {
				try {
					SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
					date_format.setTimeZone(tz);
					Date utilDate = date_format.parse(modifyDateTime);

					SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					format2.setTimeZone(tz);
					modifyDateTime = format2.format(utilDate);
				} catch (ParseException ex) {
					AppLog.errorWithTrace("Viewer", ex);
				}
			}

			tgtBookmarkObject.put("FLK_BOOKMARK_ID", bookmarkObject.getLong(""));
			// getDouble accepts the percent whether it is stored as a number or as numeric text,
			// since normalizeBookmark only checked that it is non-blank.
			tgtBookmarkObject.put("FLK_BOOKMARK_PERCENT", bookmarkObject.getDouble("PercentInChapter"));
			tgtBookmarkObject.put(
					"FLK_BOOKMARK_CHAPTER_NAME",
					bookmarkObject.getJSONObject("Content").getString(
							"#cdata-section"));
			tgtBookmarkObject.put("FLK_BOOKMARK_CREATION_TIME", modifyDateTime);
			// Color is always 1 here because normalizeBookmark overwrites it.
			tgtBookmarkObject.put("FLK_BOOKMARK_COLOR", bookmarkObject.getInt("Color"));
			tgtBookmarkObject.put("FLK_BOOKMARK_PATH", "");
			tgtBookmarkObject.put("FLK_BOOKMARK_FILE", "");
			tgtBookmarkObject.put("FLK_BOOKMARK_TYPE", "");
			tgtBookmarkObject.put("FLK_BOOKMARK_TEXT", "");
			// ChapterIndex must be present as an int. If it is not, the JSONException reaches
			// convertToBookmarkFormat, which then returns null for the whole list.
			tgtBookmarkObject.put("FLK_BOOKMARK_EXTRA1",
					bookmarkObject.getInt("ChapterIndex"));
			tgtBookmarkObject.put("FLK_BOOKMARK_EXTRA2", "");
			tgtBookmarkObject.put("FLK_BOOKMARK_EXTRA3", "");

			tgtBookmarkArray.put(tgtBookmarkObject);
		}
		return tgtBookmarkArray;
	}

	/**
	 * bookmark 데이터가 정상적인지 체크한다. 북마크 정보 최신화 및 데이터를 정상으로 처리한다.
	 * 
	 * @param bookmark bookmark json object
	 * @return 만약 북마크 정보가 정상이라면 json, 아니면 null
	 */
	private JSONObject normalizeBookmark(JSONObject bookmark) {
		try {
			Date date;
			String modifyDateTime;
			long modifyTime;
			// The timestamp field is normalized to epoch seconds stored as a string. A
			// 10-character value is read as seconds, any other non-blank value is parsed by the
			// formatter and converted to seconds, and a missing or blank value takes the current
			// time.
			if (bookmark.has("")
					&& bookmark.getString("").trim().length() > 0) {
				modifyDateTime = bookmark.getString("");
				if (modifyDateTime.length() == 10) {
					bookmark.put("", modifyDateTime);
					// The 1000L factor turns seconds into the milliseconds Date expects, and the
					// long literal keeps the product in long arithmetic.
					date = new Date(Long.parseLong(modifyDateTime) * 1000L);
				} else {
					SimpleDateFormat date_format = new SimpleDateFormat("");
					TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
					date_format.setTimeZone(tz);
					date = date_format.parse(modifyDateTime);
					modifyTime = date.getTime() / 1000L;
					bookmark.put("", String.valueOf(modifyTime));
				}
			} else {
				date = new Date();
				modifyTime = date.getTime() / 1000L;
				bookmark.put("", String.valueOf(modifyTime));
			}

			// An entry is rejected unless PercentInChapter is non-blank and Content holds a
			// non-blank #cdata-section.
			if (!(bookmark.has("PercentInChapter")
					&& bookmark.getString("PercentInChapter").trim().length() > 0

					&& bookmark.has("Content")
					&& bookmark.getJSONObject("Content")
							.has("#cdata-section")
					&& bookmark.getJSONObject("Content")
							.getString("#cdata-section").trim().length() > 0)) {
				return null;
			}

			// Color is forced to 1 for every entry that passes validation.
			bookmark.put("Color", 1);

			// A missing or blank CreateTime is filled from the date worked out above, in Seoul
			// time, using the colon format that convertBookmarks passes through unchanged.
			if (!(bookmark.has("CreateTime") && bookmark
					.getString("CreateTime").trim().length() > 0)) {
				SimpleDateFormat date_format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
				date_format.setTimeZone(tz);
				bookmark.put("CreateTime", date_format.format(date));
			}
		} catch (JSONException ex) {
			// JSON and date-parse failures discard only this entry. A NumberFormatException from
			// Long.parseLong is neither type, so it propagates to the caller.
			return null;
		} catch (ParseException ex) {
			return null;
		}
		return bookmark;
	}

	/**
	 * Local Bookmark Data과 Server Bookmark Data 비교
	 * 
	 * @param local local bookmark
	 * @param server server bookmark
	 * @return 병합된 북마크 JSONObject
	 */
	public JSONObject mergeBookmarkLists(String local, JSONObject server) {
		JSONObject tgtBookmarkObject = new JSONObject();
		try {
			JSONObject locBookmarkObject = new JSONObject(local);
			JSONArray locBookmarkArray = locBookmarkObject.getJSONArray("FLK_BOOKMARK_LIST");
			JSONArray serBookmarkArray = server.getJSONArray("FLK_BOOKMARK_LIST");

			JSONArray bookmarkArray = new JSONArray();
			// Every local entry is kept. A server entry is appended only when no local entry has
			// the same FLK_BOOKMARK_ID, so on a clash the local copy wins. The check is a nested
			// scan over both lists.
			for (int i = 0; i < locBookmarkArray.length(); i++) {
				bookmarkArray.put(locBookmarkArray.getJSONObject(i));
			}
			for (int j = 0; j < serBookmarkArray.length(); j++) {
				final String bookmarkId = serBookmarkArray.getJSONObject(j).getString("FLK_BOOKMARK_ID");
				boolean isNew = true;
				for (int i = 0; i < locBookmarkArray.length(); i++) {
					final JSONObject locBkObj = locBookmarkArray.getJSONObject(i);
					final String locBkId = locBkObj.getString("FLK_BOOKMARK_ID");
					if (locBkId.equals(bookmarkId)) {
						isNew = false;
					}
				}
				if (isNew) {
					bookmarkArray.put(serBookmarkArray.getJSONObject(j));
				}
			}

			tgtBookmarkObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_BOOKMARK");
			tgtBookmarkObject.put("FLK_BOOKMARK_VERSION", "2.0");
			tgtBookmarkObject.put("FLK_BOOKMARK_LIST", bookmarkArray);
			AppLog.debugMessage("merge two object " + tgtBookmarkObject);
		} catch (JSONException ex) {
			AppLog.errorWithTrace("Viewer", ex);
		}
		// The result is never null; after a JSON error it may be empty or lack some keys.
		return tgtBookmarkObject;
	}

	/**
	 * Parses FLK_READPOSITION_LIST into BookInfo objects and stores their server positions through
	 * BookDao before returning them. A JSON error returns null and skips the database update.
	 */
	public ArrayList<BookInfo> parseReadPositions(String jsonStrData) {
		AppLog.logDebug("SyncDataManager", "setAudioReadPositione");

		ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
		try {
			JSONArray listArray = new JSONObject(jsonStrData)
					.getJSONArray("FLK_READPOSITION_LIST");

			for (int i = 0; i < listArray.length(); ++i) {

				BookInfo bookInfo = new BookInfo();

				Object obj = listArray.getJSONObject(i).get(
						"FLK_READPOSITION_PLAY_TIME");

				// The play time may arrive as an Integer, a Double or a numeric String. Any other
				// type, such as Long, leaves serverReadPosition unassigned, and a non-numeric
				// string throws NumberFormatException.
				if (obj instanceof Integer) {

					bookInfo.serverReadPosition = (Integer) listArray
							.getJSONObject(i).get(
									"FLK_READPOSITION_PLAY_TIME");

				} else if (obj instanceof Double) {

					bookInfo.serverReadPosition = (Double) listArray
							.getJSONObject(i).get(
									"FLK_READPOSITION_PLAY_TIME");

				} else if (obj instanceof String) {

					bookInfo.serverReadPosition = Double.parseDouble((String) obj);

				}

				// The cast requires the sub-barcode to be a JSON string; a number here throws
				// ClassCastException.
				bookInfo.subBarcode = (String) listArray.getJSONObject(i).get(
						"FLK_READPOSITION_SUB_BARCODE");

				bookList.add(bookInfo);
			}

			BookDao.getInstance().updateServerReadPosition(bookList);
		} catch (JSONException ex) {
			AppLog.errorWithTrace("setAudioReadPositione", ex);
			return null;
		}

		return bookList;
	}

	/**
	 * 컨텐츠 별 읽기 위치 정보 Json Object 빌드
	 *
	 * @param alSelectedBooks list of Selected Contents
	 * @return 컨텐츠 전체 읽기 위치 정보 JSON 문자열
	 */
	public String buildReadPositionJson(final ArrayList<BookInfo> alSelectedBooks) {

		// Device OS version and model are recorded alongside each book's readPostion and
		// subBarcode. On a JSON error, whatever part of the object was filled is still serialized.
		JSONObject readPositionObject = new JSONObject();
		try {

			readPositionObject.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION");
			readPositionObject.put("FLK_READPOSITION_VERSION", "2.0");
			readPositionObject.put("FLK_READPOSITION_OS_VERSION",
					DeviceUtil.Companion.getOsVersion());
			readPositionObject.put("FLK_READPOSITION_MODEL",
					DeviceUtil.Companion.getDeviceModel());

			JSONArray bookListArray = new JSONArray();

			// alSelectedBooks must not be null. An empty list yields an empty
			// FLK_READPOSITION_LIST.
			for (final BookInfo bookInfo : alSelectedBooks) {
				JSONObject bookObject = new JSONObject();
				bookObject.put("FLK_READPOSITION_PLAY_TIME",
						bookInfo.readPostion);
				bookObject.put("FLK_READPOSITION_SUB_BARCODE",
						bookInfo.subBarcode);

				bookListArray.put(bookObject);
			}

			readPositionObject.put("FLK_READPOSITION_LIST",
					bookListArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return readPositionObject.toString();
	}

	/**
	 * Null counts as read-position data. Text that is not a JSON object returns false, as does
	 * bookmark data wrapped in CustomAnnotation.
	 */
	public boolean isReadPositionData(String data) {
		if (data == null) {
			return true;
		}

		boolean isReadPositionData = false;

		try {

			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("CustomAnnotation") == false) {
				isReadPositionData = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isReadPositionData;
	}

	/**
	 * 파일에서 Json 정보 읽기
	 *
	 * @param filePath 읽기를 수행하는 파일 Full Path
	 * @return JSONObject from file
	 */
	public JSONObject readJsonFromFile(String filePath) {

		if (filePath == null) {
			return null;
		}

		try {
			File f = new File(filePath);
			// Missing and zero-length files return null before any stream is opened, and an object
			// with no keys also returns null, so callers see null for each empty case.
			if (f.exists() == false || f.length() <= 0) {
				AppLog.errorMessage("getJSONObjectFromFile() filePath not exist filePath :" + filePath);
				return null;
			}
			// readStreamBytes closes the FileInputStream in its finally block.
			byte[] buf = readStreamBytes(new FileInputStream(f));
			// The bytes are decoded with the platform default charset.
			String jsonText = new String(buf, 0, buf.length);
			AppLog.debugMessage("getJSONObjectFromFile() str : " + jsonText);
			JSONObject jsonObject = new JSONObject(jsonText);
			if (jsonObject.length() <= 0) {
				return null;
			}
			return jsonObject;
		} catch (JSONException ex) {
			AppLog.errorWithTrace("Viewer", ex);
			return null;
		} catch (FileNotFoundException ex) {
			AppLog.errorWithTrace("Viewer", ex);
			return null;
		} catch (Exception ex) {
			AppLog.errorWithTrace("Viewer", ex);
			return null;
		}
	}

	/**
	 * 스트림을 끝까지 읽어 바이트 배열로 반환
	 *
	 * @param inStream a stream to be converted to byte array
	 * @return 스트림의 전체 바이트
	 * @throws IOException IOException
	 */
	private static byte[] readStreamBytes(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = null;
		try {
			outStream = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int readlen;
			// Reads in 1024-byte chunks until read returns -1, and the output buffer grows as
			// needed.
			while ((readlen = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, readlen);
			}
			return outStream.toByteArray();
		} finally {
			// Both streams are closed even when read throws. Close errors are swallowed so they
			// cannot replace the original exception or the result.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignored) {

				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ignored) {

				}
			}
		}
	}

	/**
	 * read position 파일과 로컬 데이터 비교
	 *
	 * @param serverData 서버 read position JSON 문자열
	 * @param localPath 로컬 read position 파일 경로
	 * @return 리드 포지션이 동일 하면 true 아니면 false
	 */
	public boolean isReadPositionSame(String serverData, String localPath) {
		AppLog.logDebug("SyncDataManager", "checkReadPositionSame");
		try {
			JSONObject server = new JSONObject(serverData);
			JSONObject local = readJsonFromFile(localPath);

			if (local == null) {
				AppLog.logDebug("SyncDataManager", "checkReadPositionSame localFile not exist..");
				return false;
			}

			boolean serverReadFile = false;
			boolean localReadFile = false;

			// A field counts as present only when its key exists and is not JSON null.
			if (server.has("FLK_READPOSITION_FILE") && !server.isNull("FLK_READPOSITION_FILE")) {
				serverReadFile = true;
			} else {
				serverReadFile = false;
			}

			if (local.has("FLK_READPOSITION_FILE") && !local.isNull("FLK_READPOSITION_FILE")) {
				localReadFile = true;
			} else {
				localReadFile = false;
			}

			// When both sides name a file, the file, path and time must all match. get throws for
			// a missing path or time, which ends in the catch and returns false.
			if (serverReadFile == true && localReadFile == true) {
				AppLog.logDebug("SyncDataManager", "checkReadPositionSame file ok");
				boolean isFileCheck = false;
				boolean isPathCheck = false;
				boolean isTimeCheck = false;

				// equals compares the parsed values by type as well, so a number parsed as Integer
				// never equals the same number parsed as Double.
				isFileCheck = server.get("FLK_READPOSITION_FILE").equals(local.get("FLK_READPOSITION_FILE"));
				isPathCheck = server.get("FLK_READPOSITION_PATH").equals(local.get("FLK_READPOSITION_PATH"));
				isTimeCheck = server.get("FLK_READPOSITION_TIME").equals(local.get("FLK_READPOSITION_TIME"));

				AppLog.logDebug("SyncDataManager", "checkReadPositionSame serverTime ==> " + server.get("FLK_READPOSITION_TIME"));
                AppLog.logDebug("SyncDataManager", "checkReadPositionSame localTime ==> " + local.get("FLK_READPOSITION_TIME"));

				if (isFileCheck && isPathCheck && isTimeCheck) {
					AppLog.logDebug("SyncDataManager", "checkReadPositionSame path ok");
					return true;
				}
			} else {

				// Otherwise the comparison falls back to the page. If either side lacks a page,
				// including when only one side has a file, the result is false.
				boolean serverPage = false;
				boolean localPage = false;

				if (server.has("FLK_READPOSITION_PAGE") && !server.isNull("FLK_READPOSITION_PAGE")) {
					serverPage = true;
				} else {
					serverPage = false;
				}

				if (local.has("FLK_READPOSITION_PAGE") && !local.isNull("FLK_READPOSITION_PAGE")) {
					localPage = true;
				} else {
					localPage = false;
				}

				if (serverPage && localPage) {
					AppLog.logDebug("SyncDataManager", "checkReadPositionSame page ok");
					boolean isPage = false;
					isPage = server.get("FLK_READPOSITION_PAGE").equals(local.get("FLK_READPOSITION_PAGE"));
					return isPage;
				}

			}
		} catch (JSONException e) {
			AppLog.errorWithTrace("checkReadPositionSame", e);
		}
		return false;
	}

	/**
	 * 리드포지션 파일 삭제
	 */
	public void deleteReadPositionFile(String unzipFolder) {
		try {
			// Only the single file at this location in the folder is removed. A missing file is
			// ignored, and the result of delete is not checked.
			File fileobj = new File(unzipFolder + "/" + BookmarkFileUtil.getTempFileName(""));
			if (fileobj.exists()) {
				fileobj.delete();
			}

		} catch (Exception ex) {
			AppLog.errorWithTrace("Viewer", ex);
		}
	}

	/**
	 * 북마크 파일 삭제
	 */
	public void deleteBookmarkFile(String unzipFolder) {

		try {
			// Removes the single file at this location in the folder in the same way, ignoring a
			// missing file and logging any exception.
			File fileobj = new File(unzipFolder + "/" + BookmarkFileUtil.getStoragePath(""));
			if (fileobj.exists()) {
				fileobj.delete();
			}

		} catch (Exception ex) {
			AppLog.errorWithTrace("Viewer", ex);
		}
	}
}
