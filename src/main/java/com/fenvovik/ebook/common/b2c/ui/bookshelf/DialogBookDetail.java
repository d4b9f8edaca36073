/*
 * Shows a modal detail sheet for one e-book and turns its buttons into callbacks for the caller.
 * The caller hands over the book and a listener through setBookInfo before the dialog is shown.
 * onCreateDialog then inflates the layout, loads the cover, and fills the format, acquisition,
 * last-read and expiry rows from the book and its local folder. The format rows come from a DAO
 * lookup whose rows are read from the shared CacheHolder.entries. Each click is mapped to a
 * ButtonId and passed to the listener together with the gathered bookList, while sharing and the
 * store link are launched here directly.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.module.util.AppLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

/**
 * 전자책 상세 다이얼로그.
 * 
 */
public class DialogBookDetail extends DialogFragment
		implements View.OnClickListener {
	/**
	 * BTN_ID_NOT is what onClick sends for clicks it handles itself (close, online share, store
	 * link), so listeners can ignore them.
	 */
	public static enum ButtonId {
		BTN_ID_READ, // 열람
		BTN_ID_DOWNLOAD, // 다운로드
		BTN_ID_FORMAT_CHANGE, // 파일 포맷 변환
		BTN_ID_SHARE, // 공유
		BTN_ID_NOT
	}

	/**
	 * 버튼 클릭 이벤트.
	 */
	public static interface OnButtonClickListener {
		/**
		 * bookList is the list built by setBookType; it stays null if that method never reached
		 * the point of creating it.
		 */
		void onButtonClick(ButtonId buttonId, ArrayList<BookInfo> bookList);
	}

	// 파일 형식 이름순 비교 (사용되지 않음)
	private static final Comparator<BookInfo> fileTypeComparator = new Comparator<BookInfo>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(BookInfo object1, BookInfo object2) {
			AppLog.debugIfEnabled("DialogBookDetail", "object1 fileType : " + object1.fileType + ", object2 fileType : "
					+ object2.fileType);
			// Orders two entries by fileType with the default-locale Collator, after logging both
			// types.
			return collator.compare(object1.fileType, object2.fileType);
		}
	};

	/**
	 * Set only through setBookInfo; because the instance is retained across configuration changes,
	 * the listener and book survive recreation.
	 */
	private OnButtonClickListener listener;
	private RelativeLayout closeLayout;
	private View closeButton;
	/**
	 * rootDir, coverDir and repCoverDir are built in onCreateDialog from bookInfo.rootPath and
	 * must exist before hasLocalFiles or setBookType run.
	 */
	private File rootDir = null;
	private File coverDir = null;
	private File repCoverDir = null;
	private ImageView coverImage;
	private TextView titleText;
	private TextView authorText;
	private TextView formatText1;
	private TextView formatText2;
	private View formatLine;
	private View shareButton;
	private View storeButton;
	private TextView downloadReadButton;
	private TextView currentUsedFormatText;
	private LinearLayout fileFormatChangeLayout;
	private TextView buyRentSamDateText;
	private TextView recentReadDateText;
	private TextView remainDateText;
	private BookInfo bookInfo;
	/**
	 * Holds at most two entries, filled by setBookType and handed unchanged to every listener
	 * callback.
	 */
	private ArrayList<BookInfo> bookList;

	/**
	 * Never reassigned in this class, so tapping outside always cancels the dialog.
	 */
	private boolean cancelOnTouchOutside = true;

	/**
	 * Must be called before the dialog is created, since onCreateDialog dereferences bookInfo
	 * straight away.
	 */
	public void setBookInfo(BookInfo bookInfo, OnButtonClickListener listener) {
		this.bookInfo = bookInfo;
		this.listener = listener;
	}

	/**
	 * When the book is on disk and sizes may be shown, the current-format row shows the type plus
	 * its size. The size is bytes divided by 1048576: for example "3145728" becomes 3.00MB. In
	 * every other case the row shows "-" and the format-change entry is hidden.
	 */
	private void updateCurrentFormat(boolean isShowFileSize, int visibility) {
		if (rootDir.exists() && hasLocalFiles()) {
			if (isShowFileSize) {
				float fileSize = Float.valueOf(bookInfo.fileSize).floatValue();
				fileSize /= 1048576;
				String fileSizeStr = String.format(Locale.getDefault(), "%.2f", fileSize);
				String fileSizeInfo = " (" + fileSizeStr + "MB)";
				currentUsedFormatText.setText(String.format(getString(R.string.currnet_used_format_str), FileType.getFileType(
						bookInfo.stp,
						bookInfo.fileType,
						bookInfo.samYn,
						bookInfo.audioYn).name()
						+ fileSizeInfo));
				// visibility is chosen by setBookType: GONE for a single file or a ZIP, VISIBLE
				// when a second format exists.
				fileFormatChangeLayout.setVisibility(visibility);
			}
			else {
				currentUsedFormatText.setText(String.format(getString(R.string.currnet_used_format_str), "-"));
				fileFormatChangeLayout.setVisibility(View.GONE);
			}

		}
		else {
			currentUsedFormatText.setText(String.format(getString(R.string.currnet_used_format_str), "-"));
			fileFormatChangeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * True when rootDir holds at least two entries besides the cover and repcover folders. The
	 * threshold counts whichever of those folders exist: for example, with both present it needs
	 * more than 3 entries, and with neither more than 1. Callers test rootDir.exists() first.
	 */
	private boolean hasLocalFiles() {
		return (((repCoverDir.exists()) && (coverDir.exists()) && (rootDir.list().length > 3)) || ((!coverDir.exists()) && (rootDir
				.list().length > 2))) ||
				((!repCoverDir.exists()) && ((coverDir.exists() && rootDir.list().length > 2) ||
						(!coverDir.exists() && rootDir.list().length > 1)));
	}

	/**
	 * 도서 형식.
	 */
	private void setBookType() {
		try {
			// The DAO returns a count, and the rows themselves are then taken from the static
			// CacheHolder.entries vector.
			int entrySize = BookDao.getInstance().selectBookInfosByOrderNo(bookInfo.barCode, bookInfo.subBarcode, bookInfo.orderNo,
					bookInfo.orderSeq, AppPreferences.getDecryptedDieffect());
			if (entrySize > 0) {
				Vector<BookInfo> vecBookInfoList = CacheHolder.entries;

				int transEntrySize = vecBookInfoList.size();
				if (transEntrySize > 0) {
					bookList = new ArrayList<BookInfo>();
					int fileSize = vecBookInfoList.size();
					AppLog.errorIfEnabled("DialogBookDetail", "bookList size : " + fileSize);

					// Only the first two entries are kept, because the layout has two format
					// labels; a vector of 3 yields a list of 2.
					if (fileSize > 1) {
						fileSize = 2;
					}

					for (int i = 0; i < fileSize; i++) {
						BookInfo tempBookInfo = vecBookInfoList.get(i);
						bookList.add(tempBookInfo);
						AppLog.debugIfEnabled("DialogBookDetail", "fileType : " + tempBookInfo.fileType + ", fileSize : " + tempBookInfo.fileSize
								+ ", path : " + tempBookInfo.rootPath);
					}

				}
				int fileCount = bookList.size();
				AppLog.errorIfEnabled("DialogBookDetail", "bookItems size : " + fileCount);
				// This local shadows the field; from here, the field is reached only through
				// this.bookInfo.
				BookInfo bookInfo = bookList.get(0);
				boolean isShowFileSize = true;
				int visibility = View.VISIBLE;

				FileType.Type fileType = FileType.getFileType(
						bookInfo.stp,
						bookInfo.fileType,
						bookInfo.samYn,
						bookInfo.audioYn);

				// Defaults to a single label; the separator and second label appear only in the
				// multi-format branch below.
				formatText1.setVisibility(View.VISIBLE);
				formatLine.setVisibility(View.INVISIBLE);
				formatText2.setVisibility(View.INVISIBLE);

				// The emptiness test reads the field's fileSize, while the label is built from the
				// first list entry.
				if (TextUtils.isEmpty(this.bookInfo.fileSize)) {
					setFormatText(formatText1, fileType.name());
				}
				else {
					setFileSizeLabel(bookInfo, formatText1);
				}

				// A lone file has nothing to switch to, so the format-change entry is hidden.
				if (fileCount == 1) {
					visibility = View.GONE;
				}
				else {
					switch (fileType) {
						// ZIP books are shown with one label and without the change option, even
						// when a second entry exists.
						case ZIP:
							visibility = View.GONE;
							break;
						default:
							formatLine.setVisibility(View.VISIBLE);
							formatText2.setVisibility(View.VISIBLE);
							BookInfo nextBookInfo = bookList.get(1);

							String fileSize1 = nextBookInfo.fileSize;
							FileType.Type fileType1 = FileType.getFileType(
									nextBookInfo.stp,
									nextBookInfo.fileType,
									nextBookInfo.samYn,
									nextBookInfo.audioYn);

							if (TextUtils.isEmpty(fileSize1)) {
								setFormatText(formatText2, fileType1.name());
							}
							else {
								setFileSizeLabel(nextBookInfo, formatText2);
							}
							// For service_type 3 the file size is suppressed, which also makes
							// updateCurrentFormat hide the change option.
							if (this.bookInfo.service_type == 3) {
								isShowFileSize = false;
							}

							break;
					}
				}
				updateCurrentFormat(isShowFileSize, visibility);
			}
		}
		catch (Exception e) {
			// Any failure, including an empty or missing list, leaves one visible label and hides
			// the change option.
			AppLog.error5("setBookType : " + e.toString());
			formatText1.setVisibility(View.VISIBLE);
			formatLine.setVisibility(View.INVISIBLE);
			formatText2.setVisibility(View.INVISIBLE);
			fileFormatChangeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 구매/대여 획득일시
	 */
	private void updateRentDate() {
		AppLog.debugIfEnabled("DialogBookDetail", "rent_date : " + bookInfo.rent_date);
		try {
			// Stays "-" for null or for lengths other than 8, 12 or 14. If parsing fails, the
			// exception is logged and the row keeps its layout text.
			String rentDateStr = "-";
			// 날짜 형식: yyyyMMdd, yyyyMMddHHmm 또는 yyyyMMddHHmmss
			if (bookInfo.rent_date != null && (bookInfo.rent_date.length() == 14 || bookInfo.rent_date.length() == 12)) {
				Calendar cal = Calendar.getInstance();
				long valueTime = 0;

				// Length picks the pattern: for example "202001021530" (12 chars) parses as
				// yyyyMMddHHmm.
				if (bookInfo.rent_date.length() == 14) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					valueTime = sdf.parse(bookInfo.rent_date).getTime();
				}
				else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
					valueTime = sdf.parse(bookInfo.rent_date).getTime();
				}

				cal.setTimeInMillis(valueTime);
				rentDateStr = TimeUtil.formatKoreanDate(cal);
			}
			else if (bookInfo.rent_date != null && bookInfo.rent_date.length() == 8) {
				Calendar cal = Calendar.getInstance();
				long valueTime = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
				valueTime = sdf.parse(bookInfo.rent_date).getTime();
				cal.setTimeInMillis(valueTime);
				rentDateStr = TimeUtil.formatKoreanDate(cal);
			}

			buyRentSamDateText.setText(String.format(getString(R.string.buy_rent_sam_date_str),
					rentDateStr));
		}
		catch (Exception e) {
			AppLog.error2(null, e);
		}
	}

	/**
	 * Converts the entry's byte size to megabytes with two decimals and appends it to the type
	 * name, for example "EPUB (1.50MB)" for 1572864 bytes.
	 */
	private void setFileSizeLabel(BookInfo bookInfo, TextView formatTextView) {
		float fSize = Float.valueOf(bookInfo.fileSize).floatValue();
		fSize /= 1048576;
		String fileSize = String.format(Locale.getDefault(), "%.2f", fSize);
		setFormatText(formatTextView, FileType.getFileType(
				bookInfo.stp,
				bookInfo.fileType,
				bookInfo.samYn,
				bookInfo.audioYn).name() + " ("
				+ fileSize + "MB)");
	}

	private void setFormatText(TextView textView, String text) {
		textView.setText(String.format(Locale.getDefault(), "%s", text));
	}

	/**
	 * 최근 열람일시
	 */
	private void updateRecentReadDate() {
		// A book with no completion time shows "-" without consulting accessDate.
		if (bookInfo.readCompleteTime == null || bookInfo.readCompleteTime.equals("")) {
			recentReadDateText.setText(String.format(getString(R.string.recent_read_date_str),
					"-"));
		}
		else {
			try {
				String readDateStr = "-";
				// A book still flagged as new ("Y") shows "-" even if an access date exists.
				if (bookInfo.accessDate != null && !bookInfo.newBook.equals("Y")) {
					readDateStr = TimeUtil.formatKoreanDate(bookInfo.accessDate);
				}

				recentReadDateText.setText(String.format(getString(R.string.recent_read_date_str),
						readDateStr));
			}
			catch (Exception e) {
				AppLog.error2(null, e);
			}
			AppLog.errorIfEnabled("DialogBookDetail", "accessDate : " + bookInfo.accessDate);
		}
	}

	/**
	 * 대여 만료일시
	 */
	private void updateRemainDate() {
		AppLog.debugIfEnabled("DialogBookDetail", "expireDate : " + bookInfo.expireDate);
		// The listed far-future values and the literal "null" count as no expiry and drop to the
		// possession or rental label below.
		if (bookInfo.expireDate.length() > 0 && !bookInfo.expireDate.equals("null")
				&& !bookInfo.expireDate.equals("29991231235959")
				&& !bookInfo.expireDate.equals("299912312359")
				&& !bookInfo.expireDate.equals("2999.12.31 23:59")) {
			try {
				String remainDayStr = "";

				Calendar cal = Calendar.getInstance();
				long valueTime = 0;

				// For lengths other than 14 or 12, cal keeps the current time, so the remaining
				// time computes to about zero.
				if (bookInfo.expireDate.length() == 14) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					valueTime = sdf.parse(bookInfo.expireDate).getTime();
					cal.setTimeInMillis(valueTime);
				}
				else if (bookInfo.expireDate.length() == 12) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
					valueTime = sdf.parse(bookInfo.expireDate).getTime();
					cal.setTimeInMillis(valueTime);
				}

				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Milliseconds divided by 86,400,000 give fractional days, for example 1.5 for 36
				// hours ahead.
				Double remainDay = ((double) cal.getTimeInMillis() - (double) currentTime) /
						(1000 * 60 * 60 * 24);

				// For stp "006" the text shows whole days plus leftover hours. For example, 50
				// hours gives remainDay 2.08 and "2일 2시간"; any negative value is shown as expired.
				if (bookInfo.stp.equals("006")) {
					Double remaintime = ((double) cal.getTimeInMillis() - (double) currentTime)
							/ (1000 * 60 * 60);
					if (remaintime.doubleValue() < 0.0D) {
						remainDayStr = "(기간 만료)";
					}
					else {
						remainDayStr = "(" + remainDay.intValue() + "일 "
								+ (int) (remaintime.doubleValue() % 24) + "시간" + ")";
					}
				}
				else {

					if (remainDay <= 0) {
						remainDayStr = "(만료)";
					}
					else {
						AppLog.errorIfEnabled("DialogBookDetail", "title : " + bookInfo.title + ", stp : " + bookInfo.stp + ", remain day : " + remainDay);
						// Under a day the unit shrinks. For example, 0.25 days gives 6 hours, and
						// 0.02 days (0.48 hours) gives 28 minutes, taken from remainDay*24*60
						// modulo 60.
						if (remainDay < 1) {
							Double remaintime = (double) (remainDay * 24);
							if (remaintime < 1) {
								int minute = (int) ((remainDay * 24 * 60) % 60);
								remainDayStr = "(" + minute + "분 남음" + ")";
							}
							else {
								int hour = (int) ((remainDay * 24) % 24);
								remainDayStr = "(" + hour + "시간 남음" + ")";
							}
						}
						else if (remainDay < 365 && remainDay >= 1) {
							remainDayStr = "(" + remainDay.intValue() + "일 남음)";
						}
						else {
							// At 365 days or more, whole years are shown: for example, 400 days
							// gives 1 year.
							int year = (int) (remainDay / 365);
							remainDayStr = "(" + year + "년 남음" + ")";
						}
					}
				}
				// The expiry date formatted as yyyy년MM월dd일 is prefixed to whichever suffix was
				// chosen.
				remainDayStr = TimeUtil.formatTime(cal.getTimeInMillis(),
						"yyyy년MM월dd일")
						+ remainDayStr;
				remainDateText.setText(String.format(getString(R.string.remain_date_str),
						remainDayStr));
				AppLog.debugIfEnabled("DialogBookDetail", "remainDayStr : " + remainDayStr);
			}
			catch (Exception e) {
				AppLog.error2(null, e);
			}
		}
		else {
			// An empty or "null" expiry on an stp "010" book is labelled as rental; everything
			// else without an expiry is labelled as owned.
			if (bookInfo.expireDate != null &&
					(bookInfo.expireDate.equals("null") || bookInfo.expireDate.equals("")) &&
					bookInfo.stp.equals("010")) {
				remainDateText.setText(String.format(getString(R.string.remain_date_str),
						getString(R.string.filter_rent)));
			}
			else {
				remainDateText.setText(String.format(getString(R.string.remain_date_str),
						getString(R.string.remain_possess)));
			}
		}
	}

	@Override
	public void onClick(View view) {
		ButtonId buttonId = ButtonId.BTN_ID_NOT;

		// Closing dismisses but still falls through, so the listener also receives BTN_ID_NOT.
		if (view == closeButton || view == closeLayout) {
			dismiss();
		}
		else if (view == shareButton) {
			EBookCaseApplication.getInstance().logFirebaseEvent("ASNSShareCount");
			// With a connection, a share chooser with the title and a detail link is started here.
			// Without one, the listener gets BTN_ID_SHARE to handle it.
			if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
				String detailURL = "http://m.bookstore.example/digital/ebook/ebookContents.ink?barcode="
						+ bookInfo.barCode;
				String title = bookInfo.title;
				Intent it = new Intent(Intent.ACTION_SEND);

				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TITLE, title + "\n");
				it.putExtra(Intent.EXTRA_TEXT, detailURL);
				startActivity(Intent.createChooser(it, getString(R.string.share)));
			}
			else {
				buttonId = ButtonId.BTN_ID_SHARE;
			}
		}
		else if (view == storeButton) {
			EBookCaseApplication.getInstance().logFirebaseEvent("AEBookStoreLinkCount");
			String barcode = bookInfo.barCode;
			// For sd values D, G and A, the store page is opened by rep_barcode instead of
			// barCode.
			if (bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
				barcode = bookInfo.rep_barcode;
			}
			Uri uri = StoreLauncher.buildStoreUri("", getContext(), ServerConfig.contentPath, barcode, "");
			Intent intent = null;

			// E-ink builds load the store page inside EinkStoreActivity through the "load_url"
			// extra; others hand the URI to any viewer.
			if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
				intent = new Intent(getContext(), EinkStoreActivity.class);
				intent.putExtra("load_url", uri.toString());
			}
			else {
				intent = new Intent(Intent.ACTION_VIEW, uri);
			}
			startActivity(intent);
		}
		else if (view == downloadReadButton) {
			// The action is read back from the button label that onCreateDialog set from
			// hasLocalFiles, so both must use R.string.read.
			if (downloadReadButton.getText().toString().equals(getString(R.string.read))) {
				buttonId = ButtonId.BTN_ID_READ;
			}
			else {
				buttonId = ButtonId.BTN_ID_DOWNLOAD;
			}
		}
		else if (view == fileFormatChangeLayout) {
			buttonId = ButtonId.BTN_ID_FORMAT_CHANGE;
		}

		// Every click reaches the listener, including close, with the current bookList.
		if (listener != null) {
			listener.onButtonClick(buttonId, bookList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment and its fields across configuration changes, which onDestroyView
		// accounts for.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.DialogStyle);

		View rootView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_book_detail, null);

		closeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_detail_close_btn);
		closeLayout.setOnClickListener(this);
		closeButton = rootView.findViewById(R.id.book_detail_close_btn);
		closeButton.setOnClickListener(this);
		// The folder handles must be set before hasLocalFiles and setBookType use them further
		// down.
		rootDir = new File(bookInfo.rootPath);
		coverDir = new File(bookInfo.rootPath, "cover");
		repCoverDir = new File(bookInfo.rootPath, "repcover");
		coverImage = (ImageView) rootView.findViewById(R.id.book_detail_cover_image);

		// Cover source: stp "006" always gets the no_image2 background. Otherwise, non-mybook
		// books with a URL load it remotely, and mybook books prefer the local cover folder. An
		// empty URL falls back to the local cover or the no_img drawable.
		if (!bookInfo.coverUrl.equals("")) {
			if (!bookInfo.stp.equals("006")) {
				if (!bookInfo.category.equals("mybook")) {
					Picasso.get().load(bookInfo.coverUrl)
							.into(coverImage);
				}
				else if (coverDir.exists()) {
					PicassoProvider.getPicasso(getActivity()).load(coverDir).error(R.drawable.no_img)
							.placeholder(R.drawable.no_img)
							.into(coverImage);
				}
				else {
					PicassoProvider.getPicasso(getActivity()).load(bookInfo.coverUrl).error(R.drawable.no_img)
							.placeholder(R.drawable.no_img)
							.into(coverImage);
				}
			}
			else {
				coverImage.setBackgroundResource(R.drawable.no_image2);
			}
		}
		else if (!bookInfo.stp.equals("006")) {
			if (coverDir.exists()) {
				Picasso.get().load(coverDir).error(R.drawable.no_img).placeholder(R.drawable.no_img)
						.into(coverImage);
			}
			else {
				Picasso.get().load(R.drawable.no_img).into(coverImage);
			}
		}
		else {
			coverImage.setBackgroundResource(R.drawable.no_image2);
		}

		titleText = (TextView) rootView.findViewById(R.id.book_detail_title_tv);
		authorText = (TextView) rootView.findViewById(R.id.book_detail_author_tv);

		titleText.setText(bookInfo.title);

		// Audio books (sd "A") with a narrator show "author | narrator".
		if (bookInfo.sd.equals("A") && bookInfo.voiceActorNm != null
				&& !bookInfo.voiceActorNm.equals("")) {
			authorText
					.setText(
							String.format("%s | %s", bookInfo.author, bookInfo.voiceActorNm));
		}
		else {
			authorText.setText(bookInfo.author);
		}

		formatText1 = (TextView) rootView.findViewById(R.id.book_detail_format_1);
		formatText2 = (TextView) rootView.findViewById(R.id.book_detail_format_2);
		formatLine = rootView.findViewById(R.id.book_detail_format_line);

		shareButton = rootView.findViewById(R.id.book_detail_share_btn);
		// User-added ("mybook") books get no share or store entry, and their listeners are
		// cleared.
		if (bookInfo.category.equals("mybook")) {
			shareButton.setVisibility(View.GONE);
			shareButton.setOnClickListener(null);
		}
		else {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(this);
		}

		storeButton = rootView.findViewById(R.id.book_detail_store_btn);
		if (bookInfo.category.equals("mybook")) {
			storeButton.setVisibility(View.GONE);
			storeButton.setOnClickListener(null);
		}
		else {
			storeButton.setVisibility(View.VISIBLE);
			storeButton.setOnClickListener(this);
		}

		downloadReadButton = (TextView) rootView.findViewById(R.id.book_detail_download_read_btn);
		// The same on-disk test as updateCurrentFormat decides whether the button reads or
		// downloads.
		if (rootDir.exists() && hasLocalFiles()) {
			downloadReadButton.setText(getString(R.string.read));
		}
		else {
			downloadReadButton.setText(getString(R.string.download));
		}
		downloadReadButton.setOnClickListener(this);

		currentUsedFormatText = (TextView) rootView
				.findViewById(R.id.book_detail_current_used_format);
		fileFormatChangeLayout = (LinearLayout) rootView
				.findViewById(R.id.book_detail_file_format_change_layout);
		fileFormatChangeLayout.setOnClickListener(this);
		// Must follow the lookups of currentUsedFormatText and fileFormatChangeLayout, which
		// setBookType and updateCurrentFormat write to.
		setBookType();

		buyRentSamDateText = (TextView) rootView.findViewById(R.id.book_detail_buy_rent_sam_date);
		updateRentDate();

		recentReadDateText = (TextView) rootView.findViewById(R.id.book_detail_recent_read_date);
		updateRecentReadDate();

		remainDateText = (TextView) rootView.findViewById(R.id.book_detail_remain_date);
		updateRemainDate();

		builder.setView(rootView);

		final Dialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed and dismisses through the fragment, so the FragmentManager
				// drops it too.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// On phones the dialog is pinned near the top, 50dp down from the top edge and
		// horizontally centred; tablets keep the default placement.
		if (!AppConfig.isTabletDevice()) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams windowManager = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			windowManager.y = (int) WindowUtil.dpToPx(getActivity(), 50);
			window.setAttributes(windowManager);
		}
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// 인스턴스 유지 시 다이얼로그가 닫히지 않는 문제 방지
		if ((getDialog() != null) && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allowing state loss lets show be called after the activity saved its state without
		// throwing, at the risk of the dialog not being restored.
		ft.commitAllowingStateLoss();
	}
}
