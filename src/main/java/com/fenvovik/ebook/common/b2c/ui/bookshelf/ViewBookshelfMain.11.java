package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.NewBookshelfList;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ViewBookshelfMain extends FrameLayout implements
		View.OnClickListener, ViewerBridge.CloseDataListener,
		ViewerBridge.SyncDataListener, ViewerBridge.ResultListener {

	public interface RefreshListener {
		void onRefresh();
	}
	public interface OnBookSelectedListener {
		void onBookSelected(BookInfo info);
	}

	private CustomViewPager viewPager;
	private BookshelfPagerAdapter pagerAdapter;

	private Dialog bookDialog = null;
	private Dialog dialog = null;
	private BookInfo targetBook = null;
	private Vector itemVector = null;
	private ArrayList<BookInfo> bookInfoList = null;
	private ArrayList<BookInfo> selectedBooks = null;
	private ArrayList<BookInfo> allBookItems;
	private ArrayList<BookInfo> bookList;
	private ArrayList<BookshelfNewInfo> newShelfInfos;
	private Context context;
	public HashMap<String, BookInfo> bookInfoMap = null;
	private long lastTime;

	public BookInfo selectedBook = null;

	private boolean editMode = false;

	private int bookshelfMode = 0;
	public static boolean bypassSeriesCheck;

	private ViewBookshelfMainSeriesList seriesList;

	private String bookInBookshelfActionType = "";

	private RefreshListener refreshListener;
	public String bookshelfAction = null;
	public SchemeData schemeData = null;
	public static BookshelfNewInfo currentBookshelf;
	private LinearLayout leftLayout;
	private LinearLayout deleteButton;
	private View loadingView;

	public void openBookAfterViewerReady(final BookInfo book) {
		// throttleTime returns -1 when this call comes too soon after the last one, and the open
		// is then dropped. Its result is stored in lastTime either way.
		if ((lastTime = MainActivity.throttleTime(MainActivity.scrollUpThreshold, lastTime)) == -1L) {
			return;
		}
		AppLog.debug("ViewBookshelfMain",
				"title : " + book.title + ", expire date : " + book.expireDate
						+ ", service type : " + book.service_type + ", stp : "
						+ book.stp + ", barcode : " + book.barCode);

		try {
			// Expiry is checked only when expireDate holds a real value and stp is one of these
			// four codes. The three 2999-12-31 strings, in three formats, are far-future values
			// that mean the book never expires.
			if (book.expireDate != null && book.expireDate.length() > 0
					&& !book.expireDate.equals("null")
					&& !book.expireDate.equals("29991231235959")
					&& !book.expireDate.equals("299912312359")
					&& !book.expireDate.equals("2999.12.31 23:59")
					&& (book.stp.equals("010")
					|| book.stp.equals("006")
					|| book.stp.equals("008")
					|| book.stp.equals("002"))) {
				// A book with zero or fewer remaining days is never opened. The user gets a delete
				// prompt instead, and the method returns without logging the open.
				if (DateUtils.getRemainDays(book) <= 0.0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Only stp "008" gets a reopen choice. It sets targetBook and calls
					// refreshCategories. Every other branch offers only cancel and delete.
					if (book.stp.equals("008")) {
						bookDialog = PopupDialogs
								.showConfirmCancelPopup(
										context,
										true,
										context.getString(R.string.noti_str),
										context.getString(R.string.expire_sam_noti_msg),
										context.getString(R.string.delete_list_str),
										context.getString(R.string.reopen_str),
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												selectedBooks = new ArrayList<BookInfo>();
												selectedBooks.add(book);
												// The delete task starts only after selectedBooks
												// holds just this book and bookshelfMode is 21000.
												// The same order is used in every delete button
												// below.
												bookshelfMode = 21000;
												new DeleteBookTask().execute();
												bookDialog.dismiss();
											}
										},
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												targetBook = book;
												refreshCategories();
												bookDialog.dismiss();
											}
										},
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												bookDialog.dismiss();
											}
										});
					} else if (book.stp.equals("002")) {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, true,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_audio_msg),
								context.getString(R.string.alert_txt_cancle),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();

									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					} else if (book.sd.equals("A")) {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, true,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_audio_rent_msg),
								context.getString(R.string.alert_txt_cancle),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					} else {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, false,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_msg),
								context.getString(R.string.cancel_str),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					}
					return;
				} else {
					openViewer(book);
				}
			} else if (book.expireDate != null && book.expireDate.length() > 0
					&& !book.expireDate.equals("null")
					&& !book.expireDate.equals("29991231235959")
					&& !book.expireDate.equals("299912312359")
					&& !book.expireDate.equals("2999.12.31 23:59")
					&& book.freeCategoryCd.length() > 0) {
				if (DateUtils.getRemainDays(book) <= 0.0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					bookDialog = PopupDialogs.showConfirmCancelPopup(
							context,
							false,
							context.getString(R.string.noti_str),
							context.getString(R.string.expire_free_noti_msg),
							context.getString(R.string.cancel_str),
							context.getString(R.string.delete_list_str),
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									bookDialog.dismiss();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									selectedBooks = new ArrayList<BookInfo>();
									selectedBooks.add(book);
									bookshelfMode = 21000;
									new DeleteBookTask().execute();
									bookDialog.dismiss();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									bookDialog.dismiss();
								}
							});
					return;
				} else {
					openViewer(book);
				}
			} else {
				openViewer(book);
			}
			AppLog.debug("", "bookInfo.bookID : "+book.bookID+" BookInfoList.last_book : "+ CacheHolder.lastSeq);
		} catch (Exception e) {
			AppLog.logException("Viewer Open", e);
		}
	}

	public boolean isReady() {
		return editMode;
	}

	/**
	 * The key includes orderNo only for service_type 1. For example, "B", "S" and "7" give
	 * "B_S_7", and for other types "B_S". The result is false when the map is null.
	 */
	public boolean containsBookInfo(BookInfo info) {
		String key = null;
		if (info.service_type == 1L) {
			key = info.barCode + "_" + info.subBarcode + "_"
					+ info.orderNo;
		} else {
			key = info.barCode + "_" + info.subBarcode;
		}

		if (bookInfoMap != null && bookInfoMap.get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * This also sets newShelfInfos and bookList as side effects, listing the shelves and books to
	 * sync. Each is replaced only when its scan runs.
	 */
	public boolean isNeededSynchronization() {
		boolean result = false;
		try {
			BookDao.getInstance().loadAllBookshelfNewList();
			result = false;

			// This local list hides the field of the same name, and the field is left untouched.
			ArrayList<BookshelfNewInfo> itemVector = new ArrayList<BookshelfNewInfo>();
			if (NewBookshelfList.newItems != null
					&& NewBookshelfList.newItems.size() > 0) {
				for (int i = 0; i < NewBookshelfList.newItems.size(); i++) {
					itemVector.add(NewBookshelfList.newItems.get(i));
				}
			}

			// Bookshelves changed on the device after the last server change need syncing
			if (itemVector.size() > 1) {
				newShelfInfos = new ArrayList<BookshelfNewInfo>();
				for (int i = 1; i < itemVector.size(); i++) {
					BookshelfNewInfo info = (BookshelfNewInfo) itemVector
							.get(i);
					long device;
					try {
						device = Long.valueOf(info.deviceChgeDttm);
					} catch (Exception e) {
						continue;
					}
					// A shelf needs sync when it has no server time, or when its device time is
					// larger. For example, device 1500 against server 1200 adds the shelf.
					if (info.serverChgeDttm == null
							|| info.serverChgeDttm.equals("")
							|| device > Long
									.valueOf(info.serverChgeDttm)) {
						newShelfInfos.add(info);
						result = true;
					}
				}
			}

			getAllBookItems();

			if (allBookItems != null && allBookItems.size() > 0) {
				bookList = new ArrayList<BookInfo>();
				for (int i = 0; i < allBookItems.size(); i++) {
					BookInfo bookInfo = allBookItems.get(i);

					// Paid books, audio books and books marked removed ("10") are never sent.
					if (isPaidBook(bookInfo)
							|| isAudioBook(bookInfo)
							|| bookInfo.bookshelfRemove.equals("10")) {
						continue;
					}

					if (bookInfo.bookshelfDeviceChgeDttm == null
							&& bookInfo.bookshelfServerChgeDttm == null) {
						continue;
					}

					// A device time that is null or not a number skips the book instead of failing
					// the scan.
					long device;
					try {
						device = Long.valueOf(bookInfo.bookshelfDeviceChgeDttm);
					} catch (NumberFormatException e) {
						continue;
					}

					if (bookInfo.bookshelfServerChgeDttm.equals("")
							|| device > Long
									.valueOf(bookInfo.bookshelfServerChgeDttm)) {
						bookList.add(bookInfo);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("isNeededSynchronization : " + e.toString());
		}

		AppLog.error("isNeededSynchronization result : " + result);
		return result;
	}

	/**
	 * When bulkItems is non-null it is used, and singleItem is ignored. An empty bulk list gives
	 * an empty result. Paid and audio books are always left out.
	 */
	private ArrayList<ScheduleRecord> buildSyncItems(String optionalStatus,
			ArrayList<BookInfo> bulkItems, BookInfo singleItem) {
		ArrayList<ScheduleRecord> items = new ArrayList<ScheduleRecord>();
		ScheduleRecord item = null;
		if (bulkItems != null) {
			for (int i = 0; i < bulkItems.size(); i++) {
				if (isPaidBook(bulkItems.get(i))
						|| isAudioBook(bulkItems.get(i))) {
					continue;
				}
				item = new ScheduleRecord();
				item.setSecond(bulkItems.get(i).rep_barcode);
				if (optionalStatus != null) {
					item.setFirst(optionalStatus);
				} else {
					item.setFirst(String.valueOf(1));
				}
				// A removed book is sent as action "D" with status "0" and keeps its own device
				// change time. Any optionalStatus is overridden.
				if (bulkItems.get(i).bookshelfRemove.equals("10")) {
					item.setThird("D");
					item.setFirst("0");
					item.setFourth(bulkItems.get(i).bookshelfDeviceChgeDttm);
				} else {
					// Any other book takes the current action type, with the time stamped now as
					// yyyyMMddHHmmss.
					item.setThird(bookInBookshelfActionType);
					item.setFourth(DateUtils.formatNow("yyyyMMddHHmmss"));
				}

				items.add(item);
			}
		} else {
			if (isPaidBook(singleItem) || isAudioBook(singleItem)) {
				return items;
			}
			item = new ScheduleRecord();
			item.setSecond(singleItem.rep_barcode);
			if (optionalStatus != null) {
				item.setFirst(optionalStatus);
			} else {
				item.setFirst(String.valueOf(1));
			}
			if (singleItem.bookshelfRemove.equals("10")) {
				item.setThird("D");
				item.setFirst("0");
				item.setFourth(singleItem.bookshelfDeviceChgeDttm);
			} else {
				item.setThird(bookInBookshelfActionType);
				item.setFourth(DateUtils.formatNow("yyyyMMddHHmmss"));
			}

			items.add(item);
		}
		return items;
	}

	/**
	 * This copies each downloaded free book that has no row for the current user into a new row
	 * for that user. The new row is then marked downloaded (status 7, progress 101).
	 */
	public void updateFreeBooksUserId() {
		try {
			ArrayList<BookInfo> newItems = BookDao.getInstance()
					.selectDownloadedFreeBookList();

			if (newItems != null && newItems.size() > 0) {
				String userId = AppPreferences.getDecryptedUserId();

				for (int i = 0; i < newItems.size(); i++) {
					BookInfo targetUserId = newItems.get(i);
					BookInfo targetRootPath = BookDao.getInstance()
							.selectBookInfo(targetUserId.barCode,
									targetUserId.subBarcode,
									targetUserId.fileType, userId);
					if (targetRootPath == null) {
						targetUserId.userId = userId;
						BookDao.getInstance().insertBookInfo(targetUserId);
						// The row is read back after insert so the download update uses the values
						// as stored for this user.
						BookInfo existTargetUserId = BookDao.getInstance()
								.selectBookInfoByBarcodeAndUser(
										targetUserId.barCode,
										targetUserId.subBarcode,
										targetUserId.fileType, userId);
						if (existTargetUserId != null) {
							existTargetUserId.fileDownStatus = 7;
							existTargetUserId.progress = 101;
							BookDao.getInstance().updateBookInfoDownload(
									existTargetUserId.barCode,
									existTargetUserId.subBarcode,
									existTargetUserId.fileType,
									existTargetUserId.bookID,
									existTargetUserId.progress,
									existTargetUserId.fileDownStatus,
									existTargetUserId.fileDownUrl,
									existTargetUserId.fileDownSize,
									existTargetUserId.crttId,
									"");
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("modifyFreeBookInfoByUserId : " + e.toString());
		}
	}

	/**
	 * This is the same as updateFreeBooksUserId, but uses the Seoul lists and also sets
	 * isFreeBookYn to "N" on the copied row.
	 */
	public void updateFreeBooksUserIdAndFlag() {
		try {
			ArrayList<BookInfo> newItems = BookDao.getInstance()
					.getSeoulDownloadedFreeBookList();

			if (newItems != null && newItems.size() > 0) {
				String userId = AppPreferences.getDecryptedUserId();

				for (int i = 0; i < newItems.size(); i++) {
					BookInfo targetUserId = newItems.get(i);
					BookInfo targetRootPath = BookDao.getInstance()
							.selectSeoulBookInfo(targetUserId.barCode,
									targetUserId.subBarcode,
									targetUserId.fileType, userId);
					if (targetRootPath == null) {
						targetUserId.userId = userId;
						targetUserId.isFreeBookYn = "N";
						BookDao.getInstance().insertBookInfo(targetUserId);
						BookInfo existTargetUserId = BookDao.getInstance()
								.selectBookInfoByBarcodeAndUser(
										targetUserId.barCode,
										targetUserId.subBarcode,
										targetUserId.fileType, userId);
						if (existTargetUserId != null) {
							existTargetUserId.fileDownStatus = 7;
							existTargetUserId.progress = 101;
							BookDao.getInstance().updateBookInfoDownload(
									existTargetUserId.barCode,
									existTargetUserId.subBarcode,
									existTargetUserId.fileType,
									existTargetUserId.bookID,
									existTargetUserId.progress,
									existTargetUserId.fileDownStatus,
									existTargetUserId.fileDownUrl,
									existTargetUserId.fileDownSize,
									existTargetUserId.crttId,
									"");
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("modifyFreeBookInfoByUserId : " + e.toString());
		}
	}

	/**
	 * Setting an action leaves series mode. bypassSeriesCheck is static, so this affects every
	 * instance.
	 */
	public void setPendingAction(String bookshelfAction) {
		this.bookshelfAction = bookshelfAction;
		if (bypassSeriesCheck) {
			bypassSeriesCheck = false;
		}
	}

	/**
	 * This returns null for an empty barcode or a service type other than S, D, G or A. If an
	 * exception is thrown later, the previous bookInfoList is returned.
	 */
	public ArrayList<BookInfo> loadSeriesBooks(String barCode,
			String serviceType) {
		if (barCode.equals("")
				|| (!serviceType.equals("S")
						&& !serviceType.equals("D")
						&& !serviceType.equals("G")
						&& !serviceType.equals("A"))) {
			return null;
		}

		try {

			// These null checks only log and never stop the load.
			if (BookDao.getInstance() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"BOOK SHELF INSTANCE NULL!!");
			}

			if (AppPreferences.getSortBy() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"BOOK SHELF getBookSortBy NULL!!");
			}

			// The static current shelf defaults to the shelf with oid 1.
			if (currentBookshelf == null) {
				currentBookshelf = (BookshelfNewInfo) BookDao.getInstance()
						.selectBookshelfNewInfoByOid(1L).get(0);
			}

			// Type G uses the collection sort order. S, D and A use the series sort order.
			if (serviceType.equals("S")
					|| serviceType.equals("D")
					|| serviceType.equals("A")) {
				BookDao.getInstance().getSeriesBookAllDown(
						AppPreferences.getSeriesSortBy(),
						AppPreferences.getFilterBy(), barCode);
			} else {
				BookDao.getInstance().getSeriesBookAllDown(
						AppPreferences.getCollectionSortBy(),
						AppPreferences.getFilterBy(), barCode);
			}

			// The DAO call fills SharedList.items, which is copied here so later changes to that
			// shared list do not reach bookInfoList.
			this.itemVector = SharedList.items;
			bookInfoList = new ArrayList<BookInfo>();
			for (int i = 0; i < itemVector.size(); i++) {
				BookInfo item = (BookInfo) itemVector.get(i);
				bookInfoList.add(item);
			}

			// This marks series mode, which refreshBookItems checks.
			bypassSeriesCheck = true;

		} catch (Exception e) {
			AppLog.error("getSeriesBookItems : " + e);
		}

		return bookInfoList;
	}

	public void refreshBookItems(BookInfo bookInfo) {
		AppLog.errorIfEnabled("ViewBookshelfMain",
				"getSeoulBookItems -> notifyDataSetChanged");

		// In series mode the list is shown only when it holds more than one book. Otherwise the
		// series view is hidden.
		if (bypassSeriesCheck) {
			if (selectedBook != null) {
				applySeriesBook(selectedBook.rep_barcode, selectedBook.sd);
			}
			if (bookInfoList != null && bookInfoList.size() > 1) {
				seriesList.setBookInfoList(bookInfoList);
			} else {
				setSeriesBookVisible(false);
			}
		} else {
			pagerAdapter.notifyDataSetChanged();
		}

		if (refreshListener != null) {
			refreshListener.onRefresh();
		}

		String currentActivityName = getCallerActivityName();

		// The freeDownload action is consumed only when bookInfo is non-null. The pending action
		// and scheme data are cleared whether or not the book was opened.
		if (bookshelfAction != null && schemeData != null) {
			// 무료교재 자동 다운로드
			if (bookshelfAction.equals("freeDownload")
					&& bookInfo != null) {
				File checkFile = new File(bookInfo.rootPath);
				// Type 5 books live at the storage path, not rootPath, so that file is checked
				// instead.
				if (EBookCaseApplication.getInstance().isType5Book(bookInfo)) {
					checkFile = new File(EBookCaseApplication.getInstance()
							.getBookStoragePath(bookInfo));
				}

				if (checkFile.exists() && checkFile.length() > 0L) {
					AppLog.errorIfEnabled("ViewBookshelfMain",
							"currentActivityName : " + currentActivityName);
					// A viewer that is already in front is not opened a second time.
					if (!currentActivityName.equals("ViewerEpubMainActivity")
							&& !currentActivityName
									.equals("ViewerPdfMainActivity")
							&& !currentActivityName
									.equals("ViewerComicMainActivity")) {
						openInViewer(bookInfo);
					}
				}

				bookshelfAction = null;
				schemeData = null;
				MainActivity.schemeType = null;
				MainActivity.schemeData = null;
			}
		}

	}

	public interface BookshelfBookListener {
		void onAllDownloadClick(BookshelfNewInfo info,
				boolean bIsServerDownLoad, boolean bIsCoverImage,
				BookInfo bookInfo);
	}

	public interface BookOpenListener {
		void onBookAction(BookInfo bookInfo, boolean bIsPainted,
				boolean bIsCoverImage);
	}

	public interface VoidCallback {
		void onAction();
	}

}
