/*
 * Renders one book as a bookshelf grid cell: it inflates the cell layout into itself, keeps
 * references to its child views, and shows a BookInfo's cover, type tags, series count, NEW badge,
 * download state, remaining rental period and reading progress. bind gives a reduced display with
 * only the cover and the selection checkbox. bindFull derives every indicator from the book's
 * fields and from the files present in its rootPath directory. Both bind methods store the
 * BookInfo in a field before anything else, because updateReadingProgress and updateRemainPeriod
 * read that field and are reached only from bindFull.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import logging.AppLog;

/**
 * A single grid cell that is rebound to different books, so each bind call sets visibility
 * explicitly on the views it manages rather than relying on their previous state.
 */
public class BookshelfGridItem extends LinearLayout implements View.OnClickListener {
	private Context context;

	/**
	 * Same object as this cell, because inflate with a non-null root attaches the layout to that
	 * root and returns the root.
	 */
	private View itemView;
	private View serialNewBadge;
	private View noCoverView;
	private View samTagView;
	private View multiTagView;
	private View hdTagView;
	private View audioTagView;
	private View readingProgressBase;
	private View readingProgressGraph;
	private View remainPeriodLayout;

	private ImageView downloadIcon;
	private ImageView downloadStopIcon;
	private ImageView serialLayout;
	private ImageView bookCover;

	private TextView serialText;
	private TextView remainPeriodText;
	private TextView readingPercentageText;

	private FrameLayout bookCoverLayout;
	private FrameLayout nsfuCoverLayout;
	private FrameLayout lockCoverLayout;
	private FrameLayout downloadLayout;

	private CircleProgress downloadProgress;

	/**
	 * Set at the start of bind and bindFull; the private update helpers dereference it without a
	 * null check.
	 */
	private BookInfo bookInfo;
	private int position;

	private final ArrayList<BookInfo> bookList = null;
	private final Vector items = null;

	private CheckBox checkBox;

	/**
	 * Only stored by setOnDownloadBtnClickListener; no code in this class reads it.
	 */
	private DownloadBtnClickListener downloadBtnListener;

	public BookshelfGridItem(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);

		// Attaches the inflated children directly under this LinearLayout, so every findViewById
		// below searches this cell's own subtree.
		itemView = inflater.inflate(R.layout.view_bookshelf_main_grid_item, this);

