/*
 * Renders one bookshelf row for a BookInfo record: cover or lock image, title, author line, format
 * tags, a reading progress bar, a remaining-time or ownership label and a download indicator.
 * Callers run bindBook for a light binding or bindBookDetailed for the full one; both store the
 * record and position in fields that the click handlers read later. Row taps, download-area taps
 * and, through a programmatic click, the format buttons all reach
 * OnDownloadBtnClickListener.onDownloadClick, while a long press goes to
 * OnListItemLongClickListener. Views are looked up once in init and their visibility is set again
 * on each bind, so one instance can show different books in turn.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.search.ActivitySearch;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.fenvovik.ebook.common.b2c.util.ThemeUtil;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;
import com.squareup.picasso.Picasso;
import app.db.BookDao;
import logging.AppLog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * A LinearLayout that inflates its own row layout into itself and serves as the click and
 * long-click listener for its row and download area, telling the source apart by view identity.
 */
public class BookshelfListItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Kept for theme attribute lookups, resources, strings and the Picasso provider during binds.
     */
    private Context context;
    private View rootView;
    private View newIconView;
    private View noCoverView;
    private CheckBox checkBox;
    private View samTagView;
    private View multiTagView;
    private View hdTagView;
    private View audioTagView;
    private ImageView downloadIconView;
    private ImageView downloadStopIconView;
    private CircleProgress downloadProgress;
    private ImageView listTimeNumberView;
    private View readingBaseView;
    private View readingProceedingView;

    private LinearLayout listItemLayout;
    private FrameLayout bookCoverLayout;
    private FrameLayout nsfuCoverLayout;
    private FrameLayout lockLayout;
    private FrameLayout downloadLayout;
    private ImageView bookCoverView;
    private TextView titleTextView;
    private TextView authorTextView;
    private TextView listTimeNumberTextView;
    private TextView readingPercentageTextView;
    private Button epubButton;
    private Button pdfButton;
    private Button zipButton;

    /**
     * Record from the last bind call. onClick, onLongClick and the format buttons all dereference
     * it, so a bind must run before any click reaches this view.
     */
    private BookInfo bookInfo;

    /**
     * Position as passed to the last bind; it is only stored and returned by getPosition.
     */
    private int position;

    private final ArrayList<BookInfo> bookInfoList = null;
    private final Vector legacyList = null;

    /**
     * Both listeners may be left null; every handler checks before calling them.
     */
    private OnDownloadBtnClickListener downloadBtnClickListener;
    private OnListItemLongClickListener listItemLongClickListener;

    public BookshelfListItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Looks up every child view once and wires listeners. The format buttons start hidden.
     */
    private void init(Context context) {
        this.context = context;

        // Inflating with this view as the parent attaches the layout as its children and returns
        // this view, so rootView is this view and the lookups below search inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_bookshelf_main_list_item, this);
        newIconView = rootView.findViewById(R.id.bookshelf_main_list_item_new_icon);
        noCoverView = rootView.findViewById(R.id.bookshelf_main_list_item_no_cover);
        checkBox = (CheckBox) rootView.findViewById(R.id.bookshelf_main_list_item_check_box);
        samTagView = rootView.findViewById(R.id.bookshelf_main_list_item_tag_sam);
        multiTagView = rootView.findViewById(R.id.bookshelf_main_list_item_tag_multi);
        hdTagView = rootView.findViewById(R.id.bookshelf_main_list_item_tag_hd);
        audioTagView = rootView.findViewById(R.id.bookshelf_main_list_item_tag_audio);
        downloadIconView = (ImageView) rootView.findViewById(R.id.bookshelf_main_list_item_download_icon);
        downloadStopIconView = (ImageView) rootView.findViewById(R.id.bookself_main_list_item_download_stop_icon);
        downloadProgress = (CircleProgress) rootView.findViewById(R.id.bookself_main_list_item_download_progress);
        listTimeNumberView = (ImageView) rootView.findViewById(R.id.bookshelf_main_list_item_list_time_number_view);
        readingBaseView = rootView.findViewById(R.id.bookshelf_main_list_item_reading_base_view);
        readingProceedingView = rootView.findViewById(R.id.bookshelf_main_list_item_reading_proceeding_view);

        listItemLayout = (LinearLayout) rootView.findViewById(R.id.bookshelf_main_list_item_layout);
        // The row gets both a click and a long-click listener, and onClick and onLongClick compare
        // the view against listItemLayout to recognise it.
        listItemLayout.setOnClickListener(this);
        listItemLayout.setOnLongClickListener(this);
        StoreLauncher.applyHandPointer(context, listItemLayout);

        bookCoverLayout = (FrameLayout) rootView.findViewById(R.id.bookshelf_main_list_item_book_cover_layout);
        nsfuCoverLayout = (FrameLayout) rootView.findViewById(R.id.bookshelf_main_list_item_nsfu_cover);
        lockLayout = (FrameLayout) rootView.findViewById(R.id.bookshelf_main_list_item_lock_layout);
        downloadLayout = (FrameLayout) rootView.findViewById(R.id.bookshelf_main_list_item_download_layout);
        // The download area only gets a click listener; onClick forwards its taps without the
        // download-status check that row taps go through.
        downloadLayout.setOnClickListener(this);

        bookCoverView = (ImageView) rootView.findViewById(R.id.bookshelf_main_list_item_book_cover);
        titleTextView = (TextView) rootView.findViewById(R.id.bookshelf_main_list_item_title_tv);
        authorTextView = (TextView) rootView.findViewById(R.id.bookshelf_main_list_item_author_tv);
        listTimeNumberTextView = (TextView) rootView.findViewById(R.id.bookshelf_main_list_item_list_time_number_tv);
        readingPercentageTextView = (TextView) rootView.findViewById(R.id.bookshelf_main_list_item_reading_percentage_tv);

        epubButton = (Button) rootView.findViewById(R.id.bookshelf_main_list_item_epub_bt);
        pdfButton = (Button) rootView.findViewById(R.id.bookshelf_main_list_item_pdf_bt);
        zipButton = (Button) rootView.findViewById(R.id.bookshelf_main_list_item_zip_bt);

        // The three format buttons share one listener that tells them apart by view id.
        epubButton.setOnClickListener(buttonClickListener);
        pdfButton.setOnClickListener(buttonClickListener);
        zipButton.setOnClickListener(buttonClickListener);

        epubButton.setVisibility(View.GONE);
        pdfButton.setVisibility(View.GONE);
        zipButton.setVisibility(View.GONE);

    }

    /**
     * Shows the bar and label for one book. For MP3 and WMA the label is bookInfo.playTime
     * formatted as a duration and the fill ratio is readingProgress / playTime, e.g. 50 of 200
     * gives 0.25. Other types show readingProgress plus a percent sign, with ratio readingProgress
     * / 100. It reads bookInfo, so a bind must have stored it first. Float division by a playTime
     * of 0 gives infinity or NaN rather than throwing.
     */
    private void setReadingProgress(int readingProgress, int maxProgerss, FileType.Type fileType) {
        readingBaseView.setVisibility(VISIBLE);
        readingProceedingView.setVisibility(VISIBLE);
        readingPercentageTextView.setVisibility(VISIBLE);

        // Audio rows and rows with any progress use fenvovikColor16 for the label; a non-audio row
        // at 0 uses fenvovikColor23.
        if (readingProgress > 0 || fileType.equals(FileType.Type.MP3) || fileType.equals(FileType.Type.WMA)) {
            readingPercentageTextView.setTextColor(ThemeUtil.resolveAttribute(context, R.attr.fenvovikColor16).data);
        } else {
            readingPercentageTextView.setTextColor(ThemeUtil.resolveAttribute(context, R.attr.fenvovikColor23).data);
        }

        float proceeding = 0;
        String readPercentage = "";
        switch (fileType) {
            case MP3:
            case WMA:
                readPercentage = TimeUtil.formatDuration(bookInfo.playTime);
                proceeding = readingProgress / (float) bookInfo.playTime;
                break;
            default:
                readPercentage = readingProgress + "%";
                proceeding = readingProgress / (float) 100;
                break;
        }

        // The track is the screen width less 136 dp and the fill is that width times the ratio. If
        // the screen is 1080 px and dpToPx gives 408 px, the track is 672 px and 25 percent fills
        // 168 px.
        float totalWidth = WindowUtil.getScreenWidth(context) - WindowUtil.dpToPx(context, 136);
        ViewGroup.LayoutParams readingBaseViewLayoutParams = readingBaseView.getLayoutParams();
        readingBaseViewLayoutParams.width = (int) totalWidth;
        // Both the track and the fill are set to 1 dp high.
        readingBaseViewLayoutParams.height = (int) WindowUtil.dpToPx(context, 1);
        readingBaseView.setLayoutParams(readingBaseViewLayoutParams);

        ViewGroup.LayoutParams readingProceedingViewLayoutParams = readingProceedingView.getLayoutParams();
        readingProceedingViewLayoutParams.width = (int) (totalWidth * proceeding);
        readingProceedingViewLayoutParams.height = (int) WindowUtil.dpToPx(context, 1);
        readingProceedingView.setLayoutParams(readingProceedingViewLayoutParams);

        readingPercentageTextView.setText(readPercentage);
    }

    /**
     * Each tag setter uses INVISIBLE rather than GONE, so a hidden tag keeps its space and the
     * other tags do not shift.
     */
    private void setSamVisible(boolean isVisible) {
        samTagView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setMultiVisible(boolean isVisible) {
        multiTagView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setHdVisible(boolean isVisible) {
        hdTagView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setAudioVisible(boolean isVisible) {
        audioTagView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Light binding. It sets cover, title and author, hides the tags other than sam, the new icon,
     * the download area and the time label, and shows only the empty progress track. For series
     * rows it decides the title from the static flags ViewBookshelfMain.bypassSeriesCheck and
     * ActivitySearch.seriesMode, not from seriesCnt as bindBookDetailed does.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public void bindBook(BookInfo book, int position, boolean isEditMode) {

        // 현재 BookInfo 정보 저장
        this.bookInfo = book;
        this.position = position;

        // A lock means lockpw is exactly four characters. Here it only shortens the title;
        // lockLayout is hidden in every cover branch of this method.
        boolean isLocked = book.lockpw != null && book.lockpw.length() == 4;

        // cover, no cover
        if (bookInfo.coverUrl != null) {
            // When coverUrl is null, only the no-cover view is shown for this row.
            if (bookInfo.stp.equals("006")) {
                // With stp "006" the no-cover view shows no_image2 even though a coverUrl is
                // present.
                noCoverView.setVisibility(View.VISIBLE);
                bookCoverView.setVisibility(View.GONE);
                lockLayout.setVisibility(View.GONE);
                bookCoverView.setImageResource(0); // prevent image reuse
                bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
                noCoverView.setBackgroundResource(R.drawable.no_image2);
            } else {
                noCoverView.setVisibility(View.GONE);
                bookCoverView.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                bookCoverView.setImageResource(0); // prevent image reuse
                bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);

                // For a non-empty coverUrl outside the mybook category, a local file named cover
                // under rootPath wins over the URL. For mybook the URL is not fetched: the local
                // file is used if present, otherwise no_img.
                if (!bookInfo.coverUrl.equals("")) {
                    if (!bookInfo.category.equals("mybook")) {
                        File coverFile = new File(bookInfo.rootPath, "cover");

                        if (!coverFile.exists()) {
                            Picasso.get().load(bookInfo.coverUrl).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                        } else {
                            // The local cover is decoded with BitmapFactory on the calling thread,
                            // while the Picasso branches load asynchronously into the view.
                            bookCoverView.setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
                        }

                    } else {
                        File coverFile = new File(bookInfo.rootPath, "cover");

                        if (!coverFile.exists()) {
                            Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                        } else {
                            bookCoverView.setImageBitmap(BitmapFactory.decodeFile(coverFile.getAbsolutePath()));
                        }
                    }
                } else {
                    // An empty coverUrl goes straight to the no_img placeholder here, without
                    // looking for a local cover file as bindBookDetailed does.
                    Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                }
            }
        } else {
            noCoverView.setVisibility(View.VISIBLE);
            bookCoverView.setVisibility(View.GONE);
            lockLayout.setVisibility(View.GONE);
            noCoverView.setBackgroundResource(bookInfo.stp.equals("006") ? R.drawable.no_image2 : R.drawable.no_img);
        }

        // The multi, hd and audio tags, the new icon, the download area and the time label are all
        // reset, because this light binding sets none of them from the record.
        setMultiVisible(false);
        setHdVisible(false);
        setAudioVisible(false);

        newIconView.setVisibility(View.INVISIBLE);

        downloadLayout.setVisibility(View.INVISIBLE);
        listTimeNumberView.setVisibility(View.INVISIBLE);
        listTimeNumberTextView.setVisibility(View.INVISIBLE);

        listTimeNumberTextView.setText("-");

        // title
        if (bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || book.sd.equals("A")) {
            // repTitle replaces the title unless either static flag is set or repTitle is null or
            // empty. A locked row shows the first two characters plus three dots, e.g. "Moby Dick"
            // becomes "Mo...".
            if (!ViewBookshelfMain.bypassSeriesCheck && !ActivitySearch.seriesMode && bookInfo.repTitle != null && bookInfo.repTitle.length() > 0) {
                // 대표도서일 때
                titleTextView.setText(isLocked ? bookInfo.repTitle.substring(0, 2) + "..." : bookInfo.repTitle);
            } else if (book.title != null) {
                titleTextView.setText(isLocked ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title);
            }
        } else if (book.title != null) {
            titleTextView.setText(isLocked ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title);
        }

        // author
        String authorName = "";
        String voiceName = "";

        // Author and voice actor are each turned into an empty string when null or empty. The
        // voice actor is appended after a bar only when present: author A with voice B gives "A |
        // B", and no author with voice B gives " | B".
        if (book.author == null || book.author.equals("")) {
            authorName = "";
        } else {
            authorName = bookInfo.author;
        }

        if (book.voiceActorNm == null || book.voiceActorNm.equals("")) {
            voiceName = "";
        } else {
            voiceName = bookInfo.voiceActorNm;
        }

        if (voiceName.equals("")) {
            authorTextView.setText(authorName);
        } else {
            authorTextView.setText(String.format("%s | %s", authorName, voiceName));
        }

        // The light binding shows only the base track, with no fill and no label.
        readingBaseView.setVisibility(VISIBLE);
        readingProceedingView.setVisibility(INVISIBLE);
        readingPercentageTextView.setVisibility(INVISIBLE);

        // Edit mode dims the cover and shows a check box that is always reset to unchecked, so a
        // reused row does not keep an earlier tick.
        if (isEditMode) {
            bookCoverLayout.setForeground(context.getResources().getDrawable(R.drawable.book_white_dim));
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(false);
        } else {
            bookCoverLayout.setForeground(null);
            checkBox.setVisibility(GONE);
        }
    }

    /**
     * Goes through onClick like a real tap, including the rule that ignores row taps on a
     * downloading single item.
     */
    public void clickLayout() {
        listItemLayout.performClick();
    }

    /**
     * Full binding. Steps run in order: cover or lock, time or series label, title, author,
     * reading progress, format tags, download indicator, then check box. A row is a collapsed
     * series when sd is S, D, G or A, seriesCnt is above 1 and isEditMode is false. That case
     * shows repCoverUrl, repTitle and the item count, and hides the progress fill and the download
     * area. isApplyChecked, not isEditMode, controls the check box.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public void bindBookDetailed(BookInfo bookInfo, int position, boolean isEditMode, boolean isApplyChecked, String lastPurchaseDate) {

        this.bookInfo = bookInfo;
        this.position = position;

        boolean isChecked = bookInfo.isChecked;

        // lock
        boolean isLocked = bookInfo.lockpw != null && bookInfo.lockpw.length() == 4;
        // A locked row shows only lockLayout; no cover image is loaded and the no-cover and nsfu
        // layouts are hidden.
        if (isLocked) {
            bookCoverView.setVisibility(View.GONE);
            noCoverView.setVisibility(View.GONE);
            nsfuCoverLayout.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);

        } else{

            // nsfu
            if (bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
                // The series cover is used only when repCoverUrl is non-empty; otherwise the row
                // falls through to the normal cover branch below.
                if (!isEditMode && bookInfo.seriesCnt > 1 && bookInfo.repCoverUrl != null && bookInfo.repCoverUrl.length() > 0) {
                    noCoverView.setVisibility(View.GONE);
                    bookCoverView.setVisibility(View.VISIBLE);
                    lockLayout.setVisibility(View.GONE);
                    bookCoverView.setImageResource(0); // prevent image reuse
                    bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);

                    // D, G and A rows prefer a local repcover file, then repCoverUrl. S rows use
                    // the ordinary local cover file, then coverUrl.
                    if (bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
                        File repCoverFile = new File(bookInfo.rootPath, "repcover");

                        if (repCoverFile.exists()) {
                            PicassoProvider.getPicasso(context).load(repCoverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                        } else {
                            PicassoProvider.getPicasso(context).load(bookInfo.repCoverUrl).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                        }
                    } else {
                        File coverFile = new File(bookInfo.rootPath, "cover");

                        if (coverFile.exists()) {
                            PicassoProvider.getPicasso(context).load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                        } else {
                            PicassoProvider.getPicasso(context).load(bookInfo.coverUrl).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                        }
                    }

                    if (bookInfo.nsfuYn != null) {
                        bookInfo.nsfuYn.equals("Y");
                    }
                } else {
                    // normal
                    if (bookInfo.coverUrl != null) {
                        if (bookInfo.stp.equals("006")) {
                            noCoverView.setVisibility(View.VISIBLE);
                            bookCoverView.setVisibility(View.GONE);
                            lockLayout.setVisibility(View.GONE);
                            bookCoverView.setImageResource(0); // prevent image reuse
                            bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
                            noCoverView.setBackgroundResource(R.drawable.no_image2);
                        } else {
                            noCoverView.setVisibility(View.GONE);
                            bookCoverView.setVisibility(View.VISIBLE);
                            lockLayout.setVisibility(View.GONE);
                            bookCoverView.setImageResource(0); // prevent image reuse
                            bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);

                            if (!bookInfo.coverUrl.equals("")) {
                                // Outside mybook, the local cover file is used before the remote
                                // coverUrl. For mybook only the local file or the no_img
                                // placeholder is used.
                                if (!bookInfo.category.equals("mybook")) {
                                    File coverFile = new File(bookInfo.rootPath, "cover");

                                    if (coverFile.exists()) {
                                        PicassoProvider.getPicasso(context).load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                    } else {
                                        PicassoProvider.getPicasso(context).load(bookInfo.coverUrl).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                    }

                                } else {
                                    File coverFile = new File(bookInfo.rootPath, "cover");

                                    if (!coverFile.exists()) {
                                        Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                                    } else {
                                        Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                    }
                                }
                            } else {
                                File coverFile = new File(bookInfo.rootPath, "cover");

                                if (!coverFile.exists()) {
                                    Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                                } else {
                                    Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                }
                            }
                        }

                        if (bookInfo.nsfuYn != null) {
                            bookInfo.nsfuYn.equals("Y");
                        }
                    } else {
                        // A null coverUrl shows the no-cover view, with no_image2 for stp "006"
                        // and no_img otherwise.
                        noCoverView.setVisibility(View.VISIBLE);
                        bookCoverView.setVisibility(View.GONE);
                        lockLayout.setVisibility(View.GONE);

                        if (bookInfo.stp.equals("006")) {
                            noCoverView.setBackgroundResource(R.drawable.no_image2);
                        } else {
                            noCoverView.setBackgroundResource(R.drawable.no_img);
                        }

                        if (bookInfo.nsfuYn != null) {
                            bookInfo.nsfuYn.equals("Y");
                        }
                    }
                }
            } else {
                // normal
                if (bookInfo.coverUrl != null) {
                    if (bookInfo.stp.equals("006")) {
                        noCoverView.setVisibility(View.VISIBLE);
                        bookCoverView.setVisibility(View.GONE);
                        lockLayout.setVisibility(View.GONE);
                        bookCoverView.setImageResource(0); // prevent image reuse
                        bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
                        noCoverView.setBackgroundResource(R.drawable.no_image2);
                    } else {
                        noCoverView.setVisibility(View.GONE);
                        bookCoverView.setVisibility(View.VISIBLE);
                        lockLayout.setVisibility(View.GONE);
                        bookCoverView.setImageResource(0); // prevent image reuse
                        bookCoverView.setScaleType(ImageView.ScaleType.FIT_XY);

                        if (!bookInfo.coverUrl.equals("")) {
                            if (!bookInfo.category.equals("mybook")) {
                                File coverFile = new File(bookInfo.rootPath, "cover");

                                if (coverFile.exists()) {
                                    PicassoProvider.getPicasso(context).load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                } else {
                                    PicassoProvider.getPicasso(context).load(bookInfo.coverUrl).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                }
                            } else {
                                File coverFile = new File(bookInfo.rootPath, "cover");

                                if (!coverFile.exists()) {
                                    Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                                } else {
                                    Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                                }
                            }
                        } else {
                            File coverFile = new File(bookInfo.rootPath, "cover");

                            if (!coverFile.exists()) {
                                Picasso.get().load(R.drawable.no_img).error(R.drawable.no_img).into(bookCoverView);
                            } else {
                                Picasso.get().load(coverFile).error(R.drawable.no_img).placeholder(R.drawable.no_img).into(bookCoverView);
                            }
                        }
                    }

                    if (bookInfo.nsfuYn != null) {
                        bookInfo.nsfuYn.equals("Y");
                    }
                } else {
                    noCoverView.setVisibility(View.VISIBLE);
                    bookCoverView.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.GONE);

                    if (bookInfo.stp.equals("006")) {
                        noCoverView.setBackgroundResource(R.drawable.no_image2);
                    } else {
                        noCoverView.setBackgroundResource(R.drawable.no_img);
                    }

                    if (bookInfo.nsfuYn != null) {
                        bookInfo.nsfuYn.equals("Y");
                    }
                }
            }

            // The nsfu layout ends up hidden for every unlocked row.
            nsfuCoverLayout.setVisibility(View.GONE);
        }

        // remain date
        listTimeNumberView.setVisibility(View.VISIBLE);
        listTimeNumberTextView.setVisibility(View.VISIBLE);

        boolean isSeries = bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A");
        // A collapsed series shows a book icon and a count label. sd "D" uses d_type_book_number;
        // sd "A" or audioYn "Y" uses own_book_number_audio with the count and totPlayTime; any
        // other kind uses own_book_number. For example sd "S" with seriesCnt 5 formats
        // own_book_number with 5.
        if (isSeries && !isEditMode && bookInfo.seriesCnt > 1) {
            // 소장 정보
            newIconView.setVisibility(View.INVISIBLE);
            listTimeNumberView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_book));

            String ownContentInfo = "";

            if (bookInfo.sd.equals("D")) {
                ownContentInfo = String.format(context.getString(R.string.d_type_book_number), bookInfo.seriesCnt);
            } else if (bookInfo.sd.equals("A") || bookInfo.audioYn.equals("Y")) { // AOD
                ownContentInfo = String.format(context.getString(R.string.own_book_number_audio), bookInfo.seriesCnt, TimeUtil.formatMillisTime(bookInfo.totPlayTime, true));
            } else {
                ownContentInfo = String.format(context.getString(R.string.own_book_number), bookInfo.seriesCnt);
            }

            listTimeNumberTextView.setText(ownContentInfo);
        } else {
            // The new icon needs newBook "Y", fileDownStatus 7 and progress 101 all at once.
            boolean isNew = bookInfo.newBook != null && bookInfo.newBook.equals("Y") && bookInfo.fileDownStatus == 7 && bookInfo.progress == 101;
            if (isNew) {
                newIconView.setVisibility(View.VISIBLE);
            } else {
                newIconView.setVisibility(View.INVISIBLE);
            }

            // 대여 남은날 정보
            listTimeNumberView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_time));

            // A date counts only if it is non-empty, not the text "null" and not one of the three
            // fixed far-future values listed here.
            boolean hasExpireDate = bookInfo.expireDate.length() > 0 && !bookInfo.expireDate.equals("null") && !bookInfo.expireDate.equals("29991231235959") && !bookInfo.expireDate.equals("299912312359") && !bookInfo.expireDate.equals("2999.12.31 23:59");

            // Rows with service_type 2 or stp "010", "006" or "008" take this branch. Other dated
            // rows take the next one, which differs in its expiry tests and in the expired text
            // used for stp "006".
            if ((bookInfo.service_type == 2 || bookInfo.stp.equals("010") || bookInfo.stp.equals("006") || bookInfo.stp.equals("008")) && hasExpireDate) {

                try {
                    Calendar expireDate = Calendar.getInstance();

                    // Only 14- and 12-digit dates are parsed. Any other length leaves expireDate
                    // at the moment it was created, so the difference from the later now is zero
                    // or slightly negative.
                    if (bookInfo.expireDate.length() == 14) {
                        Date date1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(bookInfo.expireDate);
                        long utimestamp = date1.getTime();
                        expireDate.setTimeInMillis(utimestamp);
                    } else if (bookInfo.expireDate.length() == 12) {
                        Date date2 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(bookInfo.expireDate);
                        long utimestamp = date2.getTime();
                        expireDate.setTimeInMillis(utimestamp);
                    }

                    Calendar now = Calendar.getInstance();

                    listTimeNumberView.setVisibility(VISIBLE);

                    // Remaining time in fractional days. Under 1 day, the label shows hours or
                    // minutes. From 1 to under 365 it shows whole days: 36 hours gives 1.5 and so
                    // 1. From 365 on it shows whole years: 400 days gives 1.
                    Double remainDay = (double) (expireDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24);

                    String remainTime = "";
                    if (bookInfo.stp.equals("006")) {
                        // Hours and days share the same sign, so this test is the same as
                        // remainDay below 0.
                        if (Double.valueOf((double) (expireDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60)) < 0) {
                            //시간이 지났을 경우
                            remainTime = "\ub9cc\ub8cc";
                        } else if (remainDay < 1) {
                            // Under one hour, the label shows whole minutes: 0.5 hours becomes 30.
                            // From one hour to a day, it shows whole hours, and the modulo 24
                            // leaves values under 24 unchanged.
                            if (Double.valueOf((double) (remainDay * 24)) < 1) {
                                //하루이하 시간으로 표시
                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainTime2 * 60)).intValue() % 60, "\ubd84 \ub0a8\uc74c");
                            } else {

                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", remainTime2.intValue() % 24, "\uc2dc\uac04 \ub0a8\uc74c");
                            }
                        } else if (remainDay < 365 && remainDay >= 1) {
                            //1년 이하 일로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", remainDay.intValue(), "\uc77c \ub0a8\uc74c");
                        } else {
                            //1년 이상 년으로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainDay / 365)).intValue(), "\ub144 \ub0a8\uc74c");
                        }
                    } else {
                        // Writes the title, stp and remaining days through AppLog.logError on
                        // every bind of such a row.
                        AppLog.logError("ViewBookshelfMainListItem", "title : " + bookInfo.title + ", stp : " + bookInfo.stp + ", remain day : " + remainDay);

                        // Only a strictly negative value counts as expired here. Exactly zero
                        // falls into the minutes case and shows 0.
                        if (remainDay < 0) {
                            remainTime = "\ub9cc\ub8cc";
                        } else if (remainDay < 1) {
                            Double remainTime2 = remainDay * 24;
                            AppLog.logError("ViewBookshelfMainListItem", "title : " + bookInfo.title + ", stp : " + bookInfo.stp + ", remain hour : " + remainTime2);

                            if (remainTime2 < 1) {
                                //하루이하 시간으로 표시
                                remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainTime2 * 60)).intValue() % 60, "\ubd84 \ub0a8\uc74c");
                            } else {
                                // remainTime2 is between 1 and 24 here, so the whole hours are
                                // shown, e.g. 5.7 gives 5.
                                remainTime = String.format(Locale.getDefault(), "%d%s", remainTime2.intValue() % 24, "\uc2dc\uac04 \ub0a8\uc74c");
                            }
                        } else if (remainDay < 365 && remainDay >= 1) {
                            //1년 이하 일로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", remainDay.intValue(), "\uc77c \ub0a8\uc74c");
                        } else {
                            //1년 이상 년으로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainDay / 365)).intValue(), "\ub144 \ub0a8\uc74c");
                        }
                    }

                    // If parsing throws, the exception is logged and the label keeps whatever text
                    // it held before this bind.
                    listTimeNumberTextView.setText(remainTime);
                } catch (Exception e) {
                    AppLog.errorWithTrace(null, e);
                }

            } else if (hasExpireDate) {

                // Same computation for the remaining dated rows, but both sub-branches treat zero
                // as expired, using <= instead of <.
                try {
                    Calendar expireDate = Calendar.getInstance();

                    if (bookInfo.expireDate.length() == 14) {
                        Date date1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(bookInfo.expireDate);
                        long utimestamp = date1.getTime();
                        expireDate.setTimeInMillis(utimestamp);
                    } else if (bookInfo.expireDate.length() == 12) {
                        Date date2 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(bookInfo.expireDate);
                        long utimestamp = date2.getTime();
                        expireDate.setTimeInMillis(utimestamp);
                    }

                    Calendar now = Calendar.getInstance();

                    listTimeNumberView.setVisibility(VISIBLE);

                    Double remainDay = (double) (expireDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60 * 24);

                    String remainTime = "";
                    if (bookInfo.stp.equals("006")) {
                        // For stp "006" this branch uses its own expired text, different from the
                        // one in the branch above.
                        if (Double.valueOf((double) (expireDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 60 * 60)) <= 0) {
                            //시간이 지났을 경우
                            remainTime = "\uae30\uac04 \ub9cc\ub8cc";
                        } else if (remainDay < 1) {
                            if (Double.valueOf((double) (remainDay * 24)) < 1) {
                                //하루이하 시간으로 표시
                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainTime2 * 60)).intValue() % 60, "\ubd84 \ub0a8\uc74c");
                            } else {

                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", remainTime2.intValue() % 24, "\uc2dc\uac04 \ub0a8\uc74c");
                            }
                        } else if (remainDay < 365 && remainDay >= 1) {
                            //1년 이하 일로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", remainDay.intValue(), "\uc77c \ub0a8\uc74c");
                        } else {
                            //1년 이상 년으로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainDay / 365)).intValue(), "\ub144 \ub0a8\uc74c");
                        }
                    } else {
                        AppLog.logError("ViewBookshelfMainListItem", "title : " + bookInfo.title + ", stp : " + bookInfo.stp + ", remain day : " + remainDay);

                        // Zero or negative days count as expired, so an unparsed length showing no
                        // difference yields the expired text here.
                        if (remainDay <= 0) {
                            remainTime = "\ub9cc\ub8cc";
                        } else if (remainDay < 1) {
                            if (Double.valueOf((double) (remainDay * 24)) < 1) {
                                //하루이하 시간으로 표시
                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainTime2 * 60)).intValue() % 60, "\ubd84 \ub0a8\uc74c");
                            } else {

                                Double remainTime2 = remainDay * 24;
                                remainTime = String.format(Locale.getDefault(), "%d%s", remainTime2.intValue() % 24, "\uc2dc\uac04 \ub0a8\uc74c");
                            }
                        } else if (remainDay < 365 && remainDay >= 1) {
                            //1년 이하 일로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", remainDay.intValue(), "\uc77c \ub0a8\uc74c");
                        } else {
                            //1년 이상 년으로 표시
                            remainTime = String.format(Locale.getDefault(), "%d%s", ((Double) (remainDay / 365)).intValue(), "\ub144 \ub0a8\uc74c");
                        }
                    }

                    listTimeNumberTextView.setText(remainTime);
                } catch (Exception e) {
                    AppLog.errorWithTrace(null, e);
                }

            } else if (!bookInfo.expireDate.equals("null") && bookInfo.expireDate.length() > 0) {
                // A date that is present but equals one of the far-future values shows the
                // remain_possess string.
                listTimeNumberTextView.setText(context.getString(R.string.remain_possess));
            } else if (bookInfo.stp.equals("010")) {
                // Undated stp "010" rows show a fixed label.
                listTimeNumberView.setVisibility(View.VISIBLE);
                listTimeNumberTextView.setVisibility(View.VISIBLE);
                listTimeNumberTextView.setText("\ub300\uc5ec");
            } else {
                // With no usable date and no special stp, the icon and label are hidden and the
                // text reset to "-".
                listTimeNumberView.setVisibility(View.INVISIBLE);
                listTimeNumberTextView.setVisibility(View.INVISIBLE);
                listTimeNumberTextView.setText("-");
            }
        }

        // title
        if (bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
            // A collapsed series shows repTitle, shortened the same way as in bindBook when
            // locked.
            if (!isEditMode && bookInfo.seriesCnt > 1 && bookInfo.repTitle != null && bookInfo.repTitle.length() > 0) {
                // 대표도서일 때
                titleTextView.setText(isLocked ? bookInfo.repTitle.substring(0, 2) + "..." : bookInfo.repTitle);
            } else if (bookInfo.title != null) {
                // Outside edit mode and outside ActivitySearch, a single sd "A" item shows
                // repTitle, when it has one, in place of its own title.
                if (bookInfo.sd.equals("A") && !isEditMode && !(context instanceof ActivitySearch) && bookInfo.repTitle != null && bookInfo.repTitle.length() > 0) {
                    titleTextView.setText(isLocked ? bookInfo.repTitle.substring(0, 2) + "..." : bookInfo.repTitle);
                } else {
                    titleTextView.setText(isLocked ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title);
                }
            }
        } else if (bookInfo.title != null) {
            titleTextView.setText(isLocked ? bookInfo.title.substring(0, 2) + "..." : bookInfo.title);
        }

        // author

        String authorNm = "";
        String voiceActorNm = "";

        // Same author and voice rule as in bindBook.
        if (bookInfo.author == null || bookInfo.author.equals("")) {
            authorNm = "";
        } else {
            authorNm = bookInfo.author;
        }

        if (bookInfo.voiceActorNm == null || bookInfo.voiceActorNm.equals("")) {
            voiceActorNm = "";
        } else {
            voiceActorNm = bookInfo.voiceActorNm;
        }

        if (voiceActorNm.equals("")) {
            authorTextView.setText(authorNm);
        } else {
            authorTextView.setText(String.format("%s | %s", authorNm, voiceActorNm));
        }

        File bookFileDir;
        File cover;
        File repcover;

        // For rows that isCategory47FileType5 accepts, rootPath is replaced with getBookFilePath
        // and written back into the BookInfo object. Later reads here and in the format buttons,
        // and any other holder of that object, see the new path.
        if (!EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
            bookFileDir = new File(bookInfo.rootPath);
            cover = new File(bookInfo.rootPath, "cover");
            repcover = new File(bookInfo.rootPath, "repcover");
        } else {
            bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);

            bookFileDir = new File(bookInfo.rootPath);
            cover = new File(bookInfo.rootPath, "cover");
            repcover = new File(bookInfo.rootPath, "repcover");
        }

        // readPercent is rounded to zero decimals with mode "U" before it is shown.
        int readingProcess = (int) StringUtil2.roundDouble(bookInfo.readPercent, 0, "U");
        // A collapsed series shows only the empty track.
        if ((bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !isEditMode && bookInfo.seriesCnt > 1) {
            readingBaseView.setVisibility(VISIBLE);
            readingProceedingView.setVisibility(INVISIBLE);
            readingPercentageTextView.setVisibility(INVISIBLE);
        } else {
            // The display type comes from stp, fileType, samYn and audioYn together.
            FileType.Type fileType = FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
            // The book counts as present when the directory holds more entries than its cover
            // files alone: at least 4 with both cover and repcover, 3 with one of them, 2 with
            // neither. A directory with cover and two other files, 3 entries, passes.
            if (bookFileDir.exists() && ((repcover.exists() && cover.exists() && bookFileDir.list().length > 3) || (!cover.exists() && bookFileDir.list().length > 2) || (!repcover.exists() && ((cover.exists() && bookFileDir.list().length > 2) || (!cover.exists() && bookFileDir.list().length > 1))))) {

                switch (fileType) {
                    case MP3:
                    case WMA:
                        // For audio, the stored position replaces the percentage, and
                        // setReadingProgress divides it by playTime.
                        readingProcess = (int) bookInfo.readPostion;
                        break;
                    default:
                        break;
                }

                setReadingProgress(readingProcess, (int) bookInfo.totalPage, fileType);
            } else {
                // Without files, sd "A" rows still get a label at 0 from setReadingProgress. The
                // lines after it must run later, because setReadingProgress makes the fill visible
                // and they hide it again.
                if (bookInfo.sd.equals("A")) {
                    setReadingProgress(0, (int) bookInfo.totalPage, fileType);
                } else {
                    readingPercentageTextView.setVisibility(INVISIBLE);
                }

                readingBaseView.setVisibility(VISIBLE);
                readingProceedingView.setVisibility(INVISIBLE);
            }
        }

        // sam / book
        setSamVisible(bookInfo.stp.equals("008"));

        // Multi beats audio, which beats hd. Multi needs fileType "9" or "7" with multiYn "Y".
        // Each tag also needs lockpw null or empty, so any non-empty lockpw hides all three.
        if ((bookInfo.fileType.equals("9") || bookInfo.fileType.equals("7")) && bookInfo.multiYn != null && bookInfo.multiYn.equals("Y") && (bookInfo.lockpw == null || bookInfo.lockpw.length() == 0)) {
            setMultiVisible(true);
            setHdVisible(false);
            setAudioVisible(false);
        } else if (bookInfo.audioYn != null && bookInfo.audioYn.equals("Y") && (bookInfo.lockpw == null || bookInfo.lockpw.length() == 0)) {
            setMultiVisible(false);
            setHdVisible(false);
            setAudioVisible(true);
        } else {
            setMultiVisible(false);
            setAudioVisible(false);
            setHdVisible(bookInfo.hdYn != null && bookInfo.hdYn.equals("Y") && (bookInfo.lockpw == null || bookInfo.lockpw.length() == 0));
        }

        // A collapsed series never shows the download area.
        if ((bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !isEditMode && bookInfo.seriesCnt > 1) {
            downloadLayout.setVisibility(View.INVISIBLE);
        } else {
            // The download area is hidden when the files are present and the record is finished
            // (fileDownStatus 7 with progress 101), in mybook, or has a non-empty freeCategoryCd.
            if (bookFileDir.exists() && ((repcover.exists() && cover.exists() && bookFileDir.list().length > 3) || (!cover.exists() && bookFileDir.list().length > 2) || (!repcover.exists() && ((cover.exists() && bookFileDir.list().length > 2) || (!cover.exists() && bookFileDir.list().length > 1))))
                    && ((bookInfo.fileDownStatus == 7 && bookInfo.progress == 101) || bookInfo.category.equals("mybook") || !bookInfo.freeCategoryCd.equals(""))) {
                downloadLayout.setVisibility(View.INVISIBLE);
            } else {
                // Status 0 shows the plain download icon.
                if (bookInfo.fileDownStatus == 0) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadIconView.setVisibility(View.VISIBLE);
                    downloadStopIconView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                } else if (bookInfo.fileDownStatus == 1 || bookInfo.fileDownStatus == 2 || bookInfo.fileDownStatus == 4) {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadIconView.setVisibility(View.GONE);
                    downloadStopIconView.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);

                    downloadProgress.setProgress(bookInfo.progress);
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadIconView.setVisibility(View.VISIBLE);
                    downloadStopIconView.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        }

        // A checked row dims the cover and mirrors bookInfo.isChecked in the check box; otherwise
        // the check box is removed from layout.
        if (isApplyChecked) {
            bookCoverLayout.setForeground(context.getResources().getDrawable(R.drawable.book_white_dim));
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(bookInfo.isChecked);
        } else {
            bookCoverLayout.setForeground(null);
            checkBox.setVisibility(GONE);
        }
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Routes both row and download-area taps to the same onDownloadClick, passing the currently
     * bound record.
     */
    @Override
    public void onClick(View v) {

        int downloadStatus = bookInfo.fileDownStatus;
        // status 1, 2 and 4 mean the download is in progress
        boolean isDownLoading = downloadStatus == 1 || downloadStatus == 2 || downloadStatus == 4;

        // A row tap is forwarded for a collapsed series, or for a single item that is not
        // downloading. With seriesCnt 1, status 2 is ignored and status 7 is forwarded.
        if (v == listItemLayout && (bookInfo.seriesCnt > 1 || !isDownLoading)) {

            if (downloadBtnClickListener != null) {
                downloadBtnClickListener.onDownloadClick(bookInfo);
            }
        } else if (v == downloadLayout) {

            if (downloadBtnClickListener != null) {
                downloadBtnClickListener.onDownloadClick(bookInfo);
            }
        }
    }

    /**
     * Long presses on the row are passed to the long-click listener with the bound record.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v == listItemLayout) {
            if (listItemLongClickListener != null) {
                listItemLongClickListener.onListItemLongClick(bookInfo);
            }
        }

        // Returning true consumes the long press even when no listener is set, so Android does not
        // also deliver a click after it.
        return true;
    }

    public void setOnDownloadBtnClickListener(OnDownloadBtnClickListener listener) {

        this.downloadBtnClickListener = listener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener listener) {

        this.listItemLongClickListener = listener;
    }

    /**
     * Receives the bound record for row taps, download-area taps and format choices.
     */
    public interface OnDownloadBtnClickListener {

        void onDownloadClick(BookInfo book);
    }

    /**
     * Receives the bound record when the row is long-pressed.
     */
    public interface OnListItemLongClickListener {

        void onListItemLongClick(BookInfo book);
    }

    /**
     * Switches the stored display format and then starts the download path. Steps run in order:
     * delete files, update the database, reload the record, click the download area.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Deletes the parent of rootPath, e.g. /x/y/z gives /x/y. A rootPath without "/" makes
            // lastIndexOf return -1, and substring then throws.
            DirectoryRemover.deleteDirectory(new File(bookInfo.rootPath.substring(0, bookInfo.rootPath.lastIndexOf("/"))));

            String contentsShowType = "";

            int id = v.getId();
            if (id == R.id.bookshelf_main_list_item_epub_bt) {

                // *** EPUB 선택
                contentsShowType = bookInfo.fileType.equals("9") ? "9" : "5"; // EPUB
                BookDao.getInstance().updateContentsShowType(contentsShowType, bookInfo.userId, bookInfo.barCode, bookInfo.subBarcode);

            } else if (id == R.id.bookshelf_main_list_item_pdf_bt) {

                // *** PDF 선택
                contentsShowType = bookInfo.fileType.equals("7") ? "7" : "1"; // PDF

                BookDao.getInstance().updateContentsShowType(contentsShowType, bookInfo.userId, bookInfo.barCode, bookInfo.subBarcode);

            } else if (id == R.id.bookshelf_main_list_item_zip_bt) {

                // *** ZIP 선택
                contentsShowType = "8"; // ZIP
                BookDao.getInstance().updateContentsShowType(contentsShowType, bookInfo.userId, bookInfo.barCode, bookInfo.subBarcode);

            }
            // Reloads the record by barcode pair and the new type, replacing the field, so the
            // click that follows reports the refreshed record. If no id matched, the type passed
            // is the empty string.
            bookInfo = BookDao.getInstance().selectBookInfoByBarcode(bookInfo.barCode, bookInfo.subBarcode, contentsShowType);
            // The programmatic click takes the download-area branch of onClick, which forwards
            // without the download-status check.
            downloadLayout.performClick();
        }
    };
}
