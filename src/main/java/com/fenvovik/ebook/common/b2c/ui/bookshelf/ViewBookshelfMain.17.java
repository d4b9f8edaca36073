package com.fenvovik.ebook.common.b2c.ui.bookshelf;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.Vector;

public class ViewBookshelfMain extends FrameLayout implements ViewerBridge.ResultListener, ViewerBridge.CloseDataListener, ViewerBridge.SyncDataListener, View.OnClickListener {
	
	public interface RefreshListener{
		void onRefresh();
	}

	/**
	 * This flag is static, so every instance shares it. When it is true, deletes refresh the
	 * series list instead of editing the shelf views.
	 */
	public static boolean bypassSeriesCheck = false; // 시리즈 페이지 표시 여부
	private Context context;
	private BookshelfHandler handler;
	private View mainView;
	private View contentView;
	private ProgressDialogFragment progressDialog;
	private CustomViewPager viewPager;
	private BookshelfPagerAdapter pagerAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout topLayout;
	private LinearLayout listLayout;
	public boolean isDeleting;
	private LinearLayout menuLayout;
	private LinearLayout editButton;
	private LinearLayout bottomLayout;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	private TextView infoText;
	private String viewType = "aligh.view.type.thumbnail";
	private Vector bookVector = null;
	private BookInfo selectedBook = null;
	
	private boolean autoDeleting = false;

	/**
	 * Set to null once a delete finishes or fails.
	 */
	private ArrayList<BookInfo> selectedBooks = null; // 삭제 대상으로 선택된 책들

	private int bookshelfMode = 0;

	
	public interface OnBookSelectedListener{
		void onBookSelected(BookInfo bookInfo);
	}

	public interface OnBookListSelectedListener{
		void onBookListSelected(ArrayList<BookInfo> bookList, BookInfo bookInfo);
	}

	public interface OnBookActionListener{
		void onBookAction(BookInfo bookInfo, boolean enabled, boolean notify);
	}

	public interface OnNewInfoListener{
		void onNewInfo(BookshelfNewInfo newInfo, boolean checked, boolean notify, BookInfo bookInfo);
	}