		serialNewBadge = itemView.findViewById(R.id.bookshelf_main_grid_item_serially_new);
		noCoverView = itemView.findViewById(R.id.bookshelf_main_grid_item_no_cover);
		checkBox = (CheckBox) itemView.findViewById(R.id.bookshelf_main_grid_item_check_box);
		samTagView = itemView.findViewById(R.id.bookshelf_main_grid_item_tag_sam);
		multiTagView = itemView.findViewById(R.id.bookshelf_main_grid_item_tag_multi);
		hdTagView = itemView.findViewById(R.id.bookshelf_main_grid_item_tag_hd);
		audioTagView = itemView.findViewById(R.id.bookshelf_main_grid_item_tag_audio);
		downloadIcon = (ImageView) itemView.findViewById(R.id.bookshelf_main_grid_item_download_icon);
		downloadStopIcon = (ImageView) itemView.findViewById(R.id.bookshelf_main_grid_item_download_stop);
		downloadProgress = (CircleProgress) itemView.findViewById(R.id.bookshelf_main_grid_item_download_progress);
		remainPeriodLayout = itemView.findViewById(R.id.bookshelf_main_grid_item_remain_period_layout);
		readingProgressBase = itemView.findViewById(R.id.bookshelf_main_grid_item_reading_progress_base);
		readingProgressGraph = itemView.findViewById(R.id.bookshelf_main_grid_item_reading_progress_graph);
		bookCoverLayout = (FrameLayout) itemView.findViewById(R.id.bookshelf_main_grid_item_book_cover_layout);
		StoreLauncher.applyHandPointer(context, bookCoverLayout);
		nsfuCoverLayout = (FrameLayout) itemView.findViewById(R.id.bookshelf_main_grid_item_nsfu_cover);
		lockCoverLayout = (FrameLayout) itemView.findViewById(R.id.bookshelf_main_grid_item_lock_cover);
		downloadLayout = (FrameLayout) itemView.findViewById(R.id.bookshelf_main_grid_item_download_layout);
		serialLayout = (ImageView) itemView.findViewById(R.id.bookshelf_main_grid_item_serially_layout);
		bookCover = (ImageView) itemView.findViewById(R.id.bookshelf_main_grid_item_book_cover);
		serialText = (TextView) itemView.findViewById(R.id.bookshelf_main_grid_item_serially_tv);
		remainPeriodText = (TextView) itemView.findViewById(R.id.bookshelf_main_grid_item_remain_period_tv);
		readingPercentageText = (TextView) itemView.findViewById(R.id.bookshelf_main_grid_item_reading_percentage_tv);
	}

	/**
	 * Shows the progress bar and its label. For MP3 or WMA the label is the total playTime
	 * formatted by TimeUtil.formatDuration and the bar fraction is read / playTime. For every
	 * other type the label is read followed by a percent sign and the fraction is read / 100. The
	 * total argument does not affect the result.
	 */
	private void updateReadingProgress(int read, int total, FileType.Type fileType) {
		readingProgressBase.setVisibility(View.VISIBLE);
		readingProgressGraph.setVisibility(View.VISIBLE);
		readingPercentageText.setVisibility(View.VISIBLE);

		String readingPercentage = "";
		float widthPercent = 0;

		switch ( fileType ) {
			case MP3 :
			case WMA : {
				readingPercentage = TimeUtil.formatDuration(bookInfo.playTime);
				widthPercent = (float) read / (float) bookInfo.playTime;
				break;
			}

			default :
				readingPercentage = read+"%";
				widthPercent = (float) read / (float) 100;
				break;
		}

		int baseWidth = 0;
		// The full bar length in dp depends on AppConfig.isBiometricsAvailable(): 141 dp when it
		// returns true, 90 dp otherwise.
		baseWidth = AppConfig.isBiometricsAvailable() ? 141 : 90;

		float maxWidth = WindowUtil.dpToPx(context, baseWidth);

		// Worked example: read = 45 on a non-audio book gives a fraction of 0.45. If dpToPx turns
		// 90 dp into 180 px, the filled graph is (int)(180 * 0.45) = 81 px, drawn over a 180 px
		// base.
		int realWidth = (int) (maxWidth * widthPercent);

		// resize width
		ViewGroup.LayoutParams baseLayoutParams = readingProgressBase.getLayoutParams();
		baseLayoutParams.width = (int) maxWidth;
		// Both the base and the graph are set to 1 dp tall, so they read as a thin line under the
		// cover.
		baseLayoutParams.height = (int) WindowUtil.dpToPx(context, 1);
		readingProgressBase.setLayoutParams(baseLayoutParams);

		ViewGroup.LayoutParams graphLayoutParams = readingProgressGraph.getLayoutParams();
		graphLayoutParams.width = realWidth;
		graphLayoutParams.height = (int) WindowUtil.dpToPx(context, 1);
		readingProgressGraph.setLayoutParams(graphLayoutParams);

		readingPercentageText.setText(readingPercentage);
	}

	/**
	 * Shows the time left until expireDate as one number with a minute, hour, day or year unit.
	 * Alternatively it shows an expired label, or hides the area for empty, "null" or the three
	 * far-future sentinel strings. Dates are parsed only in the 14-character seconds form or the
	 * 12-character minutes form.
	 */
	private void updateRemainPeriod() {
		remainPeriodLayout.setVisibility(VISIBLE);
		remainPeriodText.setVisibility(VISIBLE);
		// First branch: service_type 2 or stp "010", "006" or "008", with a real expiry string.
		// Here a difference of exactly zero is not yet counted as expired.
		if((bookInfo.service_type == 2
					|| bookInfo.stp.equals("010")
					|| bookInfo.stp.equals("006")
					|| bookInfo.stp.equals("008"))
				&& bookInfo.expireDate.length() > 0
				&& !bookInfo.expireDate.equals("null")
				&& !bookInfo.expireDate.equals("29991231235959")
				&& !bookInfo.expireDate.equals("299912312359") 
				&&!bookInfo.expireDate.equals("2999.12.31 23:59")){
			try{
				Calendar expCal = Calendar.getInstance();
				
				// For any other length neither format runs, and expCal keeps the time it was
				// created with, just before currCal. The difference then comes out as zero or a
				// few milliseconds negative.
				if(bookInfo.expireDate.length() == 14){
					SimpleDateFormat fmt14 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					expCal.setTimeInMillis(fmt14.parse(bookInfo.expireDate).getTime());
				} else if(bookInfo.expireDate.length() == 12){
					SimpleDateFormat fmt12 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
					expCal.setTimeInMillis(fmt12.parse(bookInfo.expireDate).getTime());
				}
				
				Calendar currCal = Calendar.getInstance();
				
				remainPeriodLayout.setVisibility(View.VISIBLE);
				
				// The difference is kept in double milliseconds and converted to fractional days,
				// so all later unit choices compare fractions and not truncated integers.
				Double diff = (double) expCal.getTimeInMillis() - currCal.getTimeInMillis();
				Double day = diff / (24*60*60*1000.0);
				
				// For stp "006" the expiry test uses hours rather than days. Both tests turn true
				// exactly when diff is negative, so the result is the same.
				if(bookInfo.stp.equals("006")){
					Double hour = diff / (60*60*1000.0);
					if(hour < 0){
						remainPeriodText.setText("만료");
						return;
					}
					// Unit choice, traced: 40 minutes left gives day ≈ 0.028 and 24 * day ≈ 0.67 <
					// 1, so minutes = (int)(day*24*60) % 60 = 40. 5 hours gives 24 * day = 5, so
					// hours = 5. 30 hours gives day = 1.25, so "1" day. 800 days gives 800 / 365,
					// so "2" years.
					if(day < 1){
						if(24 * day < 1){
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24*60)%60, "분"));
						}
						else{
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24)%24, "시간"));
						}
					}
					else if(day < 365 && day >= 1){
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", day.intValue(), "일"));
					}
					else{
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day/365), "년"));
					}
				} else {
					// For types other than "006" a negative day count shows the expired label and
					// returns early, skipping the unit formatting below.
					if(day < 0){
						remainPeriodText.setText("만료");
						return;
					}
					if(day < 1){
						if(24 * day < 1){
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24*60)%60, "분"));
						}
						else{
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24)%24, "시간"));
						}
					}
					else if(day < 365 && day >= 1){
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", day.intValue(), "일"));
					}
					else{
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day/365), "년"));
					}
				}
			}catch(Exception e){
				// A ParseException from an unparseable 12- or 14-character string ends up here.
				// The layout was already made visible at the top, and the text keeps whatever it
				// held before.
				AppLog.errorWithTrace(null, e);
			}
		}
		else if(bookInfo.expireDate.equals("null")
				|| bookInfo.expireDate.length() <= 0
				|| bookInfo.expireDate.equals("29991231235959")
				|| bookInfo.expireDate.equals("299912312359") 
				|| bookInfo.expireDate.equals("2999.12.31 23:59")){
			// Reached only for empty, "null" or sentinel expiry strings. Both paths hide the area;
			// only for a sentinel does the hidden text get the remain_possess string resource,
			// while empty or "null" clears it.
			if(!bookInfo.expireDate.equals("null") && bookInfo.expireDate.length() > 0){
				remainPeriodLayout.setVisibility(View.INVISIBLE);
				remainPeriodText.setVisibility(View.INVISIBLE);
				remainPeriodText.setText(context.getString(R.string.remain_possess));
			}
			else {
				remainPeriodLayout.setVisibility(View.INVISIBLE);
				remainPeriodText.setText("");
				remainPeriodText.setVisibility(View.INVISIBLE);
			}
		}
		else{
			// Every other book that has a real expiry string. Unlike the first branch, this path
			// treats a difference of exactly zero as expired.
			try{
				Calendar expCal = Calendar.getInstance();
				
				if(bookInfo.expireDate.length() == 14){
					SimpleDateFormat fmt14 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					expCal.setTimeInMillis(fmt14.parse(bookInfo.expireDate).getTime());
				} else if(bookInfo.expireDate.length() == 12){
					SimpleDateFormat fmt12 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
					expCal.setTimeInMillis(fmt12.parse(bookInfo.expireDate).getTime());
				}
				
				Calendar currCal = Calendar.getInstance();
				
				remainPeriodLayout.setVisibility(View.VISIBLE);
				
				Double diff = (double) expCal.getTimeInMillis() - currCal.getTimeInMillis();
				Double day = diff / (24*60*60*1000.0);
				
				if(bookInfo.stp.equals("006")){
					Double hour = diff / (60*60*1000.0);
					// Uses <= 0 here, so a parse of an unsupported length, which leaves the
					// difference at zero or below, shows the expired label instead of "0" minutes.
					if(hour <= 0){
						remainPeriodText.setText("만료");
						return;
					}
					if(day < 1){
						if(24 * day < 1){
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24*60)%60, "분"));
						}
						else{
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24)%24, "시간"));
						}
					}
					else if(day < 365 && day >= 1){
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", day.intValue(), "일"));
					}
					else{
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day/365), "년"));
					}
				} else {
					if(day <= 0){
						remainPeriodText.setText("만료");
						return;
					}
					if(day < 1){
						if(24 * day < 1){
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24*60)%60, "분"));
						}
						else{
							remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day*24)%24, "시간"));
						}
					}
					else if(day < 365 && day >= 1){
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", day.intValue(), "일"));
					}
					else{
						remainPeriodText.setText(String.format(Locale.getDefault(), "%d%s", (int) (day/365), "년"));
					}
				}
			}catch(Exception e){
				AppLog.errorWithTrace(null, e);
			}
		}
	}

	/**
	 * These tag setters use INVISIBLE rather than GONE, so hidden tags still reserve their space
	 * and the cell layout does not shift between books.
	 */
	private void setAudioVisible(boolean visible) {
		audioTagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setHdVisible(boolean visible) {
		hdTagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setMultiVisible(boolean visible) {
		multiTagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setSamVisible(boolean visible) {
		samTagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reduced binding that sets only the cover and the selection state. It turns off every tag,
	 * badge, download and progress view, and resets the series text to "0".
	 */
	public void bind(BookInfo bookInfo, int position, boolean isSelectAvailable) {
		this.bookInfo = bookInfo;
		this.position = position;

		// When coverUrl is null, only the no-cover view is shown.
		if(bookInfo.coverUrl != null ) {
			// Books with stp "006" never load a cover image here; they always show the no_image2
			// background, even when coverUrl is set.
			if ( bookInfo.stp.equals("006")) {
				noCoverView.setVisibility(View.VISIBLE);
				bookCover.setVisibility(View.GONE);
				lockCoverLayout.setVisibility(View.GONE);
				bookCover.setImageResource(0);
				bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
				noCoverView.setBackgroundResource(R.drawable.no_image2);
			} else {
				noCoverView.setVisibility(View.GONE);
				bookCover.setVisibility(View.VISIBLE);
				lockCoverLayout.setVisibility(View.GONE);
				bookCover.setImageResource(0);
				bookCover.setScaleType(ImageView.ScaleType.FIT_XY);

				RequestCreator p;
				File file;
				// A non-empty coverUrl prefers a file named "cover" inside rootPath. That file is
				// decoded with BitmapFactory on the calling thread, not through Picasso.
				if(!this.bookInfo.coverUrl.equals("")){
					if(!this.bookInfo.category.equals("mybook")){
						file = new File(this.bookInfo.rootPath, "cover");
						if (file.exists()) {
							bookCover.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
						} else {
							// Without a local file the URL is fetched by Picasso, which shows
							// no_img while loading and again if the request fails.
							p = Picasso.get()
									.load(this.bookInfo.coverUrl)
									.error(R.drawable.no_img)
									.placeholder(R.drawable.no_img);
							p.into(bookCover);
						}
					} else {
						// For the "mybook" category coverUrl is never fetched. Only the local
						// cover file is used, and no_img is shown when that file is absent.
						file = new File(this.bookInfo.rootPath, "cover");
						if (file.exists()) {
							bookCover.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
						} else {
							p = Picasso.get()
									.load(R.drawable.no_img)
									.error(R.drawable.no_img);
							p.into(bookCover);
						}
					}
				} else {
					// An empty coverUrl loads the no_img drawable without looking for a local
					// cover file.
					p = Picasso.get()
							.load(R.drawable.no_img)
							.error(R.drawable.no_img);
					p.into(bookCover);
				}

			}
		} else {
			noCoverView.setVisibility(View.VISIBLE);
			bookCover.setVisibility(View.GONE);
			lockCoverLayout.setVisibility(View.GONE);
			noCoverView.setBackgroundResource(bookInfo.stp.equals("006") ? R.drawable.no_image2 : R.drawable.no_img);
		}
		// These resets run after every cover path, so a reused cell never keeps the previous
		// book's badges or progress in this reduced mode.
		setMultiVisible(false);
		setHdVisible(false);
		setAudioVisible(false);
		setSamVisible(false);
		serialLayout.setVisibility(View.INVISIBLE);
		serialText.setVisibility(View.GONE);
		serialText.setText(String.valueOf(0));
		serialNewBadge.setVisibility(View.INVISIBLE);
		downloadLayout.setVisibility(View.GONE);
		remainPeriodLayout.setVisibility(View.GONE);
		readingProgressBase.setVisibility(View.INVISIBLE);
		readingProgressGraph.setVisibility(View.INVISIBLE);
		readingPercentageText.setVisibility(View.INVISIBLE);

		// In selection mode the cover gets a white dim foreground and the checkbox always starts
		// unchecked. bindFull instead restores the saved isChecked value.
		if (isSelectAvailable) {
			bookCoverLayout.setForeground(context.getResources().getDrawable(R.drawable.book_white_dim));
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(false);
		} else {
			bookCoverLayout.setForeground(null);
			checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Full binding, run in order: cover or lock image, type tags, rootPath resolution, series
	 * count or NEW badge, download or rental status, reading progress, then selection state. The
	 * series_info argument is not read.
	 */
	public void bindFull(BookInfo bookInfo, int position, boolean isSelectAvailable, String series_info) {
		this.bookInfo = bookInfo;
		this.position = position;
		// Read before the later steps so the checkbox at the end reflects the value the book had
		// on entry.
		boolean isChecked = bookInfo.isChecked;

		// A four-character lockpw replaces any cover with the lock overlay and hides the multi, HD
		// and audio tags. The series and status sections below still run for locked books.
		if (bookInfo.lockpw != null && bookInfo.lockpw.length() == 4) {
			bookCover.setVisibility(View.GONE);
			noCoverView.setVisibility(View.GONE);
			nsfuCoverLayout.setVisibility(View.GONE);
			lockCoverLayout.setVisibility(View.VISIBLE);
			setMultiVisible(false);
			setHdVisible(false);
			setAudioVisible(false);
		} else {

			// Series cover case: sd is S, D, G or A, the static
			// ViewBookshelfMain.bypassSeriesCheck flag is off, there is more than one volume, and
			// there is a representative cover URL. The later series checks repeat this test
			// without the repCoverUrl part.
			if ( (this.bookInfo.sd.equals("S") || this.bookInfo.sd.equals("D") || this.bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !ViewBookshelfMain.bypassSeriesCheck
					&& this.bookInfo.seriesCnt > 1
					&& (this.bookInfo.repCoverUrl != null && this.bookInfo.repCoverUrl.length() > 0)
					) {
				noCoverView.setVisibility(View.GONE);
				bookCover.setVisibility(View.VISIBLE);
				lockCoverLayout.setVisibility(View.GONE);
				bookCover.setImageResource(0);
				bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
				// picasso 사용
				RequestCreator p;
				// Series of type D, G or A show the representative cover: the local "repcover"
				// file if present, otherwise repCoverUrl.
				if (this.bookInfo.sd.equals("D") || this.bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
					File file = new File(this.bookInfo.rootPath, "repcover");
					if (file.exists()) {
						p = PicassoProvider.getPicasso(context).load(file);
					} else {
						p = PicassoProvider.getPicasso(context).load(this.bookInfo.repCoverUrl);
					}
					p.error(R.drawable.no_img)
							.placeholder(R.drawable.no_img)
							.into(bookCover);
				} else {
					// S-type series still show the book's own cover: the local "cover" file, else
					// coverUrl.
					File file = new File(this.bookInfo.rootPath, "cover");
					if (file.exists()) {
						PicassoProvider.getPicasso(context).load(file)
								.error(R.drawable.no_img)
								.placeholder(R.drawable.no_img)
								.into(bookCover);
					} else {
						PicassoProvider.getPicasso(context).load(this.bookInfo.coverUrl)
								.error(R.drawable.no_img)
								.placeholder(R.drawable.no_img)
								.into(bookCover);
					}
				}
				if (this.bookInfo.nsfuYn != null) {
					this.bookInfo.nsfuYn.equals("Y");
				}
			} else if(bookInfo.coverUrl != null){
					// Single-book cover with a non-null coverUrl. stp "006" again shows only the
					// no_image2 background.
					if(bookInfo.stp.equals("006")){
						noCoverView.setVisibility(View.VISIBLE);
						bookCover.setVisibility(View.GONE);
						lockCoverLayout.setVisibility(View.GONE);
						bookCover.setImageResource(0);
						bookCover.setScaleType(ImageView.ScaleType.FIT_XY);
						noCoverView.setBackgroundResource(R.drawable.no_image2);
					}
					else{
						noCoverView.setVisibility(View.GONE);
						bookCover.setVisibility(View.VISIBLE);
						lockCoverLayout.setVisibility(View.GONE);
						bookCover.setImageResource(0);
						bookCover.setScaleType(ImageView.ScaleType.FIT_XY);

						// picasso 사용
						RequestCreator p;
						File file;
						if(!this.bookInfo.coverUrl.equals("")){
							// Non-"mybook" books go through PicassoProvider.getPicasso(context).
							// The "mybook" and empty-URL paths below use the global Picasso.get()
							// instance.
							if(!this.bookInfo.category.equals("mybook")){
								file = new File(this.bookInfo.rootPath, "cover");
								if (file.exists()) {
									p = PicassoProvider.getPicasso(context)
											.load(file)
											.error(R.drawable.no_img)
											.placeholder(R.drawable.no_img);
									p.into(bookCover);
								} else {
									p = PicassoProvider.getPicasso(context)
											.load(this.bookInfo.coverUrl)
											.error(R.drawable.no_img)
											.placeholder(R.drawable.no_img);
									p.into(bookCover);
								}
							} else {
								file = new File(this.bookInfo.rootPath, "cover");
								if (file.exists()) {
									p= Picasso.get()
											.load(file)
											.error(R.drawable.no_img)
											.placeholder(R.drawable.no_img);
									p.into(bookCover);
								} else {
									p = Picasso.get()
											.load(R.drawable.no_img)
											.error(R.drawable.no_img);
									p.into(bookCover);
								}
							}
						} else {
							// Unlike bind, an empty coverUrl here still tries the local "cover"
							// file before falling back to no_img.
							file = new File(this.bookInfo.rootPath, "cover");
							if (file.exists()) {
								p = Picasso.get()
										.load(file)
										.error(R.drawable.no_img)
										.placeholder(R.drawable.no_img);
								p.into(bookCover);
							} else {
								p = Picasso.get()
										.load(R.drawable.no_img)
										.error(R.drawable.no_img);
								p.into(bookCover);
							}
						}
					}
					if(bookInfo.nsfuYn != null){
						bookInfo.nsfuYn.equals("Y");
					}

			} else {
				// A null coverUrl shows the no-cover background: no_image2 for stp "006", no_img
				// for anything else.
				noCoverView.setVisibility(View.VISIBLE);
				bookCover.setVisibility(View.GONE);
				lockCoverLayout.setVisibility(View.GONE);
				noCoverView.setBackgroundResource(bookInfo.stp.equals("006") ? R.drawable.no_image2 : R.drawable.no_img);
				if (bookInfo.nsfuYn != null) {
					bookInfo.nsfuYn.equals("Y");
				}
			}
			nsfuCoverLayout.setVisibility(View.GONE);
			// The sample tag depends only on stp "008" and is independent of the multi, audio and
			// HD choice below.
			setSamVisible(bookInfo.stp.equals("008"));
			// At most one of multi, audio and HD is shown, in that order of precedence. For
			// example, multiYn "Y" with audioYn "Y" shows only multi, and audio also needs an
			// empty or null lockpw.
			if(bookInfo.multiYn != null && bookInfo.multiYn.equals("Y")){
				setMultiVisible(true);
				setHdVisible(false);
				setAudioVisible(false);
			} else if(bookInfo.audioYn != null && bookInfo.audioYn.equals("Y") && (bookInfo.lockpw == null || bookInfo.lockpw.length() == 0)){
				setMultiVisible(false);
				setHdVisible(false);
				setAudioVisible(true);
			} else {
				setMultiVisible(false);
				setAudioVisible(false);
				if(bookInfo.hdYn != null){
					setHdVisible(bookInfo.hdYn.equals("Y"));
				} else {
					setHdVisible(false);
				}
			}
		}

		File bookDir = null;
		File coverFile = null;
		File repCoverFile = null;

		// For books that EBookCaseApplication.isCategory47FileType5 accepts, rootPath on the
		// shared BookInfo is overwritten here. The cover lookups above have already used the
		// earlier value.
		if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
			bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);
			bookDir = new File(bookInfo.rootPath);
			coverFile = new File(bookInfo.rootPath, "cover");
			repCoverFile = new File(bookInfo.rootPath, "repcover");
		} else {
			bookDir = new File(bookInfo.rootPath);
			coverFile = new File(bookInfo.rootPath, "cover");
			repCoverFile = new File(bookInfo.rootPath, "repcover");
		}

		// Series cells show the volume count in place of the NEW badge.
		if ( (this.bookInfo.sd.equals("S") || this.bookInfo.sd.equals("D") || this.bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !ViewBookshelfMain.bypassSeriesCheck
				&& this.bookInfo.seriesCnt > 1
				) {

			serialNewBadge.setVisibility(View.INVISIBLE);

			this.serialLayout.setVisibility(View.VISIBLE);
			serialText.setVisibility(View.VISIBLE);
			serialText.setText(String.valueOf(this.bookInfo.seriesCnt));

		} else {

			this.serialLayout.setVisibility(View.INVISIBLE);
			serialText.setVisibility(View.GONE);
			serialText.setText(String.valueOf(this.bookInfo.seriesCnt));

			// NEW needs newBook "Y" together with fileDownStatus 7 and progress 101, the same pair
			// that the status section treats as a finished download.
			if (bookInfo.newBook != null
					&& bookInfo.newBook.equals("Y")
					&& bookInfo.fileDownStatus == 7
					&& bookInfo.progress == 101) { // NEW 아이콘
				serialNewBadge.setVisibility(View.VISIBLE);
			} else {
				serialNewBadge.setVisibility(View.INVISIBLE);
			}
		}

		/* 상태표시 */
		if ( (this.bookInfo.sd.equals("S") || this.bookInfo.sd.equals("D") || this.bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !ViewBookshelfMain.bypassSeriesCheck
				&& this.bookInfo.seriesCnt > 1) {
			// Series cells show no download controls and no rental period.
			this.downloadLayout.setVisibility(View.GONE);
			serialNewBadge.setVisibility(View.INVISIBLE);
			remainPeriodLayout.setVisibility(View.GONE);
		} else {
			// Content is treated as present when the directory holds at least two entries besides
			// whichever cover files exist. For example, with only "cover" present it needs 3
			// entries, with both cover files 4, and with neither 2.
			if (bookDir.exists()
					&& (
					(repCoverFile.exists() && coverFile.exists() && bookDir.list().length > 3)
							||
							(!coverFile.exists() && bookDir.list().length > 2)
							||
							(!repCoverFile.exists()
									&& ((coverFile.exists() && bookDir.list().length > 2)
									|| (!coverFile.exists() && bookDir.list().length > 1)))
			)) {
				// fileDownStatus 7 with progress 101, the "mybook" category, or a non-empty
				// freeCategoryCd all count as complete. In that case the download control is
				// hidden and the rental period is calculated.
				if ((this.bookInfo.fileDownStatus == 7 && this.bookInfo.progress == 101)
						|| bookInfo.category.equals("mybook")
						|| !this.bookInfo.freeCategoryCd.equals("")) {
					this.downloadLayout.setVisibility(View.GONE);
					updateRemainPeriod();
				} else {
					serialNewBadge.setVisibility(View.INVISIBLE);
					remainPeriodLayout.setVisibility(View.GONE);

					// Status 0 shows the download icon. Statuses 1, 2 and 4 show the stop icon
					// with the progress ring set to bookInfo.progress. Any other status falls back
					// to the download icon.
					if ( this.bookInfo.fileDownStatus == 0 ) {
						this.downloadLayout.setVisibility(View.VISIBLE);
						downloadIcon.setVisibility(View.VISIBLE);
						downloadStopIcon.setVisibility(View.GONE);
						downloadProgress.setVisibility(View.GONE);
					} else if ( this.bookInfo.fileDownStatus == 1
							|| this.bookInfo.fileDownStatus == 2
							|| this.bookInfo.fileDownStatus == 4 ) { // download in progress: stop icon and progress
						this.downloadLayout.setVisibility(View.VISIBLE);
						downloadIcon.setVisibility(View.GONE);
						downloadStopIcon.setVisibility(View.VISIBLE);
						downloadProgress.setVisibility(View.VISIBLE);
						downloadProgress.setProgress(this.bookInfo.progress);
					} else {
						this.downloadLayout.setVisibility(View.VISIBLE);
						downloadIcon.setVisibility(View.VISIBLE);
						downloadStopIcon.setVisibility(View.GONE);
						downloadProgress.setVisibility(View.GONE);
					}
				}
			} else {
				// Without downloaded content the same status-to-icon mapping applies, and the
				// rental period stays hidden.
				serialNewBadge.setVisibility(View.INVISIBLE);
				remainPeriodLayout.setVisibility(View.GONE);
				if ( this.bookInfo.fileDownStatus == 0 ) {
					this.downloadLayout.setVisibility(View.VISIBLE);
					downloadIcon.setVisibility(View.VISIBLE);
					downloadStopIcon.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.GONE);
				} else if ( this.bookInfo.fileDownStatus == 1
						|| this.bookInfo.fileDownStatus == 2
						|| this.bookInfo.fileDownStatus == 4 ) { // download in progress: stop icon and progress
					this.downloadLayout.setVisibility(View.VISIBLE);
					downloadIcon.setVisibility(View.GONE);
					downloadStopIcon.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.VISIBLE);
					downloadProgress.setProgress(this.bookInfo.progress);
				} else {
					this.downloadLayout.setVisibility(View.VISIBLE);
					downloadIcon.setVisibility(View.VISIBLE);
					downloadStopIcon.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.GONE);
				}
			}
		}

		if ( (this.bookInfo.sd.equals("S") || this.bookInfo.sd.equals("D") || this.bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !ViewBookshelfMain.bypassSeriesCheck
				&& this.bookInfo.seriesCnt > 1) {

			readingProgressBase.setVisibility(View.INVISIBLE);
			readingProgressGraph.setVisibility(View.INVISIBLE);
			readingPercentageText.setVisibility(View.INVISIBLE);

		} else {
			// readPercent is readPercent rounded to zero decimals by StringUtil2.roundDouble with
			// mode "U".
			int readPercent = (int)StringUtil2.roundDouble(this.bookInfo.readPercent, 0, "U");
			int totlaPage = (int) this.bookInfo.totalPage;
			FileType.Type fileType = FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);

			if (bookDir.exists()
					&& (
					(repCoverFile.exists() && coverFile.exists() && bookDir.list().length > 3)
							||
							(!coverFile.exists() && bookDir.list().length > 2)
							||
							(!repCoverFile.exists()
									&& ((coverFile.exists() && bookDir.list().length > 2) || (!coverFile.exists() && bookDir.list().length > 1)))
			)) {

				// audio books show the playback position instead of a percentage
				switch (fileType) {
					case MP3 :
					case WMA : {
						// For audio the read position replaces the percentage, so
						// updateReadingProgress divides it by playTime to size the bar.
						readPercent = (int)bookInfo.readPostion;
						break;
					}
				}

				updateReadingProgress(readPercent, totlaPage, fileType);
			} else {

				// Undownloaded A-type books still get a label: updateReadingProgress(0, …) shows
				// "0%" for non-audio types, and the bar it makes visible is hidden again by the
				// next two lines.
				if(bookInfo.sd.equals("A")) {
					updateReadingProgress(0, totlaPage, fileType);
				} else {
					readingPercentageText.setVisibility(View.INVISIBLE);
				}
				readingProgressBase.setVisibility(View.INVISIBLE);
				readingProgressGraph.setVisibility(View.INVISIBLE);
			}
		}

		// The checkbox state comes from the isChecked value saved at entry, so a selection made
		// before this bind is kept.
		if (isSelectAvailable) {
			this.bookCoverLayout.setForeground(this.context.getResources().getDrawable(R.drawable.book_white_dim));
			this.checkBox.setVisibility(View.VISIBLE);
			this.checkBox.setChecked(isChecked);
		} else {
			this.bookCoverLayout.setForeground(null);
			this.checkBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the BookInfo from the latest bind call, or null if no bind has run yet.
	 */
	public BookInfo getBookInfo() {
		return bookInfo;
	}

	/**
	 * Returns the adapter position passed to the latest bind call.
	 */
	public int getPosition() {
		return position;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Only stores the listener; no code in this class calls it.
	 */
	public void setOnDownloadBtnClickListener(DownloadBtnClickListener downloadBtnClickListener) {
		this.downloadBtnListener = downloadBtnClickListener;
	}

	public interface DownloadBtnClickListener {
	}
}
