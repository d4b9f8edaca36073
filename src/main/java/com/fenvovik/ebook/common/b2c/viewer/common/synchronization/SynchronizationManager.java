/*
 * Synchronizes one book's bookmarks, highlights and read position between local files and a server
 * annotation API, then reports a result code to a SyncListener. startSync stores the sync type and
 * viewer book info and starts a background task. That task claims the manager by moving status off
 * READY, migrates an old read-position file, checks the network and the user, and fetches the
 * server's annotations. The response is decoded and split by comment type into three merges; each
 * sets its own state field and calls uploadComments, which acts only once all three are set, then
 * posts the collected changes or finishes at once when there are none. Every path ends in
 * finishSync, which returns status to READY, hands the result to the callback and clears the merge
 * state.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.synchronization;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.model.AnnotationDataInfo;
import com.fenvovik.ebook.common.b2c.model.AnnotationDataListInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SeriesBookInfoList;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.TouchPoint;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import annotation.AnnotationFilter;
import app.db.BookDao;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import logging.AppLog;
import app.prefs.AppPreferences;
import sync.AnnotationDataManager;
import sync.ReadPositionMerger;
import app.sync.SyncDataManager;
import userinfo.BookmarkUserInfo;

import viewer.StoragePaths;

public class SynchronizationManager {
	private static final String TAG = "SynchronizationManager";

	/**
	 * READY marks the idle state; the other values are requested sync kinds. OPEN prefers the
	 * server read position and never queues one for upload; CLOSE, SYNC, READ_POSITION_LOCAL and
	 * READ_POSITION_SERVER allow a read-position upload, and SYNC also stamps this device and the
	 * current time on success.
	 */
	public enum SYNC_TYPE {
		READY, OPEN, CLOSE, SYNC, READ_POSITION_LOCAL, READ_POSITION_SERVER
	}

	/**
	 * Passed to every API call and back to the callback in finishSync.
	 */
	private final Context context;

	/**
	 * Supplies rootPath and fileType, which decide every local file path and which merge variants
	 * run.
	 */
	private final BookInfo book;

	private final SyncListener callback;

	private BookInfo2 viewerInfo;

	/**
	 * READY while idle; during a run it holds the requested type and decides merge behaviour.
	 * Volatile because finishSync writes it outside any lock.
	 */
	private volatile SYNC_TYPE status = SYNC_TYPE.READY;

	/**
	 * Requested type, copied into status when a run starts; syncConfigReceive reads this field,
	 * not status, to pick the fetch commentType.
	 */
	private SYNC_TYPE syncType;

	/**
	 * Device label and date passed to the callback on success: taken from the server response, or
	 * replaced with this device's model and the current time when status is SYNC.
	 */
	private String syncDevice;

	private String syncDate;

	/**
	 * Server flag from the fetch; only "Y" lets the merges run.
	 */
	private String annotationSyncYn;

	/**
	 * Read-position JSON handed to the callback, and uploaded when queued; an empty string means
	 * nothing to apply. Null until a read-position merge first sets it.
	 */
	private String readPosition;
	
	/**
	 * bookmarkData, highlightData and positionState stay null until their merge finishes;
	 * uploadComments waits until all three are non-null.
	 */
	private String bookmarkData = null;
	
	private String highlightData = null;
	
	/**
	 * syncReadPosition sets this to "" purely as a completion marker; only its null check is ever
	 * used.
	 */
	private String positionState = null;

	/**
	 * Changes to upload, created fresh by mergeCommentList; each entry is Base64 text with type B,
	 * M or P.
	 */
	private ArrayList<AnnotationDataListInfo> commentList;

	/**
	 * The callback receives the outcome of every run through finishSync.
	 */
	public SynchronizationManager(Context context, BookInfo book, SyncListener callback) {
		this.context = context;
		this.book = book;
		this.callback = callback;
	}

	/**
	 * SyncTask
	 */
	private class SyncTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
		}

		/**
		 * The synchronized check-and-set lets at most one run be active per manager: a task
		 * started while status is not READY returns false without calling the callback. The return
		 * value goes nowhere, since onPostExecute is empty.
		 */
		@Override
		protected Boolean doInBackground(Object... objects) {
			synchronized (SynchronizationManager.this) {
				if(status != SYNC_TYPE.READY){
					return false;
				}
				status = syncType;
			}

			AppLog.info5("SynchronizationManager START");
    		// Status took the requested type above, and merge code throughout reads status, not
    		// syncType. finishSync sets it back to READY.
    		// 읽기위치 파일 마이그레이션
    		migrateReadPositionFile();
    		// Without an available network or with checkLock failing, the run ends with code 1002.
    		if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
    			// A run needs a user with non-empty userId and subBarcode and a viewer info set by
    			// startSync; otherwise it ends with 1000.
    			if (isBookmarkSyncUserValid() && viewerInfo != null) {
    				syncConfigReceive(viewerInfo);
				}
    			else {
    				finishSync(1000, "error", "error");
				}
    			// true only means the fetch was started; the real result arrives later through
    			// finishSync.
    			return true;
    		}

			finishSync(1002, "error", "error");
			return false;
		}
	}

	/**
	 * Only changes the type for the next run. With no viewer info yet it reports 1000 at once, and
	 * finishSync also forces status to READY.
	 */
	public synchronized void setSyncType(SYNC_TYPE type){
    	syncType = type;
		if(viewerInfo == null){
			finishSync(1000, "error", "error");
		}
	}

	/**
	 * syncType and viewerInfo are both written under this lock before the task is queued on the
	 * shared thread pool.
	 */
	public synchronized void startSync(SYNC_TYPE type, BookInfo2 viewerBookInfo){
    	syncType = type;

		viewerInfo = viewerBookInfo;
		new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * 읽기 위치 파일을 마이그레이션한다.
	 */
	private void migrateReadPositionFile() {
		// Copies an old readposition.ebf from the per-barcode folder under B2CPhoneUserData into
		// readposition_bak.flk, for file types "5" and "9" only. It stops early when
		// readposition.flk or the backup already exists, so once the backup is made later calls do
		// nothing. Any exception is swallowed and the sync carries on.
		try {
			String storagePath = book.rootPath;

			if(book.fileType.equals("5") || book.fileType.equals("9")) {
				String syncFilePath = StoragePaths.getFilePath(storagePath, "readposition.flk");
				File syncFile = new File(syncFilePath);
				if (syncFile.exists()) {
					return;
				}

				// 읽기위치동기화 파일의 백업파일(*_bak)이 존재하면 마이그레이션 하지 않는다.
				String bakFilePath = StoragePaths.getFilePath(storagePath, "readposition_bak.flk");
				File bakSyncFile = new File(bakFilePath);
				if (bakSyncFile.exists()) {
					return;
				}

				// 이전 버전의 읽기위치 구간 파일이 있는 경우 이전한다.
				String beforeStorageRootPath = StoragePaths.storageRoot + "B2CPhoneUserData" + File.separator + BookmarkFileUtil.getSyncBarcode(book);
				// The old folder is keyed by BookmarkFileUtil.getSyncBarcode(book), not by the
				// book's root path.
				String readPositionPath = StoragePaths.getFilePath(beforeStorageRootPath, "readposition.ebf");
				File readPositionFile = new File(readPositionPath);
				if (readPositionFile.exists() == false) {
					return;
				}

				File src = new File(readPositionPath);
				File dst = new File(bakFilePath);
				if (dst.exists() == false) {
					// The backup file is created empty first, then overwritten by the channel
					// copy.
					dst.createNewFile();
				}
				FileUtil2.copyFileChannel(src, dst);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the identity of the book keyed by ViewerState.getLastSyncTime() narrowed to int, so a
	 * value above Integer.MAX_VALUE wraps (4294967297L becomes 1). It is true only when userId and
	 * subBarcode are both non-empty; barCode is read but not checked. Any exception during the
	 * lookup gives false.
	 */
	private boolean isBookmarkSyncUserValid() {
		boolean result = false;

		AppLog.info5("*사용자정보 DB조회 : sValidUserinfoForBookmarkSync");
		try {
			long lBookId = ViewerState.getLastSyncTime();
			HashMap<String, String> hashMap = BookDao.getInstance().getBookIdentity((int)lBookId);

			BookmarkUserInfo bookmarkUserInfo = new BookmarkUserInfo();
			bookmarkUserInfo.setUserId(hashMap.get("userId"));
			bookmarkUserInfo.setBarcode(hashMap.get("barCode"));
			bookmarkUserInfo.setSubBarcode(hashMap.get("subBarcode"));

			if (bookmarkUserInfo.getUserId() != null && !"".equals(bookmarkUserInfo.getUserId()) && bookmarkUserInfo.getSubBarcode() != null && !"".equals(bookmarkUserInfo.getSubBarcode())) {
				result = true;
			}
		} catch (Exception e) {
			AppLog.errorWithTrace("Viewer", e);
		}

		return result;
	}

	/**
	 * 동기화 완료
	 */
	private void finishSync(int resultCode, String device, String date) {
		// Result codes used in this class: 0 success or nothing to upload, 1 an exception while
		// fetching or uploading, 2 server sync disabled, 1000 no viewer info, an invalid user or
		// an upload reporting no change, 1001 a fetch or upload failure code, 1002 the network
		// check failed.
		AppLog.infoTagged(TAG, "SynchronizationManager END");
		// Status is READY before the callback runs, so a sync started from the callback is not
		// turned away by the READY check.
		status = SYNC_TYPE.READY;

		callback.synchronize(context, resultCode, device, date, readPosition, useLocalPosition);

		// Cleared after the callback so the next run's uploadComments gate starts from nothing.
		positionState = null;
		bookmarkData = null;
		highlightData = null;
	}

	/**
	 * 주석 정보가 없거나 모든 작업 완료되면 주석 저장 api 호출
	 * @param viewerBookInfo
	 */
	private synchronized void uploadComments(BookInfo2 viewerBookInfo){

			// The first two merges to finish return here without doing anything; the third passes.
			// The fields are reset at once, and the method is synchronized, so the check and the
			// reset happen together.
			if (bookmarkData != null && highlightData != null && positionState != null) {
				bookmarkData = null;
				highlightData = null;
				positionState = null;

				// 주석 정보가 없거나
				if(commentList == null || commentList. size() < 1) {
					commentList = null;
					AppLog.infoTagged(TAG, "주석 데이터 없음: sendUpLoadData");

					// Only a SYNC run stamps this device and the time. Other types report the
					// device and date from the server response, which keep earlier values, or
					// null, when the fetch returned 0001.
					if (status == SYNC_TYPE.SYNC) {
						syncDevice = "Android (" + DeviceUtil.Companion.getDeviceModel() + ")";
						SimpleDateFormat new_df = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
						syncDate = new_df.format(new Date());
					}

					finishSync(0, syncDevice, syncDate);
					return;
				}

				AppLog.infoTagged(TAG, "주석 저장 : sendUpLoadData");

				ApiRequest uploadRequest = new ApiRequest(Endpoint.ViewerEndpoints.annotationPost);
				uploadRequest.addParam("barcode", viewerBookInfo.getBarcode());
				// subBarcode is the barcode itself for device type "A" or device kind "002",
				// otherwise the sub barcode value; the fetch request uses the same rule.
				uploadRequest.addParam("subBarcode", viewerBookInfo.getDeviceType().equals("A") || viewerBookInfo.getDeviceKind().equals("002") ? viewerBookInfo.getBarcode() : viewerBookInfo.getSubBarcodeValue());
				uploadRequest.addParam("fileType", viewerBookInfo.getFileType());
				uploadRequest.addParam("commentList", commentList);
				// Released after being added as a parameter; the next run starts from a new list
				// in mergeCommentList.
				commentList = null;

				ApiClient.send(context, uploadRequest, false, new ApiCallback() {
					@Override
					public void onResponse(ApiResponse response) {
						// Stays 1 when parsing the response throws.
						int resultC = 1;
						try {
							JSONObject commentUploadJson = new JSONObject(response.getBody());
							String result = commentUploadJson.getString("resultCode");

							// 0002 means nothing changed and reports 1000, 0000 reports 0, any
							// other code reports 1001. A response for another endpoint falls
							// through and reports 1.
							if (response.getEndpoint() == Endpoint.ViewerEndpoints.annotationPost) {
								if (result.equals("0002")) {
									AppLog.infoTagged(TAG, "주석 변경된 값 없음: sendUpLoadData");
									resultC = 1000;
								} else if (result.equals("0000")) {
									AppLog.infoTagged(TAG, "주석 저장 성공: sendUpLoadData");

									if (status == SYNC_TYPE.SYNC) {
										syncDevice = "Android (" + DeviceUtil.Companion.getDeviceModel() + ")";
										SimpleDateFormat new_df = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.KOREA);
										syncDate = new_df.format(new Date());
									}

									finishSync(0, syncDevice, syncDate);
									return;
								} else {
									AppLog.infoTagged(TAG, "주석 저장 실패: sendUpLoadData");
									resultC = 1001;
								}
							}
						} catch (Exception e) {
							AppLog.errorTaggedWithTrace(TAG, "Synchronize", e);
						}
						finishSync(resultC, "error", "error");
					}
				}, false);
			}
	}

	/**
	 * Passed to the callback together with readPosition; true means keep the local position. Set
	 * by syncReadPosition.
	 */
	boolean useLocalPosition;
	/**
	 * The return value means "use the local position, nothing to upload". With no server data it
	 * is true only when the local file is also empty. When server and local match it is true with
	 * an empty readPosition. When they differ it is false, and readPosition holds the side chosen
	 * by status: server for READ_POSITION_SERVER and OPEN, local otherwise (server if no local file).
	 */
	private boolean resolveReadPosition(String serverReadPositionJson) {
		// The local side is readposition.flk in the book root. If reading it fails for any reason,
		// localJson stays null and the local side counts as missing.
		String filePath = StoragePaths.getFilePath(book.rootPath, "readposition.flk");
		String localJson = null;

		try {
			// 로컬 데이터 가져오기
			localJson = SyncDataManager.getInstance().readJsonFromFile(filePath).toString();
		} catch (Exception ignored) {

		}

		// Case 1: 서버 데이터 없는 경우
		if (serverReadPositionJson == null || serverReadPositionJson.equals("")) {
			// Example: server empty and local missing gives readPosition "" and true; server empty
			// and local present gives the local JSON and false.
			AppLog.debugTagged(TAG, "readPositionData  null");
			readPosition = (localJson == null) ? "" : localJson;
			return readPosition.equals("");
		}

		// Case 2: 서버 == 로컬 (같음)
		if (SyncDataManager.getInstance().isReadPositionSame(serverReadPositionJson, filePath)) {
			// Equality is decided by SyncDataManager comparing the server JSON with the file
			// itself, not with localJson.
			readPosition = "";
			return true;
		}

		// Case 3: 서버 != 로컬
		// 동기화 타입별 우선 데이터 선택
		if (status.equals(SYNC_TYPE.READ_POSITION_LOCAL)) {
			// 로컬 우선
			readPosition = (localJson == null) ? serverReadPositionJson : localJson;
		} else if (status.equals(SYNC_TYPE.READ_POSITION_SERVER) || status == SYNC_TYPE.OPEN) {
			// 서버 우선
			readPosition = serverReadPositionJson;
		} else {
			// 로컬 우선
			readPosition = (localJson == null) ? serverReadPositionJson : localJson;
		}

		// Every differing case returns false, so syncReadPosition queues readPosition for upload
		// whenever status allows it, even when the server side was chosen, as with
		// READ_POSITION_SERVER.
		return false;
	}

	/**
	 * Picks the read position for the callback and decides whether to queue it for upload, then
	 * sets positionState to "" and calls uploadComments. Device type "A" or kind "002" goes
	 * through handleLocalSync; all others go through resolveReadPosition.
	 */
	private void syncReadPosition(BookInfo2 viewerBookInfo,String readPositionComment) {
		boolean useLocal;

		// ===== 1. 로컬 동기화 대상 처리 =====
		if (viewerBookInfo.getDeviceType().equals("A") || viewerBookInfo.getDeviceKind().equals("002")) {
			// 로컬 동기화 처리
			useLocal = handleLocalSync(viewerBookInfo, readPositionComment);
		} else {
			useLocal = resolveReadPosition(readPositionComment);
		}
		// May be overridden below when the server sent no read position.
		useLocalPosition = useLocal;

		// ===== 2. commentList 업데이트 여부 결정 =====
		boolean shouldUpdateCommentList = (status == SYNC_TYPE.CLOSE ||status == SYNC_TYPE.SYNC || status.equals(SYNC_TYPE.READ_POSITION_LOCAL) || status.equals(SYNC_TYPE.READ_POSITION_SERVER));

		// ===== 3. 읽기위치 전송 =====
		if (!useLocal && shouldUpdateCommentList && !readPosition.equals("")) {
			// Queued only when a position was chosen (useLocal false), status is neither OPEN nor
			// READY, and readPosition is non-empty; the data is Base64 of the UTF-8 bytes without
			// line wraps, type P.
			commentList.add(
					createCommentInfo(
							String.valueOf(Base64.encodeToString(readPosition.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)),
							"P"
					)
			);
		}


		// This runs after queuing. Example: status CLOSE, no server P entry, local file present:
		// resolveReadPosition returns false with the local JSON, the JSON is queued, then the
		// callback still gets "" and true.
		if(readPositionComment == null || readPositionComment.equals("")) {
			// 서버 읽기위치가 없으면 읽기위치를 비우고 로컬 사용으로 처리
			readPosition = "";
			useLocalPosition = true;
		}

		// ===== 4. 업로드 시작 =====
		// 상태 업데이트
		positionState = "";
		// 업로드 시작
		uploadComments(viewerBookInfo);
		// 디버깅 로그
		AppLog.debugTagged(TAG, "serverReadPosition : " + readPosition);
	}

	/**
	 * On CLOSE, builds a read-position JSON from the series books loaded with getDeviceKindValue()
	 * and getDecryptedDieffect(), and returns false so it can be uploaded. Otherwise it passes the
	 * server comment to parseReadPositions and returns true, leaving readPosition as it was.
	 */
	private boolean handleLocalSync(BookInfo2 viewerBookInfo,String readPositionComment) {
        boolean result = true;

        if (status == SYNC_TYPE.CLOSE) {
            // 시리즈 도서 정보를 조회해 읽기위치 JSON을 만든다.
            String thisDieffect = AppPreferences.companion.getInstance().getDecryptedDieffect();
            BookDao.getInstance().loadSeriesBooksByRepBarcode(viewerBookInfo.getDeviceKindValue(), thisDieffect);
            // Copied from the static SeriesBookInfoList.seriesBookList right after the load call.
            ArrayList serverSeriesBooks = new ArrayList<>(SeriesBookInfoList.seriesBookList);
            readPosition = SyncDataManager.getInstance().buildReadPositionJson(serverSeriesBooks);
            result = false;
        } else {
            SyncDataManager.getInstance().parseReadPositions(readPositionComment);
            result = true;
        }
        return result;
    }

	/**
	 * Fetches the book's annotations with the same barcode and subBarcode rule as the upload. Any
	 * exception while building or sending the request reports 1.
	 */
	private void syncConfigReceive(final BookInfo2 viewerBookInfo) {
		AppLog.infoTagged(TAG, "주석 서버조회 : syncConfigReceive");
		ReadingTimeTracker.checkStartTime(0);

		try {
			ApiRequest configRequest = new ApiRequest(Endpoint.ViewerEndpoints.annotationGet);
			configRequest.addParam("barcode", viewerBookInfo.getBarcode());
			configRequest.addParam("subBarcode", viewerBookInfo.getDeviceType().equals("A") || viewerBookInfo.getDeviceKind().equals("002") ? viewerBookInfo.getBarcode() : viewerBookInfo.getSubBarcodeValue());
			configRequest.addParam("fileType", viewerBookInfo.getFileType());

			// "P" asks for read positions only, used for READ_POSITION_SERVER and
			// READ_POSITION_LOCAL; every other type asks for "A".
			String commentType = "A";
			if (syncType.equals(SYNC_TYPE.READ_POSITION_SERVER) || syncType.equals(SYNC_TYPE.READ_POSITION_LOCAL)) {
				commentType = "P";
				configRequest.addParam("commentType", commentType);
			}
			else {
				configRequest.addParam("commentType", commentType);
			}

			ApiClient.send(context, configRequest, false, new ApiCallback() {
				@Override
				public void onResponse(ApiResponse response) {
					try {
						JSONObject json = new JSONObject(response.getBody());

						String result = json.getString("resultCode");

						if (response.getEndpoint() == Endpoint.ViewerEndpoints.annotationGet) {
							// No server data still runs every merge with null, so local changes
							// can be uploaded.
							if(result.equals("0001")) {
								AppLog.infoTagged(TAG, "주석 서버조회 데이터 없음");
								mergeCommentList(viewerBookInfo, null);
								return;
							}
							else if (!result.equals("0000")) {
								AppLog.infoTagged(TAG, "주석 서버조회 실패: syncConfigReceive");
								finishSync(1001, "error", "error");
								return;
							}
							else {//result.equals("0000")
								AppLog.infoTagged(TAG, "주석 서버조회 성공: syncConfigReceive");
								// response 받은 데이터
								String data = json.optString("resultData");
								// json 데이터 -> java object 매핑
								Gson gson = new GsonBuilder().create();
								// resultData is mapped by Gson; if either device field is then
								// null, equals throws and the catch reports 1.
								AnnotationDataInfo annotationDataInfo = gson.fromJson(data, AnnotationDataInfo.class);

								String tempDeviceType = annotationDataInfo.getDeviceTypeName();
								String tempDeviceModel = annotationDataInfo.getDeviceModel();
								// 서버에서 보내는 장치 정보가 양쪽 다 no_data가 아닌 경우에만 장치 정보를 설정합니다.
								if (!tempDeviceType.equals("no_data") && !tempDeviceModel.equals("no_data")) {
									// Example: type T and model M give "T (M)"; if either is
									// "no_data" the label is "no_data".
									syncDevice = tempDeviceType + " (" + tempDeviceModel + ")";
								} else {
									syncDevice = "no_data";
								}

								syncDate = annotationDataInfo.getRsgtDttm();
								annotationSyncYn = annotationDataInfo.getAntnSyncYn();

								List<AnnotationDataListInfo> annotationDataList = annotationDataInfo.getAnnotationDataListInfos();

								// Any value other than "Y" reports 2 with "serverSyncNo" as device
								// and date, and no local file is touched.
								if (annotationSyncYn.equals("Y")) {
									// 주석 동기화 가능
									mergeCommentList(viewerBookInfo, annotationDataList);
								} else {
									finishSync(2, "serverSyncNo", "serverSyncNo");

									positionState = null;
									bookmarkData = null;
									highlightData = null;

									annotationSyncYn = "N";
								}
							}
						}
					} catch (Exception e) {
						// These values do not last: finishSync nulls all three after the callback.
						positionState = "";
						bookmarkData = "";
						highlightData = "";

						annotationSyncYn = "N";

						AppLog.errorTaggedWithTrace(TAG, "Synchronize", e);
						finishSync(1, "error", "error");
					                }
                }
            }, true);
		}
		catch (Exception e) {
			AppLog.errorTaggedWithTrace(TAG, "Synchronize", e);
			finishSync(1, "error", "error");
		}
	}

	/**
	 * 주석 머지 로직(읽기 위치-북마크-하이라이트)
	 * @param viewerBookInfo
	 * @param receiveCommentDataList
	 * @throws IOException
	 * @throws JSONException
	 */
	private void mergeCommentList(BookInfo2 viewerBookInfo, List<AnnotationDataListInfo> receiveCommentDataList) throws IOException, JSONException {
		// Each server entry is Base64-decoded (NO_WRAP) to UTF-8 text and routed by type: B
		// bookmark, M highlight, anything else read position. Types missing from the response are
		// then merged with null, so each merge runs at least once and the upload gate is reached.
		// Example: entries B and P only, so mergeHighlights(null) runs last and triggers the
		// upload.
		commentList = new ArrayList<>();
		boolean read = false,
			bookmark = false,
			highlight = false;

		if (receiveCommentDataList != null) {
			for (AnnotationDataListInfo commentData : receiveCommentDataList) {
				// 서버에서 base64로 인코딩한 데이터를 디코딩 (2 = NO_WRAP)
				byte[] decodedBytes = Base64.decode(commentData.getCommentData(), Base64.NO_WRAP);
				// 디코딩된 바이트를 UTF-8 문자열로 변환
				String decodedCommentData = new String(decodedBytes, StandardCharsets.UTF_8);
				String commentType = commentData.getCommentType();
				if (commentType.equals("B")) {
					bookmark = true;
					mergeBookmarks(viewerBookInfo, decodedCommentData);
				}
				else if (commentType.equals("M")) {
					highlight = true;
					mergeHighlights(viewerBookInfo, decodedCommentData);
				}
				else {
					read = true;
					syncReadPosition(viewerBookInfo, decodedCommentData);
				}
			}
		}

		if (!bookmark) {
			mergeBookmarks(viewerBookInfo, null);
		}
		if (!highlight) {
			mergeHighlights(viewerBookInfo, null);
		}
		if (!read) {
			syncReadPosition(viewerBookInfo, null);
		}
	}

	/**
	 * 하이라이트 머지
	 * @param viewerBookInfo
	 * @param receiveCommentDataList
	 * @throws IOException
	 */
	private void mergeHighlights(BookInfo2 viewerBookInfo, String receiveCommentDataList) throws IOException{
		// Book types PDF, ZIP and MP3 from FileType.getFileType skip the highlight merge and
		// report "", meaning done with nothing to upload; other types go through
		// mergeHighlightEpub.
		BookInfo bookInfo = book;
		String storagePath = bookInfo.rootPath;

		FileType.Type bookType = FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
        switch (bookType) {
            case PDF:
            case ZIP:
            case MP3:
                highlightData = "";
                break;
            default:
				highlightData = mergeHighlightEpub(receiveCommentDataList, storagePath);
                break;
        }

		if (highlightData != null && !highlightData.equals("")) {
			// Queued as type M from the platform-default-charset bytes, unlike bookmarks, which
			// use UTF-8.
			commentList.add(createCommentInfo(Base64.encodeToString(highlightData.getBytes(), Base64.NO_WRAP), "M"));
			AnnotationDataManager.getInstance().deleteTempFiles(book.rootPath);
		}
		else {
			// A null result becomes "" so the upload gate sees this merge as finished.
			highlightData = "";
		}

		uploadComments(viewerBookInfo);
	}

	/**
	 * 하이라이트 머지_(epub)
	 * @param receiveCommentDataList
	 * @param storagePath
	 * @return
	 * @throws IOException
	 */
	private String mergeHighlightEpub(String receiveCommentDataList, String storagePath) throws IOException {
		// Backs up annotation.flk to annotation_bak.flk, then has AnnotationDataManager merge the
		// server data into the book folder. When StringUtil2.isValid rejects the result, temp and
		// backup files are removed and that result is returned. Otherwise, with no server data,
		// mergedResult is read as a file path and its JSON returned; with server data the files
		// are filtered into annotationhistory.flk and mergedResult is returned as is.
		String mergeJson = "";
		AppLog.infoTagged(TAG, "highlightMergeEpub");
		ReadingTimeTracker.checkEndTime(3);
		ReadingTimeTracker.checkStartTime(4);

		String originHistoryFilePath = StoragePaths.getFilePath(storagePath, "annotation.flk");
		String backUpFilePath = StoragePaths.getFilePath(storagePath, "annotation_bak.flk");
		String newHistoryFilePath = StoragePaths.getFilePath(storagePath, "annotationhistory.flk");

		File originHistoryFile = new File(originHistoryFilePath);
		File backUpFile = new File(backUpFilePath);

		if(backUpFile.exists() == false) {
			backUpFile.createNewFile();
		}
		TouchPoint.copyFileChannel(originHistoryFile, backUpFile);

		String mergedResult = AnnotationDataManager.getInstance().mergeAnnotations(receiveCommentDataList, storagePath, "");
		AppLog.debugTagged(TAG, "highlightMergeEpub merge result : " + mergedResult);

		if(!StringUtil2.isValid(mergedResult)) {
			AppLog.infoTagged(TAG, "Annotation Same !! upload ok ");

			AnnotationDataManager.getInstance().deleteTempFiles(book.rootPath);
			AnnotationDataManager.getInstance().deleteBackupFiles(book.rootPath);
			mergeJson = mergedResult;
		}
		else {
			if(receiveCommentDataList == null) { // 머지 결과가 있고 서버 데이터가 null인 경우
				AnnotationDataManager.getInstance().deleteTempFiles(book.rootPath);
				JSONObject mergedJsonObj = SyncDataManager.getInstance().readJsonFromFile(mergedResult);
				mergeJson = mergedJsonObj.toString();
			}
			else { // 머지 결과가 있고 서버 데이터도 있는 경우
				new AnnotationFilter().filter(backUpFilePath, originHistoryFilePath, originHistoryFilePath, newHistoryFilePath);
				String filteredResult = AnnotationDataManager.getInstance().filterAnnotations(receiveCommentDataList, newHistoryFilePath);

				AnnotationDataManager.getInstance().deleteBackupFiles(book.rootPath);
				AnnotationDataManager.getInstance().deleteBackupFiles(backUpFile.getPath());
				AnnotationDataManager.getInstance().deleteTempFiles(book.rootPath);

				AppLog.debugTagged(TAG, "highlightMergeEpub filter result : " + filteredResult);

				// The filter result only affects logging; the return value is mergedResult either
				// way.
				if (!StringUtil2.isValid(filteredResult)) {
					AppLog.infoTagged(TAG, "Annotation Same !! upload ok");
				}
				mergeJson = mergedResult;
			}
		}

		return mergeJson;
	}

		/**
		 * 북마크 동기화
		 */
		private void mergeBookmarks(BookInfo2 viewerBookInfo, String receiveCommentDataList) throws IOException, JSONException {
				// Dispatches on book.fileType: "1" uses mergeBookmarkPdf, "8" mergeBookmarkZip,
				// any other value mergeBookmarkEpub. A non-empty result is queued as type B from
				// UTF-8 bytes and the local bookmark file is deleted; otherwise "" marks the merge
				// done. Exceptions propagate up to the fetch callback, which reports 1.
				String bookmarkFilePath = StoragePaths.getFilePath(book.rootPath, "bookmark.flk");
				String storagePath = book.rootPath;

				if (book.fileType.equals("1")) {
						bookmarkData = mergeBookmarkPdf(receiveCommentDataList, storagePath);
				}
				else if (book.fileType.equals("8")) {
						bookmarkData = mergeBookmarkZip(receiveCommentDataList, storagePath, bookmarkFilePath, viewerBookInfo.getBarcode());
				}
				else {
						bookmarkData = mergeBookmarkEpub(receiveCommentDataList, storagePath, bookmarkFilePath, viewerBookInfo.getBarcode());
				}

				if (bookmarkData != null && !bookmarkData.equals("")) {
					commentList.add(createCommentInfo(Base64.encodeToString(bookmarkData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "B"));

					SyncDataManager.getInstance().deleteBookmarkFile(book.rootPath);
				}
				else {
				bookmarkData = "";
				}

			uploadComments(viewerBookInfo);
			}

	/**
	 * 북마크 머지_(epub)
	 * @param serverFilePath
	 * @param localDataDirPath
	 * @param localDataFilePath
	 * @param barcode
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private String mergeBookmarkEpub(String serverFilePath, String localDataDirPath, String localDataFilePath, String barcode) throws IOException, JSONException {
		// Works against the old per-barcode folder under B2CPhoneUserData. When isReadPositionData
		// on the server data is false, mergeNewBookmarkData runs; when true,
		// mergeServerBookmarkData runs. The old folder is deleted afterwards, unless a merge threw
		// first.
		String mergeResult = "";
		ReadingTimeTracker.checkEndTime(2);
		ReadingTimeTracker.checkStartTime(3);

		String bookmarkDataDirPath = StoragePaths.storageRoot + "B2CPhoneUserData" + File.separator + barcode;

		AppLog.infoTagged(TAG, "**bookmarkMergeEpub");

		File bookmarkInfoFolder = new File(bookmarkDataDirPath);
		AppLog.debugTagged(TAG, "requestSuccess4CommentFileDownload :: oldBookmarkInfoFolder " + bookmarkDataDirPath);
		AppLog.debugTagged(TAG, "requestSuccess4CommentFileDownload :: isExist " + bookmarkInfoFolder.isDirectory());

		AppLog.debugTagged(TAG, "serverFilePath " + serverFilePath);
		AppLog.debugTagged(TAG, "localDataDirPath " + localDataDirPath);

		boolean isReadPositionEmpty = SyncDataManager.getInstance().isReadPositionData(serverFilePath);

		if (!isReadPositionEmpty) {
			mergeResult = mergeNewBookmarkData(serverFilePath, bookmarkDataDirPath, barcode, localDataFilePath);
		}
		else {
			mergeResult = mergeServerBookmarkData(bookmarkDataDirPath, serverFilePath, localDataFilePath, localDataDirPath);
		}

		// 머지가 끝나면 이전 북마크 폴더를 삭제한다.
		BookmarkFileUtil.deleteFile(bookmarkDataDirPath);

		return mergeResult;
	}

	/**
	 * 서버에 저장되어 있는 데이터 및 로컬 데이터 비교 및 새로운 분류의 파일로 머지
	 * @param serverFilePath
	 * @param localDataDirPath
	 * @param barcode
	 * @param localDataFilePath
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private String mergeNewBookmarkData(String serverFilePath, String localDataDirPath, String barcode, String localDataFilePath) throws IOException, JSONException {
		// localDataDirPath receives the old per-barcode folder here. If that folder exists, the
		// server data first passes through ReadPositionMerger with the barcode, and a null result
		// ends the merge with "", so nothing is uploaded. The data is then converted to the
		// bookmark format, saved to localDataFilePath and returned as a JSON string.
		File oldFile = new File(localDataDirPath);

		// 이전 사용자 데이터 폴더가 존재하는 경우
		if (oldFile.isDirectory()) {
			AppLog.infoTagged(TAG, "기존 Merge 수행후 신규 데이터 포맷으로 변경, 로컬 UserData 삭제");
			// Merge 및 불필요한 데이터 제거
			serverFilePath = ReadPositionMerger.getInstance().mergeReadPosition(serverFilePath, barcode);

			if (serverFilePath == null) {
				return "";
			}
		}
		// 폴더가 존재하지 않는 경우
		else {
			AppLog.infoTagged(TAG, "신규 데이터를 서버에 못 올린 경우이므로, MergeSyndata를 이용하여 Merge");
		}

		// 로컬 path에 bookmark 파일 저장.
		JSONObject resultObject = SyncDataManager.getInstance().convertToBookmarkFormat(serverFilePath);
		BookmarkFileUtil.saveBookmarkFile(resultObject, localDataFilePath);

		return resultObject.toString();
	}

	/**
	 * 서버에 저장되어 있는 정보를 Merge
	 * @param oldDataDirPath
	 * @param serverFilePath
	 * @param localDataFilePath
	 * @param localDataDirPath
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private String mergeServerBookmarkData(String oldDataDirPath, String serverFilePath, String localDataFilePath, String localDataDirPath) throws IOException, JSONException {
		// If the old folder exists and its bookmark.ebf converts to non-null JSON, the server data
		// is merged into it, saved to localDataFilePath and returned. In every other case
		// SyncDataManager.mergeBookmarks merges with the book folder, the read-position file is
		// deleted, and a result that StringUtil2.isValid rejects also deletes the bookmark file;
		// the result is returned either way.
		String mergeResult = "";

		File oldFile = new File(oldDataDirPath);

		// 이전 사용자 데이터 폴더가 존재하는 경우
		if (oldFile.isDirectory()) {
			AppLog.infoTagged(TAG, "기존파일을 신규포맷으로 변환후 서버에서 받은 파일을 추가한다. 로컬 UserData 삭제");
			String oldBookmarkFilePath = oldDataDirPath + File.separator + "bookmark.ebf";
			JSONObject localData = SyncDataManager.getInstance().convertToBookmarkFormat(oldBookmarkFilePath);
			if (localData != null) {
				JSONObject serverData = SyncDataManager.getInstance().mergeBookmarkLists(serverFilePath, localData);
				BookmarkFileUtil.saveBookmarkFile(serverData, localDataFilePath);

				mergeResult = serverData.toString();

				return mergeResult;
			}
			else {
				AppLog.infoTagged(TAG, "MergeSyncdata 이용 Merge(서버신규 + 로컬신규)");

				mergeResult = SyncDataManager.getInstance().mergeBookmarks(serverFilePath, localDataDirPath, "");
				SyncDataManager.getInstance().deleteReadPositionFile(book.rootPath);

				AppLog.debugTagged(TAG, "bookmarkMergeEpub merge result : " + mergeResult);

				if (!StringUtil2.isValid(mergeResult)) {
					AppLog.infoTagged(TAG, "Bookmark Same !! upload ok ");
					SyncDataManager.getInstance().deleteBookmarkFile(book.rootPath);
					return mergeResult;
				}
			}
		} // 폴더가 존재하지 않는 경우
		else {
			AppLog.infoTagged(TAG, "MergeSyncdata 이용 Merge(서버신규 + 로컬신규)");

			mergeResult = SyncDataManager.getInstance().mergeBookmarks(serverFilePath, localDataDirPath, "");
			SyncDataManager.getInstance().deleteReadPositionFile(book.rootPath);

			AppLog.debugTagged(TAG, "bookmarkMergeEpub merge result : " + mergeResult);

			if (!StringUtil2.isValid(mergeResult)) {
				AppLog.infoTagged(TAG, "Bookmark Same !! upload ok ");
				SyncDataManager.getInstance().deleteBookmarkFile(book.rootPath);
				return mergeResult;
			}
		}

		return mergeResult;
	}

	/**
	 * 북마크 머지(pdf)
	 * @param serverFilePath
	 * @param localDataDirPath
	 * @return
	 */
	private String mergeBookmarkPdf(String serverFilePath, String localDataDirPath) {
		// No old-folder migration here: a direct mergeBookmarks with the book folder, with the
		// same read-position and bookmark file cleanup as mergeServerBookmarkData's fallback.
		String mergeResult;
		AppLog.infoTagged(TAG, "**bookmarkMergePDF");
		AppLog.infoTagged(TAG, "MergeSyncdata이용 북마크Merge");

		mergeResult = SyncDataManager.getInstance().mergeBookmarks(serverFilePath, localDataDirPath, "");
		SyncDataManager.getInstance().deleteReadPositionFile(book.rootPath);

		AppLog.debugTagged(TAG, "bookmarkMergePdf merge result : " + mergeResult);

		if (!StringUtil2.isValid(mergeResult)) {
			AppLog.infoTagged(TAG, "Bookmark Same !! upload ok ");
			SyncDataManager.getInstance().deleteBookmarkFile(book.rootPath);
		}

		return mergeResult;
	}

	/**
	 * 북마크 머지(zip)
	 * @param serverFilePath
	 * @param localDataDirPath
	 * @param localDataFilePath
	 * @param barcode
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	private String mergeBookmarkZip(String serverFilePath, String localDataDirPath, String localDataFilePath, String barcode) throws IOException, JSONException {
		// Same branching and old-folder deletion as mergeBookmarkEpub; only the reading-time calls
		// differ.
		String mergeResult = "";
		ReadingTimeTracker.checkEndTime(2);

		String bookmarkDataDirPath = StoragePaths.storageRoot + "B2CPhoneUserData" + File.separator + barcode;

		AppLog.infoTagged(TAG, "**bookmarkMergeZip");

		File bookmarkInfoFolder = new File(bookmarkDataDirPath);
		AppLog.debugTagged(TAG, "requestSuccess4CommentFileDownload :: oldBookmarkInfoFolder " + bookmarkDataDirPath);
		AppLog.debugTagged(TAG, "requestSuccess4CommentFileDownload :: isExist " + bookmarkInfoFolder.isDirectory());

		AppLog.debugTagged(TAG, "serverFilePath " + serverFilePath);
		AppLog.debugTagged(TAG, "localDataDirPath " + localDataDirPath);

		boolean isReadPositionEmpty = SyncDataManager.getInstance().isReadPositionData(serverFilePath);

		if (!isReadPositionEmpty) {
			mergeResult = mergeNewBookmarkData(serverFilePath, bookmarkDataDirPath, barcode, localDataFilePath);
		}
		else {
			mergeResult = mergeServerBookmarkData(bookmarkDataDirPath, serverFilePath, localDataFilePath, localDataDirPath);
		}

		BookmarkFileUtil.deleteFile(bookmarkDataDirPath);

		return mergeResult;
	}

	/**
	 * Wraps Base64 data and its type code, B, M or P, into one upload entry.
	 */
	private AnnotationDataListInfo createCommentInfo(String base64Data, String code) {
		AnnotationDataListInfo annotationData = new AnnotationDataListInfo();
		annotationData.setCommentData(base64Data);
		annotationData.setCommentType(code);

		return annotationData;
	}
}