	/**
	 * Carries out a delete of the books in selectedBooks. onPreExecute starts the loading
	 * indicator, and onPostExecute runs on the UI thread, rebuilding the shelf views and releasing
	 * the selection.
	 */
	private class DeleteBookTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			// 프로그래스 보여주기
			startLoading();
		}
		
		@Override
		protected void onPostExecute(Object unused) {
			try {
				// The animation is stopped only if it is running, and the list layout is hidden
				// only if it is visible.
				if(listLayout.getVisibility() == View.VISIBLE){
					
					if(loadingAnimation.isRunning()){
						//로딩 정지, 프로그래스 감추기 처리
						loadingAnimation.stop();
					}
					listLayout.setVisibility(View.GONE);
				}
				// Edit mode is turned off before the shelf views are rebuilt.
				editButton.setSelected(false);
				//편집 모드 해제
				setEditMode(false);

				BookInfo m_bookInfo;
				// m_bookInfo is reassigned for every selected book, so after the loop it holds
				// only the lookup for the last book. The openable check further down depends on
				// that one book.
				if (!ViewBookshelfMain.bypassSeriesCheck) {
					// 선택된 책들의 최신 정보를 DB에서 다시 읽어옴
					String curUID = AppPreferences.getUserId();
					m_bookInfo = null;
					for (int i = 0; i < selectedBooks.size(); i++) {
						BookInfo ubBook = selectedBooks.get(i);
						FileType.Type fType = FileType.detectType(ubBook.stp, ubBook.fileType, ubBook.samYn, ubBook.audioYn);
						if (fType.equals(FileType.Type.ePUB) || fType.equals(FileType.Type.PDF)) {
							// ePUB and PDF entries are looked up by barcode, sub barcode, the ZIP
							// type number and the book's own userId. If that finds nothing, the
							// lookup falls back to bookID with the current user id.
							m_bookInfo = BookDao.getInstance().selectBookInfoByBarcodeAndUser(selectedBooks.get(i).barCode, selectedBooks.get(i).subBarcode, ElectronicFileType.ZIP.getTypeNumber1(), selectedBooks.get(i).userId);
							// 바코드로 찾지 못하면 bookID로 다시 찾기
							if (m_bookInfo == null) {
								m_bookInfo = BookDao.getInstance().selectBookInfoByOid(selectedBooks.get(i).bookID, curUID);
							}
						}else{
							m_bookInfo = BookDao.getInstance().selectBookInfoByOid(selectedBooks.get(i).bookID, curUID);
						}

						// The database row replaces the entry at the same index, so the selection
						// order is kept. The seriesCnt of the replaced entry is copied onto the
						// new row first.
						if (m_bookInfo != null) {
							m_bookInfo.seriesCnt = selectedBooks.get(i).seriesCnt;
							selectedBooks.remove(i);
							selectedBooks.add(i, m_bookInfo);
						}
					}
				}else{
					// 시리즈 페이지는 목록 새로고침
					AppLog.error("ViewBookshelfMain", "==== series page getBookItems ====");
					refreshBookItem(false);
					m_bookInfo = null;
				}

				// The network path runs only when the last book was found and can be opened. Every
				// other case takes the local-only branch below.
				if(m_bookInfo != null && isBookOpenable(m_bookInfo)) {

					AppLog.debug("handler selectedItems size : " + selectedBooks.size());
					// 네트워크 확인
					if (NetworkUtil.isNetworkAvailable() && NetworkUtil.isConnected()) {
						// 선택 삭제의 경우
						if (!autoDeleting) {
							for (int i = 0; i < selectedBooks.size(); i++) {
								// Paid, audio and orderless books are added to the current view
								// and then removed from it. A match needs all four of barCode,
								// subBarcode, orderNo and orderSeq to be equal.
								if (isPaidBook(selectedBooks.get(i)) || isAudioBook(selectedBooks.get(i)) || isOrderless(selectedBooks.get(i))) {
									if (ViewBookshelfMain.bypassSeriesCheck){
										getBookItems();
									}else{

										// The view type is compared with the exact string held in
										// viewType, spelling included. A value that matches
										// neither branch changes no view.
										if (viewType.equals("aligh.view.type.thumbnail")) {

											((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(selectedBooks.get(i));

											// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
											for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
												if (selectedBooks.get(i).barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
													((BookshelfGridView) pagerAdapter.getCurrentView()).deleteBook(selectedBooks.get(i));
												}
											}

											//서재 참조 결과 없음 처리
											reloadRoomBooksIfEmpty();

											//관련 갱신 진행
											((BookshelfGridView) pagerAdapter.getCurrentView()).refreshAdapter();
										}

										// 서재 형태 - 리스트
										else if (viewType.equals("align.view.type.list")) {

											((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(selectedBooks.get(i));

											// 리스트 뷰
											for (int a = 0; a < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
												if (selectedBooks.get(i).barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
													((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(selectedBooks.get(i));
												}
											}

											//서재 참조 결과 없음 처리
											reloadShelfBooksIfEmpty();

											//관련 갱신 진행
											((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
										}

										// selectedBooks에 있는 요소 삭제
										selectedBooks.remove(selectedBooks.get(i));
									}
								}
							}

							Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
							toast.show();

							// Books still in the selection here are passed to
							// requestHideSelectedBooks.
							if(selectedBooks.size() > 0){
								requestHideSelectedBooks();
							}

							
						} else {
							
							// 자동삭제의 경우
							// 데이터변경여부 체크
							if(isNeededSynchronization()){
								buildSyncChanges();
							}

							// syncBookshelfChanges takes no argument, so it runs once for every
							// selected book that has a non-empty orderNo and orderSeq.
							for(BookInfo eachBook : selectedBooks){
								// 주문 정보가 있는 책만 서버와 동기화
								if(eachBook.orderNo != null && !eachBook.orderNo.equals("") && eachBook.orderSeq != null && !eachBook.orderSeq.equals("")){
									syncBookshelfChanges();
								}
							}

							if(selectedBooks != null) {
									selectedBooks.clear();
									selectedBooks = null;

							}

						}
					} else {// 네트워크가 연결되지 않았을 때
						// Offline, an auto delete clears autoDeleting and a selective delete
						// clears isDeleting. Each shows its own toast.
						if (autoDeleting) {
						autoDeleting = false;
						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_auto_delete_sync), Toast.LENGTH_SHORT);
						toast.show();
						} else {
							isDeleting = false;
						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
						toast.show();
						}

						// On the series page the whole list is reloaded instead of the views being
						// edited one book at a time.
						if (bypassSeriesCheck) {
							refreshBookItem(false);

						} else {

							for (BookInfo item : selectedBooks) {
								if (viewType.equals("aligh.view.type.thumbnail")) {
									((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(item);

									// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
									for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfGridView) pagerAdapter.getCurrentView()).deleteBook(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadRoomBooksIfEmpty();

									//관련 갱신 진행
									((BookshelfGridView) pagerAdapter.getCurrentView()).refreshAdapter();
								} else if (viewType.equals("align.view.type.list")) {

									((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(item);

									// 리스트 뷰
									for (int a = 0; a < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadShelfBooksIfEmpty();

									//관련 갱신 진행
									((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
								}

							}
						}

						//초기화
						selectedBooks.clear();
						selectedBooks = null;
					}
						
				} else { // 열 수 없는 책인 경우
					
					isDeleting = false;
					Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
					toast.show();
					if(bypassSeriesCheck){
						refreshBookItem(false);
					}else {
						for (BookInfo item : selectedBooks) {
							if (viewType.equals("aligh.view.type.thumbnail")) {
								// For a book that cannot be opened, a paid, audio or orderless
								// item is only removed from the grid. Any other item is added
								// back.
								if(isPaidBook(item)||isAudioBook(item)||isOrderless(item)) {
									// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
									for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfGridView) pagerAdapter.getCurrentView()).deleteBook(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadRoomBooksIfEmpty();

								} else {
									// 서재 목록에 item 추가
									((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(item);
								}

								//관련 갱신 진행
								((BookshelfGridView) pagerAdapter.getCurrentView()).refreshAdapter();
							} else if (viewType.equals("align.view.type.list")) {
								if(isPaidBook(item)||isAudioBook(item)||isOrderless(item)) {
									// 리스트 뷰
									for (int a = 0; a< ((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().size(); a++){
										if(item.barCode.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) 
												&& item.subBarcode.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode)
												&& item.orderNo.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo)
												&& item.orderSeq.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)	){
											
											((BookshelfMainListView)pagerAdapter.getCurrentView()).removeBookById(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadShelfBooksIfEmpty();

								} else {
									((BookshelfMainListView)pagerAdapter.getCurrentView()).addItem(item);
								}

								//관련 갱신 진행
								((BookshelfMainListView)pagerAdapter.getCurrentView()).notifyDataChanged();
							}
						}
					}
					
					// The progress dialog is dismissed only in this branch.
					// dismissAllowingStateLoss avoids an IllegalStateException if the activity
					// state has already been saved.
					if(progressDialog != null){
						AppLog.info("ViewBookshelfMain" , "########### progressDialog....isVisible() ###########");
						progressDialog.dismissAllowingStateLoss();
						progressDialog = null;
					}
				}
				// The third-tier history is cleared whichever branch ran.
				AppPreferences.setHistoryThirdTier("");
				
				// In bookshelfMode 21000 the remaining selection is hidden and the list is
				// reloaded. In any other mode the selection is dropped.
				if (bookshelfMode == 21000) {
					if(selectedBooks.size() > 0){
						requestHideSelectedBooks();
					}
					
					refreshBookItem(false);
				} else {
					selectedBooks.clear();
					selectedBooks = null;
				}
			} catch (Exception e) {
				// Any exception drops the selection so that the next delete starts from an empty
				// one.
				if (selectedBooks != null) {
					selectedBooks.clear();
					selectedBooks = null;
				}
			}
		}
	} // end .. DeleteBookTask

}//class
