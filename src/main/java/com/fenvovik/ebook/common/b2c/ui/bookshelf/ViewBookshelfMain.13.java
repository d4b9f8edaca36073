package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Message;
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
import com.fenvovik.ebook.common.b2c.api.ApiEndpoints;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.DownloadFile;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import org.json.JSONObject;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener,ViewerBridge.ResultListener,ViewerBridge.SyncDataListener{

	private Context context;
	private CustomViewPager viewPager;
	private BookshelfPagerAdapter pagerAdapter;
	
	private Vector itemVector = null;
	private LinearLayout leftLayout, rightLayout, filterButton, editButton;

	private SwipeRefreshLayout refreshLayout;
	
	private ArrayList<BookInfo> allBookItems;
	private ArrayList<MyRoom> myRooms;
	private ArrayList<BookInfo> filteredBooks = null;
	private String viewType = "aligh.view.type.thumbnail";
	private TextView titleText;

	private LinearLayout bookshelfNameLayout;


	private Vector pendingItems = null;
	private View loadingView;
	private View emptyView;
	private AnimationDrawable loadingAnimation;
	private BookInfo selectedBook = null;

	private BookshelfHandler handler;

	private ProgressDialogFragment progressDialog;

	/**
	 * Waits up to 15 seconds for the viewer to become ready, then opens the book.
	 */
	class WaitViewerReadyTask extends AsyncTask<Void, Void, Boolean> {
		private int waitedMillis = 0;
		private final BookInfo book;

		public WaitViewerReadyTask(BookInfo book) {
			this.book = book;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				do {
					// The counter is raised before each sleep, so the loop sleeps at most 149
					// times, about 14.9 seconds, and gives up once the count reaches 15000. The
					// viewer state is checked only after a sleep, never before the first one.
					if ((waitedMillis += 100) >= 15000) {
						return Boolean.FALSE;
					}
					Thread.sleep(100L);
				} while (ViewerBridge.getInstance().getViewerState() != ViewerBridge.VIEWER.READY);
				return Boolean.TRUE;
			} catch (Exception e) {
				e.printStackTrace();
				return Boolean.FALSE;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result of the wait is not consulted here. The book is opened whenever one was
			// given, whether the viewer became ready or the wait timed out.
			BookInfo target = book;
			if (target != null) {
				ViewBookshelfMain.this.openBook(target);
			}
		}
	}

	public interface BookOpenListener{
		public void onBookAction(BookInfo book, boolean freeTrial, boolean isLending);
	}

	public interface OnBookSelectedListener{
		public void onBookSelected(BookInfo book);
	}

	public void loadBookshelf(final boolean showProgress){
		// The pager is hidden when a 1012 or 1014 result code arrives. Each new load shows it
		// again and hides the refresh layout.
		if(viewPager.getVisibility() == View.GONE) {
			viewPager.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}

		// At most one progress dialog is kept. It is cleared here only on a null response or on a
		// 1012 or 1014 result code.
		if (progressDialog == null){
			FragmentManager fm = ((Activity) context).getFragmentManager();
			progressDialog = new ProgressDialogFragment();
			progressDialog.show(fm, null);
		}

		// With books already stored, request either a full reload ("0") or only changes since the last server change time.
		String basklValue = "";
		try {
			long dbCnt = BookDao.getInstance().getBookCount();
			if (dbCnt > 0) {
				if (BookDao.getInstance().countCategoryLengthOne() > 0) {
					basklValue = "0";
				} else {
					basklValue = BookDao.getInstance().getLastServerChgeDttm(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error4("ViewBookshelfMain", "requestMyRoom Exception :: " + e);
		}

		ApiRequest request = new ApiRequest(ApiEndpoints.LibraryEndpoints.myroom);
		// A length over one is required, so both "" (nothing stored yet) and "0" (full reload)
		// send no serverChgeDttm. Only a stored change time makes this an incremental request.
		if (basklValue != null && basklValue.length() > 1) {
			request.addParam("serverChgeDttm", basklValue);
		}

		ApiClient.request(context, request, showProgress, new ApiCallback() {

			@Override
			public void onResponse(final ApiResponse apiResponse) {
				showBookshelfContent();

				new UiDispatchThread(context, apiResponse,
						new UiDispatchThread.ResultCallback() {

							@Override
							public void onResult(ApiResponse apiResponse) {
								// With no response the dialog is dismissed and nothing else runs,
								// including the bookshelf oid updates further down.
								if (apiResponse == null) {
									if (progressDialog != null) {
										AppLog.error4("ViewBookshelfMain", "########### progressDialog.isVisible() ###########");
										progressDialog.dismissAllowingStateLoss();
										progressDialog = null;
									}
									return;
								}

								if (apiResponse.getEndpoint() == ApiEndpoints.LibraryEndpoints.myroom) {
									String returnCode = null;

									try {
										Gson gson = new GsonBuilder().create();

										// optString yields "" when resultCode is absent, so
										// returnCode is never null after this line.
										returnCode = new JSONObject(apiResponse.getBody()).optString("resultCode");

										if (isDeletableSeries(returnCode)) {
											getAllBookItems();
											Type t = new TypeToken<Collection<MyRoom>>() {
											}.getType();

											myRooms = gson.fromJson(new JSONObject(apiResponse.getBody()).optString("resultData"), t);
											// A null or empty room list stores nothing, and the
											// menu buttons are left in their current state.
											if(myRooms != null && myRooms.size() > 0) {
												setMenuBtnEnable(true);
												updateCategoryVisibility();
												// When stored books exist, each file is matched
												// against saved rows one by one. When none exist,
												// everything goes in as a single bulk insert.
												if (allBookItems != null && allBookItems.size() > 0) {
													boolean isExist = false;
													String dieffect = AppPreferences.getDecryptedDieffect();
													for (int i = 0; i < allBookItems.size(); i++) {
														// isExist becomes true when any stored book that has
														// no free category and is not an audio book belongs
														// to the current dieffect user.
														if (allBookItems.get(i).freeCategoryCd.isEmpty() && !isAudioBook(allBookItems.get(i))) {
															if (allBookItems.get(i).userId.length() > 0 && allBookItems.get(i).userId.equals(dieffect)) {
																isExist = true;
															}
														}
													}

													if (isExist) {
														String olderZipPath = EBookCaseApplication.getInstance().getSDCardPath();
														try {
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (DownloadFile file : room.getFileInfo()) {
																		BookInfo bookInfo = createBookInfo(olderZipPath, dieffect, room, file);
																		AppLog.error5("myRoom barcode : " + room.getBarcode()
																				+ ", subBarcode : " + room.getSubBarcode()
																				+ ", title : " + room.getTitle()
																				+ ", bookshelfSeq : " + room.getBookshelfSeq()
																				+ ", orderNo : " + room.getOrderNo()
																				+ ", orderSeq : " + room.getOrderSeq());
																		AppLog.info3("bookInfo recentDate : " + bookInfo.recentDate
																				+ ", rent_date : " + bookInfo.rent_date
																				+ ", expireDate : " + bookInfo.expireDate
																				+ ", orderSeq : " + bookInfo.orderSeq);
																		ArrayList<BookInfo> savedBooks = BookDao.getInstance().selectBooksByBarcode(bookInfo.barCode, bookInfo.subBarcode, bookInfo.orderNo, dieffect);
																		updateOrInsertBook(bookInfo, savedBooks);
																	}
																}
															}
														} catch (Exception e) {
															AppLog.error5("requestMyRoom UpdateOrInsert : " + e.toString());
														} finally {
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (DownloadFile file : room.getFileInfo()) {
																		BookInfo bookInfo = createBookInfo(olderZipPath, dieffect, room, file);
																		AppLog.error5("myRoom rep_barcode : " + room.getRepBarcode()
																				+ ", barcode : " + room.getBarcode()
																				+ ", subBarcode : " + room.getSubBarcode()
																				+ ", title : " + room.getTitle()
																				+ ", bookshelfSeq : " + room.getBookshelfSeq()
																				+ ", orderNo : " + room.getOrderNo());
																		updateSeriesBookshelf(bookInfo, dieffect);
																	}
																}
															}
														}
													} else {
														Toast.makeText(context, context.getString(R.string.update_bookshelf_str), Toast.LENGTH_SHORT).show();
														if (refreshLayout.getVisibility() == View.VISIBLE) {
															refreshLayout.setVisibility(View.GONE);
														}

														// An exception anywhere in this block skips the
														// whole bulk insert, so no rows from this response
														// are stored.
														try {
															System.gc();

															ArrayList<BookInfo> listBookInfo = new ArrayList<>();
															String olderZipPath = EBookCaseApplication.getInstance().getSDCardPath();
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (DownloadFile file : room.getFileInfo()) {
																		BookInfo bookInfo = createBookInfo(olderZipPath, dieffect, room, file);
																		// skip cancelled books
																		if (bookInfo != null && !bookInfo.status.equals("2")) {
																			listBookInfo.add(bookInfo);
																		}
																	}
																}
															}

															// All collected books go into one transaction rather
															// than one insert per file.
															BookDao.getInstance().insertBookInfoTransaction(listBookInfo);
														} catch (Exception e) {
															AppLog.error5("requestMyRoom Insert When FreeBook : " + e.toString());
														}
													}
												} else {
													Toast.makeText(context, context.getString(R.string.update_bookshelf_str), Toast.LENGTH_SHORT).show();
													if (refreshLayout.getVisibility() == View.VISIBLE) {
														refreshLayout.setVisibility(View.GONE);
													}

													try {
														System.gc();

														ArrayList<BookInfo> listBookInfo = new ArrayList<>();
														String olderZipPath = EBookCaseApplication.getInstance().getSDCardPath();
														String dieffect = AppPreferences.getDecryptedDieffect();
														for (MyRoom room : myRooms) {
															if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																for (DownloadFile file : room.getFileInfo()) {
																	BookInfo bookInfo = createBookInfo(olderZipPath, dieffect, room, file);

																	// skip cancelled books
																	if (bookInfo != null && !bookInfo.status.equals("2")) {
																		listBookInfo.add(bookInfo);
																	}
																}
															}
														}

														BookDao.getInstance().insertBookInfoTransaction(listBookInfo);
													} catch (Exception e) {
														AppLog.error5("requestMyRoom Insert When DB Empty : " + e.toString());
													}
												}
											}
										}
									} catch (Exception e) {
										AppLog.error5("requestMyRoom : " + e);
									} finally {
										try {
											BookDao.getInstance().updateMigrationBookshelfOid();
											BookDao.getInstance().updateBookshelfOidForUser();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// For result codes 1012 and 1014 the shelf, name bar and
										// filter and edit buttons are hidden and the dialog is
										// dismissed. Every other code, including a failed parse,
										// sends message 6600 to the handler instead.
										if (returnCode != null && (returnCode.equals("1012") || returnCode.equals("1014"))) {
											viewPager.setVisibility(View.GONE);
											bookshelfNameLayout.setVisibility(View.GONE);
											filterButton.setVisibility(View.GONE);
											editButton.setVisibility(View.GONE);

											if (progressDialog != null) {
												AppLog.error4("ViewBookshelfMain", "########### progressDialog.isVisible() ###########");
												progressDialog.dismissAllowingStateLoss();
												progressDialog = null;
											}
										} else {
											Message msg = handler.obtainMessage();
											msg.what = 6600;
											handler.sendMessage(msg);
										}
									}
								}

							}
						}
				).start();
			}
		});
	}

}
