/*
 * Shows a popup that lists free event books with their download period, lets the user download
 * each one, and then returns to TabMenu. A row's download button starts EBookFreeFiledownload with
 * this activity as its listener. Its success callback records the barcode in a comma-separated
 * preference list, sends a per-file completion request, registers the book with the EPUB reader
 * and writes its comment JSON. Completion of the whole event is reported through
 * FreeDownloadComplete, whose reply either clears the stored list or keeps only the barcodes to
 * retry. The static CheckDoubleClick.CLICK_STATUS flag blocks a second download until a callback
 * resets it.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMainNetrowkChk;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFreeFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFreeFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.FreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFreeFiledownload;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFreeFiledownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.IFreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventPopup extends Activity
		implements
			IEBookFreeFiledownload,
			IEBookFreeFiledownloadComplete,
			IFreeDownloadComplete {

	/**
	 * Set to the running activity in onCreate; once it is set, getInstance returns that activity.
	 */
	static EventPopup instance = null;

	ArrayList<XmlStoreParserDataSub> freeEventData;
	ListView eventList;
	EventListAdapter adapter = null;
	/**
	 * Cached copy of the comma-separated barcode list kept in preferences. addFreeDownBarcode
	 * builds on this copy, so it must be refreshed from preferences before it is used.
	 */
	String mSaveFreeDownBarcode = "";
	/**
	 * Static, so the "not today" choice carries over to later popup instances in the same process;
	 * the close button reads it.
	 */
	static Boolean mCheckToday = false;

	/**
	 * Download states for a row. getView starts from DOWN_AVAILABILITY and only ever switches to
	 * DOWN_UNAVAILABILITY_R, and the click handler checks the two unavailable states.
	 */
	private final static int BUY_AVAILABILITY = 0;
	private final static int DOWN_AVAILABILITY = 1;
	private final static int DOWN_UNAVAILABILITY = 2;
	private final static int DOWN_UNAVAILABILITY_R = 3;

	public static EventPopup getInstance() {
		if (instance == null) {
			synchronized (EventPopup.class) {
				instance = new EventPopup();
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.event_popup);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the flag is set, the canceled flag and the current day as yyyyMMdd are
				// saved before leaving.
				if (mCheckToday) {
					HandlePreference.setFreeDownloadCanceled(true);
					HandlePreference.setFreeDownloadNotToday((new SimpleDateFormat(
							"yyyyMMdd").format(new Date())));
				}

				OnFinish();
			}
		});

		final CheckBox check = (CheckBox) findViewById(R.id.checkToday);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					check.setButtonDrawable(R.drawable.checkbox);
					mCheckToday = false;

				} else {
					check.setButtonDrawable(R.drawable.checkbox_on);
					mCheckToday = true;
				}
			}
		});

		// Touching the surrounding layout toggles the flag and the drawable directly; returning
		// false leaves the touch unconsumed.
		findViewById(R.id.layoutCheck).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (mCheckToday) {
							check.setButtonDrawable(R.drawable.checkbox);
							mCheckToday = false;
						} else {
							check.setButtonDrawable(R.drawable.checkbox_on);
							mCheckToday = true;
						}
						return false;
					}
				});

		// Expects the starting intent to carry extras with a parcelable list under the
		// freeEventData key.
		freeEventData = getIntent().getExtras().getParcelableArrayList(
				"freeEventData");

		initPopupDispay();
	}

	/**
	 * Returns a new list holding the same BookInfo references as BookInfoList.bookList, so adding
	 * to or removing from the result does not change the shared list.
	 */
	public ArrayList<BookInfo> setBookInfoList() {

		ArrayList<BookInfo> mItems = new ArrayList<BookInfo>();
		for (int i = 0; i < BookInfoList.bookList.size(); i++) {
			BookInfo item = BookInfoList.bookList.get(i);
			mItems.add(item);
		}
		return mItems;
	}

	private void initPopupDispay() {
		eventList = (ListView) findViewById(R.id.listView);
		// These defaults are used when there is no data or when a date is not exactly eight
		// characters long; the substring calls below need at least six characters.
		String startDate = "00000000";
		String endDate = "00000000";

		if (freeEventData != null) {
			// Only the first item's period is shown, so a non-null list must contain at least one
			// item.
			if (freeEventData.get(0).mXi.getDownStartDate() != null
					&& freeEventData.get(0).mXi.getDownStartDate().length() == 8) {
				startDate = freeEventData.get(0).mXi.getDownStartDate();
			}
			if (freeEventData.get(0).mXi.getDownEndDate() != null
					&& freeEventData.get(0).mXi.getDownEndDate().length() == 8) {
				endDate = freeEventData.get(0).mXi.getDownEndDate();
			}
		}
		// Inserts dots after the fourth and sixth characters, so 12345678 becomes 1234.56.78 and
		// the default becomes 0000.00.00.
		startDate = startDate.substring(0, 4) + "." + startDate.substring(4, 6)
				+ "." + startDate.substring(6);
		endDate = endDate.substring(0, 4) + "." + endDate.substring(4, 6) + "."
				+ endDate.substring(6);

		StringBuffer mainText = new StringBuffer();
		mainText.append("<u>" + startDate + " ~ " + endDate + "</u>");

		TextView txtMain = (TextView) findViewById(R.id.txtMain);
		txtMain.setText(Html.fromHtml(mainText.toString()));

		// set adapter
		adapter = new EventListAdapter(this, freeEventData);
		eventList.setAdapter(adapter);
	}

	/**
	 * Reloads the stored list into mSaveFreeDownBarcode and returns its number of comma-separated
	 * entries. An empty list gives 0, "A" gives 1 and "A,B,C" gives 3; String.split drops trailing
	 * empty entries, so "A,B," gives 2. Callers rely on this reload before they pass
	 * mSaveFreeDownBarcode to FreeDownloadComplete.
	 */
	private int getFreeDownBarcode() {
		int count = 0;
		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();

		/* 바코드 검색 */
		String[] barcodes = null;
		if (!mSaveFreeDownBarcode.equals("")) {
			if (mSaveFreeDownBarcode.indexOf(",") >= 0) {
				barcodes = mSaveFreeDownBarcode.split(",");
			} else {
				barcodes = new String[1];
				barcodes[0] = mSaveFreeDownBarcode;
			}
		}

		if (barcodes != null) {
			count = barcodes.length;
		}
		return count;
	}

	/**
	 * Returns mSaveFreeDownBarcode with selBarcode appended unless it is already present, and
	 * stores nothing itself. Starting from "A,B", adding "C" gives "A,B,C" and adding "B" leaves
	 * "A,B" unchanged. Callers save the result to preferences and refresh the cache.
	 */
	private String addFreeDownBarcode(String selBarcode) {
		String saveBarcode = mSaveFreeDownBarcode;

		/* 다운로드 완료 바코드 체크 */
		boolean isdown = false;

		if (!saveBarcode.equals("")) {
			if (saveBarcode.indexOf(",") >= 0) {
				String[] barcodes = saveBarcode.split(",");
				for (int i = 0; i < barcodes.length; i++) {
					if (barcodes[i].equals(selBarcode)) {
						isdown = true;
					}
				}
			} else {
				if (saveBarcode.equals(selBarcode)) {
					isdown = true;
				}
			}
		}

		if (!isdown) {
			if (saveBarcode.equals("")) {
				saveBarcode = selBarcode;
			} else {
				saveBarcode = saveBarcode + "," + selBarcode;
			}
		}

		return saveBarcode;
	}

	@Override
	public void requestSuccess4FreeFiledownload(XmlStoreParserDataSub selectedData) {
		// Releases the double-click lock set by the row's download button, so another book can be
		// downloaded.
		CheckDoubleClick.CLICK_STATUS = 0;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// 무료 다운로드 완료  관련
		HandlePreference.setFreeDownloadBarcode(addFreeDownBarcode(selectedData.mXi
				.getBarCode()));
		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
		HandlePreference.setFreeDownload(true);
		HandlePreference.setFreeDownloadCompleted(false);

		// Tells the server that this single file finished. The reply arrives in
		// requestSuccess4FreeFiledownloadComplete or requestError4FreeFiledownloadComplete.
		EBookFreeFiledownloadComplete ffdc = new EBookFreeFiledownloadComplete(
				this, this, selectedData);
		ffdc.setDownloadCompliteType(0);
		ffdc.eBookFreeFiledownloadComplete();

		IViewHelper epubViewHelper = new EpubViewHelper();
		// Looks up the stored book by barcode and sub barcode to get its root path and metadata;
		// the book is expected to be in the database by this point.
		BookInfo info = SQLiteBooksDatabase.getInstance().selectBookInfoBySubBarCode(
				selectedData.mXi.getBarCode(), selectedData.mXi.getSubBarcode());
		String bookkey = info.barCode;
		// 489로 시작하는 서브 바코드는 서브 바코드를 북키로 사용
		if (!info.subBarcode.equals("") && info.subBarcode.length() >= 3
				&& info.subBarcode.substring(0, 3).equals("489")) {
			bookkey = info.subBarcode;
		}
		// Registers the book with the EPUB reader under the chosen key and the current login ID.
		epubViewHelper.addEpubBook( info.rootPath, bookkey, info.title, info.author, info.publisher, "", info.genre, "0", "drmType", info.category, "", HandlePreference.getLoginID() );

		commentDataInit(selectedData.mXi.getBarCode(),
				selectedData.mXi.getSubBarcode(), selectedData.mXi.getDownFileType(), info.rootPath
				);
	}

	@Override
	public void requestError4FreeFiledownload(String errorCode) {
		// For OVER_SIZE nothing is done here, so this callback leaves the click lock as it is.
		if (errorCode != null && errorCode.equals("OVER_SIZE")) {
		} else {
			CheckDoubleClick.CLICK_STATUS = 0;

			// Messages are chosen in this order: the server's return message first, then a numeric
			// code not starting with 00 shown by its id, and otherwise the shared error handler.
			String returnMsg = EbookHttpRequest.getReturnMsg();
			if (StringUtil.getStringCheck(returnMsg)) {
				CustomAlertDialog.showAlertDialog(this,
						"알림", returnMsg);
			} else if (StringUtil.getStringCheck(errorCode)
					&& !errorCode.startsWith("00")) {
				CustomAlertDialog.showAlertDialog(this,
						Integer.valueOf(errorCode));
			} else {
				EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
			}
		}
	}

	@Override
	public void requestSuccess4FreeFiledownloadComplete(
			XmlStoreParserDataSub selectedData) {
		BookAlertDialog dialog = new BookAlertDialog(this) {};
		dialog.setPositiveButton(getString(R.string.alert_txt_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Marks that a book was downloaded before returning to TabMenu.
						StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.BOOKDOWN;
						OnFinish();
					}
				});
		dialog.setNegativeButton(getString(R.string.alert_txt_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 무료 다운로드 완료
						if ((HandlePreference.getAutoLogin()
								|| (HandlePreference.getLoginID().equals("") == false && HandlePreference
										.getLoginPW().equals("") == false))
								&& HandlePreference.getFreeDownload()
								&& HandlePreference.getFreeDownloadCompleted() == false) {
							int barCount = getFreeDownBarcode();
							FreeDownloadComplete fdown = new FreeDownloadComplete(
									EventPopup.this, EventPopup.this,
									mSaveFreeDownBarcode, barCount);
							fdown.checkFreeDownloadCompleted();
						}

						dialog.dismiss();
					}
				});

		dialog.getDialog(getString(R.string.alert_txt_alert),
				getString(R.string.alert_txt_freeEvent_downloadComplete));
		dialog.show();
	}

	@Override
	public void requestError4FreeFiledownloadComplete(String errorCode) {
		// Uses the same message order as requestError4FreeFiledownload but does not touch the
		// click lock.
		String returnMsg = EbookHttpRequest.getReturnMsg();
		if (StringUtil.getStringCheck(returnMsg)) {
			CustomAlertDialog.showAlertDialog(this,
					"알림", returnMsg);
		} else if (StringUtil.getStringCheck(errorCode)
				&& !errorCode.startsWith("00")) {
			CustomAlertDialog.showAlertDialog(this,
					Integer.valueOf(errorCode));
		} else {
			EbookHttpRequestError.ebookHttpRequestError(errorCode, this);
		}
	}

	@Override
	public void requestSuccess4FreeDownloadComplete(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		// 무료 다운로드
		DebugSet.Debug("TAG", "requestSuccess4FreeDownloadComplete");

		// The server's result is read from the second entry, so a list with one entry or none is
		// ignored.
		if (requestDataList.size() > 1) {

			if (requestDataList.get(1).mXi.getResult().equals("OK")) { // 성공
				// On OK the event is finished: the flags now stop further reports and the barcode
				// list is cleared.
				HandlePreference.setFreeDownload(false);
				HandlePreference.setFreeDownloadCompleted(true);
				HandlePreference.setFreeDownloadBarcode("");

			} else {
				/* 바코드 검색 */
				String saveDownBarcode = "";
				// The NOK value holds comma-separated code:barcode pairs, and only codes 001 and
				// 004 keep their barcode for a retry. For example, "001:A,002:B,004:C" leaves
				// "A,C". Entries without a colon or without a barcode part are skipped.
				String freeDownBarcode = requestDataList.get(1).mXi.getNok_barcode();
				String[] freeEventErrList = null;

				if (freeDownBarcode.indexOf(",") >= 0) {
					freeEventErrList = freeDownBarcode.split(",");
				} else {
					freeEventErrList = new String[1];
					freeEventErrList[0] = freeDownBarcode;
				}

				// Cleared first so that addFreeDownBarcode builds the retry list from empty
				// instead of from the old list.
				mSaveFreeDownBarcode = "";

				for (int i = 0; i < freeEventErrList.length; i++) {
					if (freeEventErrList[i].indexOf(":") >= 0) {
						String[] freeEventErrBook = freeEventErrList[i].split(":");

						if (freeEventErrBook.length > 1) {
							if (freeEventErrBook[0].equals("001") || freeEventErrBook[0].equals("004")) {
								// Each call builds on mSaveFreeDownBarcode, which is updated after
								// every call, so saveDownBarcode holds every matching barcode.
								saveDownBarcode = addFreeDownBarcode( freeEventErrBook[1] );
								mSaveFreeDownBarcode = saveDownBarcode;
							}
						}
					}
				}

				// If no pair qualifies, an empty string is stored and no retry dialog is shown.
				HandlePreference.setFreeDownloadBarcode(saveDownBarcode);
				mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();

				if ( mSaveFreeDownBarcode != null && !mSaveFreeDownBarcode.equals("")) {
					BookAlertDialog dialog = new BookAlertDialog(this) {};
					// Retrying uses the same login and pending-state check as the other dialogs
					// and sends the reduced list with its count.
					dialog.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// 무료다운로드
									if ((HandlePreference.getAutoLogin()
											|| (HandlePreference.getLoginID().equals("") == false && HandlePreference.getLoginPW().equals("") == false))
											&& HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()
											) {

										int BarCount = getFreeDownBarcode();
										FreeDownloadComplete fdown = new FreeDownloadComplete(
												EventPopup.this, EventPopup.this, mSaveFreeDownBarcode, BarCount);
										fdown.checkFreeDownloadCompleted();
									}

									dialog.dismiss();
								}
							});

					dialog.setNegativeButton(getString(R.string.alert_txt_cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

					dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title),
							getString(R.string.alert_txt_freeEventPopupErr_msg));
					dialog.show();
				}
			}
		}
	}

	@Override
	public void requestError4FreeDownloadComplete(final String errorCode) {
		DebugSet.Debug("TAG", "requestError4FreeDownloadComplete");

		// The positive button retries the event report; the negative button shows the error using
		// the same message order as the other error callbacks.
		BookAlertDialog dialog = new BookAlertDialog(this) {};
		dialog.setPositiveButton(getString(R.string.alert_txt_ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// 무료다운로드
				if ((HandlePreference.getAutoLogin() || (HandlePreference.getLoginID().equals("") == false && HandlePreference.getLoginPW().equals("") == false))
						&& HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()) {
					int BarCount = getFreeDownBarcode();
					FreeDownloadComplete fdown = new FreeDownloadComplete(
							EventPopup.this, EventPopup.this, mSaveFreeDownBarcode, BarCount);
					fdown.checkFreeDownloadCompleted();
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(getString(R.string.alert_txt_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String returnMsg = EbookHttpRequest.getReturnMsg();
				if (StringUtil.getStringCheck(returnMsg)) {
					CustomAlertDialog.showAlertDialog(EventPopup.this, "알림", returnMsg);
				} else {
					if (StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")) {
						CustomAlertDialog.showAlertDialog(EventPopup.this, Integer.valueOf(errorCode));
					} else {
						EbookHttpRequestError.ebookHttpRequestError(errorCode, EventPopup.this);
					}
					dialog.dismiss();
				}
			}
		});

		dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title),
				getString(R.string.alert_txt_freeEventPopupErr_msg));
		dialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key release starts the finish sequence, so OnFinish runs once per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			OnFinish();
		}
		// The key event still goes to the default handling after OnFinish has been started.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns to TabMenu through startTabMenu. The close button, the back key and the
	 * download-complete dialog all use it.
	 */
	private void OnFinish() {
		new startTabMenu().execute();
	}

	/**
	 * Does no background work. It shows a progress dialog, then on the UI thread starts TabMenu
	 * with this activity's extras (including freeEventData), dismisses the dialog and finishes.
	 */
	private class startTabMenu extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(
				EventPopup.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("잠시만 기다려 주세요.");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			return null;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Void unused) {

			Intent intent = new Intent(EventPopup.this, TabMenu.class);
			Bundle bndl = getIntent().getExtras();
			if (bndl != null) {
				intent.putExtras(bndl);
			}
			startActivity(intent);

			if (Dialog != null) {
				Dialog.dismiss();
			}
			finish();

		}
	}


	/**
	 * Binds the freeEventData rows. It holds the same list object as the activity, so
	 * DataSetChanged adds to the activity's list as well.
	 */
	private class EventListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<XmlStoreParserDataSub> freeBookEventListItem;
		private SimpleDateFormat dateFormat;
		private Date parsedDate = null;

		public EventListAdapter(Context c, ArrayList<XmlStoreParserDataSub> items) {
			mContext = c;
			freeBookEventListItem = items;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private void DataSetChanged(XmlStoreParserDataSub xmlData) {
			freeBookEventListItem.add(xmlData);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return freeBookEventListItem.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row's data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Starts as DOWN_AVAILABILITY; only the library check below changes it.
			int down_type = 1;
			View v = convertView;

			if (v == null) {
				v = mInflater.inflate(R.layout.event_popup_list_item, null);
			}

			final XmlStoreParserDataSub item = freeBookEventListItem.get(position);
			if (item != null) {
				// cover image
				final ImageView bookCoverImgCtrl = (ImageView) v.findViewById(R.id.img_free_book_cover);

				// book title
				final TextView bookTitleTxtCtrl = (TextView) v.findViewById(R.id.txt_free_book_title);

				// book author
				final TextView bookAuthorPublisherTxtCtrl = (TextView) v.findViewById(R.id.txt_free_book_author_publisher);

				final ImageButton bookDownBtnCtrl = (ImageButton) v.findViewById(R.id.btn_free_book_down);

				BitmapManager.SetBookCover(item.mXi.getCoverUrl(), bookCoverImgCtrl, BitmapManager.ImageType.NONE_REFLECTION);
				bookTitleTxtCtrl.setText(item.mXi.getTitle());
				// The publisher is shown only together with a non-empty author.
				if (item.mXi.getAuthor().length() != 0) {
					bookAuthorPublisherTxtCtrl.setText(item.mXi.getAuthor()
							+ " | " + item.mXi.getPublisher());
				} else {
					bookAuthorPublisherTxtCtrl.setText("");
				}

				// A book whose barcode is already in the library is marked DOWN_UNAVAILABILITY_R,
				// and its button is disabled and dimmed. A recycled view is re-enabled first, so
				// the button state always matches this row.
				bookDownBtnCtrl.setEnabled(true);
				bookDownBtnCtrl.setAlpha(255);
				for (int i = 0; i < BookInfoList.bookList.size(); i++) {
					BookInfo bookInfo = (BookInfo) BookInfoList.bookList
							.get(i);
					if (bookInfo.barCode.contentEquals(item.mXi.getBarCode())) {
						bookDownBtnCtrl.setEnabled(false);
						bookDownBtnCtrl.setAlpha(100);
						down_type = DOWN_UNAVAILABILITY_R;
						break;
					}
				}
				final int finalDownType = down_type;

				// A focusable button inside a ListView row would take focus away from the row, so
				// the button is made non-focusable.
				bookDownBtnCtrl.setFocusable(false);

				// download button event
				bookDownBtnCtrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finalDownType == DOWN_UNAVAILABILITY) {
							CustomAlertDialog.showAlertDialog(EventPopup.this, CustomAlertDialog.DOWNLOAD_PROBLEM);
						} else if (finalDownType == DOWN_UNAVAILABILITY_R) {
							CustomAlertDialog.showAlertDialog(EventPopup.this, CustomAlertDialog.RE_DOWNLOAD_PROBLEM);
						} else {
							DebugSet.Debug("",
									"****************************************");
							DebugSet.Debug(
									"",
									"CheckDoubleClick.CLICK_STATUS : "
											+ CheckDoubleClick.CLICK_STATUS);
							DebugSet.Debug("",
									"****************************************");
							// CLICK_STATUS 1 blocks further downloads until a download callback
							// sets it back to 0. The request reports its result to this activity.
							if (CheckDoubleClick.CLICK_STATUS != 1) {
								CheckDoubleClick.CLICK_STATUS = 1;
								EBookFreeFiledownload effd = new EBookFreeFiledownload( EventPopup.this,
										EventPopup.this, item, 0);
								effd.eBookFreeFiledownload();
							}
						}
					}
				});
			}

			return v;

		}
	}

	/**
	 * Writes a comment-info JSON file for the downloaded EPUB into its root path. Any exception is
	 * printed and swallowed, so the download flow continues.
	 */
	private void commentDataInit(String barCode, String subBarCode,
			String downFileType, String rootpath) {
		try {
			CommentInfo commentinfo = new CommentInfo();
			commentinfo.setBarCode(barCode);
			commentinfo.setSubBarcode(subBarCode);
			commentinfo.setUserId(HandlePreference.getLoginID());
			commentinfo.setFileType(FileType.EPUB);
			commentinfo.setCommentType("B");
			commentinfo.setDeviceType("2");

			JSONFileManager.getInstance().makeCommentInfoJSON(rootpath,
					commentinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
