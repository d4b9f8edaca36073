package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bookshelf main view that listens for viewer sync, result and close events and sends move or
 * delete requests for shelved books to the server.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.SyncDataListener,
		ViewerBridge.ResultListener, ViewerBridge.CloseDataListener {

	private Context context;
	private BookshelfHandler handler;

	private ArrayList<BookInfo> allBookItems; // 책장에 저장된 모든 종류의 도서

	private View mainView;
	private View subView;
	private ProgressDialogFragment progressDialog;

	private CustomViewPager viewPager;
	private BookshelfPagerAdapter pagerAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;

	private LinearLayout listLayout;
	private LinearLayout leftLayout;
	private TextView titleText;

	private Dialog dialog = null;
	private String viewType = "aligh.view.type.thumbnail"; //썸네일보기인지 리스트보기인지.

	private Vector bookshelfList = null;

	private int bookshelfIndex = 0;
	private Vector pendingItems = null;
	private BookInfo currentBook = null;
	private Vector bookItemList = null;
	private ArrayList<BookInfo> selectedBooks = null;


	/**================
	 * 이동할 책장 처리.
	 ================*/
	private String bookInBookshelfActionType = "";


	/**********************************
	 * 뷰어 상태 확인 후 책 열기
	 **********************************/
	// returns false on timeout or error.
	class WaitForViewerTask extends AsyncTask<Void, Void, Boolean> {
		private int elapsedMs = 0; // Waited milliseconds for response
		private final BookInfo book;

		public WaitForViewerTask(BookInfo p) {
			book = p;
		}

		/**
		 * Polls the viewer state every 100 ms. The counter rises before the limit check, so the
		 * 150th pass returns false without sleeping: at most 149 sleeps, about 14.9 s. An
		 * interrupt or other exception also returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... param) {
			try {
				while (true) {
					elapsedMs += 100; // Wait finishes when it exceeds certain timeout
					if (elapsedMs >= 15000) {
						return false;
					}
					Thread.sleep(100);
					// Wait finishes when it receives ready signal
					if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread once the wait ends, so opening the book can touch views.
		 */
		@Override
		protected void onPostExecute(Boolean isSuccess) {
			if (book != null) {
				openBookAfterViewerReady(book);
			}
		}
	}

	/*==========================
	 * 이벤트 전달 리스너.
	 ==========================*/
	public interface OnBookActionListener {
		void onBookAction(BookInfo book);
	}

	// 책장 도서 이동/삭제 요청 후 결과 처리
	private void requestBookManage(ArrayList<ScheduleRecord> bookshelfRecords, String actionType) {
		// The last server change time is looked up only when the local DB holds books, and it is
		// sent only when longer than one character. Each record becomes one entry in "ebooks".
		// bookshelfSeq is left out when null or empty.
		JSONObject jsonObj = new JSONObject();
		try {

			String serverChgeDttm = "";
			if(BookDao.getInstance().getBookCount() > 0) {
				serverChgeDttm = BookDao.getInstance().getBookLastServerChgeDttm(null);
			}

			if(serverChgeDttm != null && serverChgeDttm.length() > 1) {
				jsonObj.put("serverChgeDttm", serverChgeDttm);
			}

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < bookshelfRecords.size(); i++) {
				JSONObject jsonSubObj = new JSONObject();

				if(bookshelfRecords.get(i).getFirst() != null && bookshelfRecords.get(i).getFirst().length() > 0){
					jsonSubObj.put("bookshelfSeq", bookshelfRecords.get(i).getFirst());
				}
				jsonSubObj.put("repBarcode", bookshelfRecords.get(i).getSecond());
				jsonSubObj.put("actionType", bookshelfRecords.get(i).getThird());
				jsonSubObj.put("deviceChgeDttm", bookshelfRecords.get(i).getFourth());

				jsonArray.put(jsonSubObj);
			}

			jsonObj.put("ebooks", jsonArray);

		} catch (Exception e) {
			AppLog.error5(e.toString());
		}

		ApiRequest apiRequest = new ApiRequest(ApiEndpoint.Kind.moveBookshelf);
		apiRequest.setBody(jsonObj.toString());
		// The callback posts the request body built above. All post-response UI work sits in the
		// finally block below.
		ApiClient.request(context, apiRequest, true, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {

				try {

					if (apiResponse.getKind() == ApiEndpoint.Kind.moveBookshelf) {

						Gson gson = new GsonBuilder().create();
						JSONObject resultObj = new JSONObject(apiResponse.getBody());
						String resultCode = resultObj.optString("resultCode");

						// A return here still runs the finally block, so the toasts and the shelf
						// refresh happen for any result code.
						if (!isDeletableSeries(resultCode)) {
							return;
						}

						Type bookshelfDataType = new TypeToken<Collection<BookInBookshelfInfo>>() {}.getType();
						JSONObject jsonObj = new JSONObject(apiResponse.getBody());
						ArrayList<BookInBookshelfInfo> tempBookList = gson.fromJson(jsonObj.optString("resultData"), bookshelfDataType);

						// This reloads allBookItems from the DB before matching, so local books
						// are compared as they are now.
						getAllBookItems();

						AppLog.debug2("ViewBookshelfMain", "tempBookList size : " + tempBookList.size());
						AppLog.debug2("ViewBookshelfMain", "allBookshelfBookItems size : " + allBookItems.size());

						if(tempBookList.size() > 0){

							ArrayList<BookInBookshelfInfo> updateBookInBookshelfList = new ArrayList<BookInBookshelfInfo>();

							ArrayList<String> array_bookshelfRemove = new ArrayList<String>();

							String userNo = AppPreferences.getDecryptedDieffect();

							if(allBookItems != null && allBookItems.size() > 0){
								// A server entry matches a local book by rep_barcode first, or
								// else by barCode. It is added once for every local book it
								// matches, so one entry can appear more than once. The two lists
								// grow together and stay index-aligned: the n-th remove flag
								// belongs to the n-th entry.
								for (int i = 0; i < tempBookList.size(); i++){
									BookInBookshelfInfo tempBook = tempBookList.get(i);
									for (int j = 0; j < allBookItems.size(); j++) {
										BookInfo allBookshelfBook = allBookItems.get(j);

										if(allBookshelfBook.rep_barcode != null
												&& allBookshelfBook.rep_barcode.equals(tempBook.getRepBarcode()))

										{
											AppLog.debug2("ViewBookshelfMain", "tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode());
											AppLog.debug2("ViewBookshelfMain", "allBookshelfBook bookshelfSeq : " + allBookshelfBook.bookshelfOid + ", repBarcode : " + allBookshelfBook.rep_barcode + ", barcode : " + allBookshelfBook.barCode);

											updateBookInBookshelfList.add(tempBook);
											array_bookshelfRemove.add(allBookshelfBook.bookshelfRemove);
										}else{
											if(allBookshelfBook.barCode != null  && allBookshelfBook.barCode.equals(tempBook.getRepBarcode())){

												AppLog.debug2("ViewBookshelfMain", "tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode());
												AppLog.debug2("ViewBookshelfMain", "allBookshelfBook bookshelfSeq : " + allBookshelfBook.bookshelfOid + ", repBarcode : " + allBookshelfBook.rep_barcode + ", barcode : " + allBookshelfBook.barCode);

												updateBookInBookshelfList.add(tempBook);
												array_bookshelfRemove.add(allBookshelfBook.bookshelfRemove);
											}
										}
									}
								}

								// The DB is updated only when there are local books to match
								// against.
								BookDao.getInstance().updateBookshelfInfo(updateBookInBookshelfList, "N", array_bookshelfRemove, userNo);
							}
						}

					}

				} catch (Exception e) {
					AppLog.error5("requestBookManage : " + e.toString());
				} finally {

					AppLog.errorIfEnabled("ViewBookshelfMain", "bookInBookshelfActionType : " + bookInBookshelfActionType + ", moveToBookshelfPosition : " + bookshelfIndex);

					if(actionType != null && actionType.equals("D")){
						// For a delete, the Wi-Fi prompt is shown when there is no network or no
						// Wi-Fi connection. The delete toast below is shown in either case.
						if (!NetworkUtil.isNetworkConnected() || !NetworkUtil.isWifiConnected()) {
							dialog = PopupDialogs.showConfirmCancelPopup(
									context,
									false,
									context.getString(R.string.noti_str),
									context.getString(R.string.viewer_network_connection_error3),
									context.getString(R.string.cancel_str),
									context.getString(R.string.confirm_move_wifi),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}

									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent("android.settings.WIFI_SETTINGS");
											context.startActivity(intent);
											dialog.dismiss();
										}

									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}

						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT);
						toast.show();


					}else if(actionType.equals("U") && selectedBooks != null && selectedBooks.size() > 0){

						// The move count is read from selectedBooks here, before the list is
						// cleared below.
						Toast toast = Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT);
						toast.show();
					}

					if(selectedBooks != null){
						selectedBooks = null;
					}


					// A non-empty action type leaves edit mode if ready and moves the pager to
					// bookshelfIndex. It is then reset to "", so the next response takes the plain
					// refresh path.
					if(bookInBookshelfActionType.length() > 0){
						if(isReady()){
							// 이동완료되면, 원래 선택된 책장으로 첫 진입함.
							setEditMode(false);
							// 해당책장으로 페이지 이동함.
							viewPager.setCurrentItem(bookshelfIndex);
						}

						if(bookInBookshelfActionType.equals("U")){
							// 이동완료되면, 이동된 책장으로 첫 진입함.
							viewPager.setCurrentItem(bookshelfIndex);
						}

						getBookItems();

						bookInBookshelfActionType = "";

					}else{
						getBookItems();
					}
				}
			}
		});
	}

	/**
	 * The DAO select fills CacheHolder.entries. It must run before the copy loop, which takes
	 * whatever the cache holds. Errors are only logged, so allBookItems may keep an earlier list,
	 * or stay null.
	 */
	private void getAllBookItems(){
		try {

			if(BookDao.getInstance() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain", "BOOK SHELF INSTANCE NULL!!");
			}

			// db에서 전체 종류 읽기
			BookDao.getInstance().selectBookInfoAllByUserId(AppPreferences.getDecryptedDieffect());
			// 도서 목록 할당
			allBookItems = new ArrayList<BookInfo>();

			// Each cache entry is cast to BookInfo, so any other type there ends up in the catch
			// below.
			for (int i = 0; i < CacheHolder.entries.size(); i++) {
				allBookItems.add((BookInfo) CacheHolder.entries.get(i));
			}

		}catch (Exception e){
			AppLog.errorIfEnabled("ViewBookshelfMain", "getAllBookItems : " + e);
		}
	}

	/**
	 * 현재 액티비티의 클래스명 반환
	 */
	private String getCallerActivityName() {

		// Returns the current activity's class name without its package. For example,
		// "bookshelf.MainActivity" gives "MainActivity". A name with no dot, no current activity,
		// or an exception gives "".
		Activity callerActivity = null;
		callerActivity = EBookCaseApplication.getInstance().getCurrentActivity();
		String activityName = "";

		try {

			if (callerActivity != null) {
				String fullName = callerActivity.getLocalClassName();
				int offset = fullName.lastIndexOf(".");
				if (offset != -1) {
					activityName = fullName.substring(offset + 1);
				}
			} else {
				activityName = "";
				AppLog.debug("ViewBookshelfMain", "getCallerActivityNameElse");
			}

		} catch (Exception e) {
			activityName = "";
			AppLog.debug("ViewBookshelfMain", "getCallerActivityNameException");
		}

		return activityName;
	}


}
