package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.util.DialogTouchHelper;
import com.fenvovik.ebook.common.b2c.util.LocalFileChecker;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {
	public interface VoidCallback {
		void onAction();
	}

	public interface BookOpenListener {
		void onBookAction(BookInfo bookInfo, boolean showSettings, boolean isBestseller);
	}

	public interface OnBookSelectedListener {
		void onBookSelected(BookInfo bookInfo);
	}

	public static BookshelfNewInfo currentBookshelf = null;
	public static CategoryVO currentCategory = null;
	public static boolean bypassSeriesCheck = false;

	private Dialog dialog = null;
	private long activityToken;

	private BookshelfHandler handler;
	private View selectAllButton;
	private Context context;
	private BookOpenListener bookOpenListener;
	private View emptyView;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private CustomViewPager viewPager;
	private VoidCallback listener;
	private LinearLayout footerLayout;
	private LinearLayout deleteButton;
	private LinearLayout bottomBar;
	private LinearLayout leftLayout;
	private TextView titleText;
	private ArrayList<BookInfo> bookInfoList = null;
	private TextView selectedCountText;
	private ArrayList<BookInfo> selectedBooks = null;
	private ArrayList<MyRoom> myRooms;
	private boolean editMode = false;
	private boolean deleteInProgress = false;
	private BookshelfPagerAdapter pagerAdapter;
	private long lastActivityTime;
	private String viewType = "aligh.view.type.thumbnail";
	private ArrayList<BookshelfNewInfo> newShelfInfos;

	private Vector pendingItems = null;
	private BookInfo lastBook = null;
	private BookInfo pendingBook = null;

	// book update or insert category

	private void updateOrInsertBook(final BookInfo serverBook, ArrayList<BookInfo> localBooks) {
		// Reconciles one server record against the local rows for it. Local rows are scanned in
		// order, and the first branch that writes or decides ends the loop with break, so later
		// rows are never examined. With a null or empty list, the record is inserted only when its
		// status is "1" or "5". Any exception is logged and swallowed, and DAO writes made before
		// it stay in place.
		try {
			if (localBooks != null && localBooks.size() > 0) {
				AppLog.error5("bookItems.size() : " + localBooks.size());
				for (BookInfo localBook : localBooks) {
					// This runs on every pass, so the write that ends the loop carries the
					// bookshelfOid of the local row it stopped on.
					serverBook.bookshelfOid = localBook.bookshelfOid;
					AppLog.error5("bookItems fileType : " + localBook.fileType + ", serverChgeDttm : " + localBook.serverChgeDttm + ", barcode : " + localBook.barCode + ", subBarcode : " + localBook.subBarcode + ", title : " + localBook.title + ", stp : " + localBook.stp + ", sd : " + localBook.sd + ", status : " + localBook.status + ", fileSize : " + localBook.fileSize + ", orderNo : " + localBook.orderNo + ", orderSeq : " + localBook.orderSeq + ", bookshelf_oid : " + localBook.bookshelfOid);
					AppLog.error5("bookinfo fileType : " + serverBook.fileType + ", serverChgeDttm : " + serverBook.serverChgeDttm + ", barcode : " + serverBook.barCode + ", subBarcode : " + serverBook.subBarcode + ", title : " + serverBook.title + ". stp : " + serverBook.stp + ". sd : " + serverBook.sd + ", status : " + serverBook.status + ", fileSize : " + serverBook.fileSize + ", orderNo : " + serverBook.orderNo + ", orderSeq : " + serverBook.orderSeq + ", bookshelf_oid : " + serverBook.bookshelfOid);

					if (serverBook.fileType.equals(localBook.fileType) && serverBook.stp.equals(localBook.stp) && serverBook.sd.equals(localBook.sd)) {
						// When the local category is at most one character long, local reading and
						// download state is copied onto the server record before the category
						// write.
						if (localBook.category.length() <= 1) {
							serverBook.readPercent = localBook.readPercent;
							serverBook.expireDate = localBook.expireDate;
							serverBook.bookmarkCount = localBook.bookmarkCount;
							serverBook.drmType = localBook.drmType;
							serverBook.progress = localBook.progress;
							serverBook.fileDownStatus = localBook.fileDownStatus;
							// Uses the last access time as 14 digits (yyyyMMddHHmmss), or the
							// current time when there is none.
							serverBook.recentDate = localBook.accessDate != null ? DateUtils.formatMillis(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : DateUtils.getNowDateTime();
							BookDao.getInstance().updateBookInfoCategory(serverBook, false);
						}

						// The negated test makes this block run unless the local row is non-free,
						// has no free category code, has a change time of "" or "0", and matches
						// barcode, subBarcode, orderNo and orderSeq. Such a row skips this block
						// and is handled by the updateBookInfoNotFree step below.
						if (!(!localBook.freeYn.equals("Y") && localBook.freeCategoryCd.length() <= 0 && (localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && localBook.barCode.equals(serverBook.barCode) && localBook.subBarcode.equals(serverBook.subBarcode) && localBook.orderNo.equals(serverBook.orderNo) && localBook.orderSeq.equals(serverBook.orderSeq))) {
							// A different orderSeq is stored as a separate row, and only for
							// status "1" or "5". Otherwise nothing is written, but the loop still
							// stops.
							if (!serverBook.orderSeq.equals(localBook.orderSeq)) {
								AppLog.warn2("ViewBookshelfMain", "insert bookInfo orderSeq not same : " + serverBook);
								if (serverBook.status.equals("1") || serverBook.status.equals("5")) {
									BookDao.getInstance().insertBookInfo(serverBook);
								}
							} else {
								if (serverBook.status.equals("2") && !serverBook.status.equals(localBook.status)) {
									BookDao.getInstance().deleteBookInfo(localBook.bookID);
								} else {
									// Change times are compared as numbers, so a non-numeric value
									// throws here and ends the method through the outer catch. A
									// server time that is equal or older leaves the local row
									// untouched.
									if ((localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBook.serverChgeDttm) && serverBook.freeYn != null && serverBook.freeYn.equals("Y")) {
										BookDao.getInstance().updateFreeBookInfo(serverBook);
									} else if (!localBook.serverChgeDttm.equals("") && !localBook.serverChgeDttm.equals("0") && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBook.serverChgeDttm)) {
										updateBookInfo(serverBook, localBook);
									}
								}
							}
							break;
						}
						AppLog.error5("mogration1 bookInfo : " + serverBook);
						AppLog.error5("mogration1 bookItems : " + localBook);
						AppLog.error5("mogration1 temp.fileDownStatus : " + localBook.fileDownStatus);

						serverBook.readPercent = localBook.readPercent;
						serverBook.expireDate = localBook.expireDate;
						serverBook.bookmarkCount = localBook.bookmarkCount;
						serverBook.drmType = localBook.drmType;
						serverBook.progress = localBook.progress;
						serverBook.fileDownStatus = localBook.fileDownStatus;
						serverBook.recentDate = localBook.accessDate != null ? DateUtils.formatMillis(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : DateUtils.getNowDateTime();
						BookDao.getInstance().updateBookInfoNotFree(serverBook);
						break;
					}

					if (!serverBook.fileType.equals(localBook.fileType) && serverBook.stp.equals(localBook.stp) && serverBook.sd.equals(localBook.sd)) {
						AppLog.error4("ViewBookshelfMain", "insert not matched filetype bookInfo : " + serverBook);
						// Same shape as the test above, plus the fileType pairs server "9" with
						// local "5" and server "7" with local "1". Only such a row reaches the
						// conversion below, so one of the fileType branches there always runs.
						if (!(!localBook.freeYn.equals("Y") && localBook.freeCategoryCd.length() <= 0 && (localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && localBook.barCode.equals(serverBook.barCode) && localBook.subBarcode.equals(serverBook.subBarcode) && localBook.orderNo.equals(serverBook.orderNo) && localBook.orderSeq.equals(serverBook.orderSeq) && ((serverBook.fileType.equals("9") && localBook.fileType.equals("5")) || (serverBook.fileType.equals("7") && localBook.fileType.equals("1"))))) {
							boolean bComplex = false;
							// Checks whether any local row already has the server fileType with
							// the same stp and sd. If none does, the server record is inserted as
							// a new row unless its status is "2".
							for (int i = 0; i < localBooks.size(); i++) {
								if (serverBook.fileType.equals(localBooks.get(i).fileType) && serverBook.stp.equals(localBooks.get(i).stp) && serverBook.sd.equals(localBooks.get(i).sd)) {
									bComplex = true;
								}
							}

							if (!bComplex) {
								AppLog.error4("ViewBookshelfMain", "insert bookInfo !isSameBookExist : " + serverBook);
								if (!serverBook.status.equals("2")) {
									BookDao.getInstance().insertBookInfo(serverBook);
								}
								break;
							}

							if (localBook.category.length() > 1) {
								for (int i = 0; i < localBooks.size(); i++) {
									if (serverBook.fileType.equals(localBooks.get(i).fileType) && serverBook.stp.equals(localBooks.get(i).stp) && serverBook.sd.equals(localBooks.get(i).sd)) {
										if (!localBooks.get(i).serverChgeDttm.equals("") && !localBooks.get(i).serverChgeDttm.equals("0") && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBooks.get(i).serverChgeDttm)) {
											updateBookInfo(serverBook, localBooks.get(i));
										}
									}
								}
							} else {
								BookDao.getInstance().updateBookInfoCategory(serverBook, true);
							}
							break;
						}

						AppLog.error5("mogration2 bookInfo : " + serverBook);
						AppLog.error5("mogration2 bookItems : " + localBook);
						serverBook.readPercent = localBook.readPercent;
						serverBook.expireDate = localBook.expireDate;
						serverBook.bookmarkCount = localBook.bookmarkCount;
						serverBook.drmType = localBook.drmType;
						serverBook.progress = localBook.progress;
						serverBook.fileDownStatus = localBook.fileDownStatus;
						if (localBook.fileType.equals("5")) {
							serverBook.fileType = "9";
							serverBook.showType = "9";
						} else if (localBook.fileType.equals("1")) {
							serverBook.fileType = "7";
							serverBook.showType = "7";
						}

						serverBook.recentDate = localBook.accessDate != null ? DateUtils.formatMillis(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : DateUtils.getNowDateTime();
						BookDao.getInstance().updateBookInfo2(serverBook);
						// Files are copied after the row is rewritten with the new fileType, using
						// the old row's rootPath as the source.
						copyContentFile(localBook.rootPath, serverBook);

						if (localBook.category.length() <= 1) {
							BookDao.getInstance().updateBookInfoCategory(serverBook, true);
						}
						break;
					}

					// Reached only when stp or sd differ. The loop then moves to the next local
					// row, and if no row matches, the server record is never inserted.
					if (localBook.category.length() <= 1) {
						BookDao.getInstance().updateBookInfoCategory(serverBook, false);
					}
				}
			} else {
				AppLog.error4("ViewBookshelfMain", "insert bookInfo else : " + serverBook);
				if (serverBook.status.equals("1") || serverBook.status.equals("5")) {
					BookDao.getInstance().insertBookInfo(serverBook);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error5("myRoomBookItems UpdateOrInsert : " + e.toString());
		}
	}

	private void openViewer(final BookInfo bookInfo) {

		try {

			ViewerBridge.getInstance().openBookFromStore(bookInfo, context);

			DialogTouchHelper.reset(11);
			DialogTouchHelper.reset(8);
			DialogTouchHelper.reset(10);

			boolean hasIdentifiers = AppPreferences.hasDeviceIdentifiers();
			// && binds tighter than ||. The file check runs for an owner match on a non-audio book
			// when device identifiers exist, or for a free book with a free category code when
			// they do not.
			if (hasIdentifiers && AppPreferences.getDecryptedDieffect().equals(bookInfo.userId) && !isAudioBook(bookInfo)
					|| !hasIdentifiers && bookInfo.freeYn.equals("Y")
					&& bookInfo.freeCategoryCd != null && bookInfo.freeCategoryCd.length() > 0) {

				LocalFileChecker.checkBookFile(bookInfo, true);
				String rootPath = bookInfo.rootPath;
				File file = new File(rootPath); // root
				File cover = new File(rootPath, "cover"); // cover file
				File repcover = new File(rootPath, "repcover"); // repcover

				AppLog.debug2("ViewBookshelfMain", "file is exist : " + file.exists() + ", downloadStatus : " + bookInfo.fileDownStatus + ", progress : " + bookInfo.progress);
				if (file.exists()) {
					int length = file.list().length;
					AppLog.debugIfEnabled("ViewBookshelfMain", "file.list().length : " + length);
				}
				// content files missing or download not complete
				if (!file.exists()
						|| repcover.exists() && (cover.exists() && file.list().length <= 3 || !cover.exists() && file.list().length <= 2)
						|| !repcover.exists() && (cover.exists() && file.list().length <= 2 || !cover.exists() && file.list().length <= 1)
						|| bookInfo.fileDownStatus != 7 || bookInfo.progress != 101) {
					// These statuses go straight to the open listener; any other value shows the
					// missing-file popup.
					if (bookInfo.fileDownStatus == 0 || bookInfo.fileDownStatus == 3 || bookInfo.fileDownStatus == 6 || bookInfo.fileDownStatus == 5 || bookInfo.fileDownStatus == 8 || bookInfo.fileDownStatus == 2 || bookInfo.fileDownStatus == 4 || bookInfo.fileDownStatus == 1) {
						if (bookOpenListener != null)
							bookOpenListener.onBookAction(bookInfo, false, false);
					} else {
						// Dismisses any earlier popup so only one is shown.
						if (dialog != null)
							dialog.dismiss();
						dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.alert_book_file_not_exist_msg), context.getString(R.string.cancel_str), context.getString(R.string.confirm_str), new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both buttons reset progress and download status to 0 in memory
								// and in the database before acting.
								bookInfo.fileDownStatus = 0;
								bookInfo.progress = 0;
								try {
									BookDao.getInstance().updateBookInfoDownload(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, "", "", "", "");
								} catch (Exception ex) {
									AppLog.error5("openViewer File NotExist " + ex.toString());
								}

								if (pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
									BookshelfGridView bookshelfGridView = (BookshelfGridView) pagerAdapter.getCurrentView();
									bookshelfGridView.addBook(bookInfo);
								} else {
									BookshelfMainListView bookshelfListView = (BookshelfMainListView) pagerAdapter.getCurrentView();
									bookshelfListView.addItem(bookInfo);
								}
								dialog.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								bookInfo.fileDownStatus = 0;
								bookInfo.progress = 0;
								try {
									BookDao.getInstance().updateBookInfoDownload(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, "", "", "", "");
								} catch (Exception ex) {
									AppLog.error5("openViewer File NotExist " + ex.toString());
								}

								if (bookOpenListener != null) {
									bookOpenListener.onBookAction(bookInfo, false, false);
								}
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}

					// Clears the activity markers and returns without opening the viewer.
					lastActivityTime = 0;
					activityToken = 0;
					return;
				}
			}
		} catch (Exception e) {
			// Errors in the file check are only logged, and the viewer is still opened below.
			AppLog.error2(null, e);
		}

		if (bypassSeriesCheck) {
			deleteInProgress = true;
		}
		ViewerBridge bridge = ViewerBridge.getInstance();
		// Listeners are registered before openBook so callbacks raised during the open reach this
		// view.
		bridge.setCloseDataListener(this);
		bridge.setSyncDataListener(this);
		bridge.setResultListener(this);
		AppLog.info3("Viewer Open - BookID : " + bookInfo.bookID + ", Title : " + bookInfo.title);
		bridge.openBook(context, bookInfo);

		if (pendingBook != null) {
			pendingBook = null;
		}
	}

	private void sendRefreshMessage() {
		Message message = handler.obtainMessage();
		message.what = 6601;
		handler.sendMessage(message);
	}

	private void toggleSelectAll() {
		int checkCount = 0;

		// Selected means the next press checks everything. Here the current view is reloaded,
		// every item is flagged, and the count equals the list size.
		if (selectAllButton.isSelected()) {
			selectAllButton.setSelected(false);
			ArrayList<BookInfo> bookItems = getBooksOfBookshelf(currentBookshelf);

			if (viewType.equals("aligh.view.type.thumbnail")) {
				// The current page must be a grid in thumbnail mode and a list otherwise, or this
				// cast fails.
				BookshelfGridView bookshelfGridView = (BookshelfGridView) pagerAdapter.getCurrentView();
				bookshelfGridView.setData(currentBookshelf, bookItems, currentCategory, editMode);
				bookshelfGridView.setCheckBookItem(editMode);
			} else {
				BookshelfMainListView bookshelfListView = (BookshelfMainListView) pagerAdapter.getCurrentView();
				bookshelfListView.setBookshelfData(currentBookshelf, bookItems, currentCategory, editMode);
				bookshelfListView.setCheckBookItem(editMode);
			}

			if (bookItems != null && bookItems.size() > 0) {
				for (int i = 0; i < bookItems.size(); i++) {
					bookItems.get(i).isChecked = true;
					if (bookItems.get(i).isChecked) {
						checkCount++;
					}
				}
			}

			selectAllButton.setBackgroundResource(R.drawable.chk_all_off_btn);
			selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), checkCount));
		} else {
			selectAllButton.setSelected(true);
			if (viewType.equals("aligh.view.type.thumbnail")) {
				BookshelfGridView gridView = (BookshelfGridView) pagerAdapter.getCurrentView();
				gridView.clearCheckedItems();
				gridView.refreshAdapter();
			} else {
				BookshelfMainListView listView = (BookshelfMainListView) pagerAdapter.getCurrentView();
				listView.clearCheckedItems();
				listView.notifyDataChanged();
			}

			selectAllButton.setBackgroundResource(R.drawable.chk_all_on_btn);
			selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), 0));
		}
	}

	/**
	 * The refresh is always posted, but the listener runs only when there was no error.
	 */
	private void refreshAndNotify(boolean hadError) {
		sendRefreshMessage();

		if (!hadError && listener != null)
			listener.onAction();
	}
}
