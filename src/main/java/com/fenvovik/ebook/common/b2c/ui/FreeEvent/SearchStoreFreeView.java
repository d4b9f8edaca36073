/*
 * Fills a three-slot row of free books from BookInfo values. initViews, called from the base
 * constructor, inflates the layout into this view and looks up the slot 1 to 3 views; bindBooks
 * then takes each slot in turn through the same steps: cancel any pending cover load, show cover,
 * title, HD or multi badge and download overlay, and install a click listener that reports the
 * slot's book. A slot whose book or barcode is null or empty is cleared instead, and slots 2 and 3
 * are hidden as well.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

import androidx.core.content.ContextCompat;

public class SearchStoreFreeView extends FreeEventBaseView {

    public SearchStoreFreeView(Context context) {
        super(context);
    }

    /**
     * Only the slot 1 to 3 references are looked up, so the base class's slot 4 fields stay null
     * in this view.
     */
    @Override
    void initViews(Context context) {
        // Stored here rather than in the constructor because this method runs from the base
        // constructor; bindBooks needs it for Picasso and drawable lookups.
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_store_view, this);
        bookLayout1 = rootView.findViewById(R.id.search_store_book_layout_1);
        bookLayout2 = rootView.findViewById(R.id.search_store_book_layout_2);
        bookLayout3 = rootView.findViewById(R.id.search_store_book_layout_3);
        coverLayout1 = rootView.findViewById(R.id.search_store_cover_layout_1);
        coverLayout2 = rootView.findViewById(R.id.search_store_cover_layout_2);
        coverLayout3 = rootView.findViewById(R.id.search_store_cover_layout_3);
        coverImage1 = rootView.findViewById(R.id.search_store_cover_iv_1);
        coverImage2 = rootView.findViewById(R.id.search_store_cover_iv_2);
        coverImage3 = rootView.findViewById(R.id.search_store_cover_iv_3);
        titleText1 = rootView.findViewById(R.id.search_store_title_tv_1);
        titleText2 = rootView.findViewById(R.id.search_store_title_tv_2);
        titleText3 = rootView.findViewById(R.id.search_store_title_tv_3);
        hdIcon1 = rootView.findViewById(R.id.search_store_hd_icon_1);
        hdIcon2 = rootView.findViewById(R.id.search_store_hd_icon_2);
        hdIcon3 = rootView.findViewById(R.id.search_store_hd_icon_3);
        multiIcon1 = rootView.findViewById(R.id.search_store_multi_icon_1);
        multiIcon2 = rootView.findViewById(R.id.search_store_multi_icon_2);
        multiIcon3 = rootView.findViewById(R.id.search_store_multi_icon_3);

        downloadLayout1 = rootView.findViewById(R.id.search_store_cover_1_download_layout);
        downloadLayout2 = rootView.findViewById(R.id.search_store_cover_2_download_layout);
        downloadLayout3 = rootView.findViewById(R.id.search_store_cover_3_download_layout);

        downloadProgress1 = rootView.findViewById(R.id.search_store_cover_1_download_progress);
        downloadProgress2 = rootView.findViewById(R.id.search_store_cover_2_download_progress);
        downloadProgress3 = rootView.findViewById(R.id.search_store_cover_3_download_progress);

        downloadStopIcon1 = rootView.findViewById(R.id.search_store_cover_1_download_stop);
        downloadStopIcon2 = rootView.findViewById(R.id.search_store_cover_2_download_stop);
        downloadStopIcon3 = rootView.findViewById(R.id.search_store_cover_3_download_stop);
    }

    /**
     * Can be called repeatedly on the same view: each slot either rebinds or clears its cover,
     * title, badges, overlay and click listener.
     */
    @Override
    public void bindBooks(BookInfo bookInfo1, BookInfo bookInfo2, BookInfo bookInfo3, BookInfo bookInfo4) {
        // Stored before binding because the click listeners read these fields at tap time rather
        // than a copy taken now, so after a later bindBooks a listener left on a slot reports the
        // newly stored book.
        this.bookInfo1 = bookInfo1;
        this.bookInfo2 = bookInfo2;
        this.bookInfo3 = bookInfo3;

        // Cancelling first stops a cover request still pending from an earlier bind from landing
        // in this ImageView after the new one, in both the filled and the cleared case.
        PicassoProvider.getPicasso(context).cancelRequest(coverImage1);
        // A slot counts as filled only with a non-empty barcode: a null book, a null barcode and
        // "" all take the clearing branch below.
        if (bookInfo1 != null && bookInfo1.barCode != null && bookInfo1.barCode.length() > 0) {
            coverImage1.setImageBitmap(null);
            coverLayout1.setBackgroundResource(R.drawable.ic_thumb_book);
            // no_img shows while loading and on failure; with no URL it is set directly, so a
            // previous book's cover never remains.
            if (this.bookInfo1.coverUrl != null && this.bookInfo1.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(this.bookInfo1.coverUrl)
                        .error(R.drawable.no_img)
                        .placeholder(R.drawable.no_img)
                        .into(coverImage1);
            } else {
                coverImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            // A missing or empty title is written as "" so the previous title is cleared.
            if (this.bookInfo1.title != null && this.bookInfo1.title.length() > 0) {
                titleText1.setText(this.bookInfo1.title);
            } else {
                titleText1.setText("");
            }

            // HD wins over multi: hdYn "Y" hides the multi badge whatever multiYn says, while hdYn
            // "N" with multiYn "Y" shows only the multi badge. The HD badge goes INVISIBLE,
            // keeping its space; the multi badge goes GONE.
            if (this.bookInfo1.hdYn != null && this.bookInfo1.hdYn.equals("Y")) {
                hdIcon1.setVisibility(View.VISIBLE);
                multiIcon1.setVisibility(View.GONE);
            } else {
                hdIcon1.setVisibility(View.INVISIBLE);
                if (this.bookInfo1.multiYn != null && this.bookInfo1.multiYn.equals("Y")) {
                    multiIcon1.setVisibility(View.VISIBLE);
                } else {
                    multiIcon1.setVisibility(View.GONE);
                }
            }

            // Repeats the outer barcode test, so inside this branch a new listener is always
            // installed, replacing one from an earlier bind.
            if (this.bookInfo1.barCode != null && this.bookInfo1.barCode.length() > 0) {
                bookLayout1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(SearchStoreFreeView.this.bookInfo1);
                        }
                    }
                });
            }
            // statuses 1, 2 and 4 show the download progress
            int fileDownStatus1 = this.bookInfo1.fileDownStatus;
            // Status 0 hides the overlay together with its stop icon and progress view; any status
            // other than 0, 1, 2 and 4 hides only the overlay layout, leaving the children's
            // visibility as it was.
            if (fileDownStatus1 == 0) {
                downloadLayout1.setVisibility(GONE);
                downloadStopIcon1.setVisibility(GONE);
                downloadProgress1.setVisibility(GONE);
            } else if (fileDownStatus1 == 1 || fileDownStatus1 == 2 || fileDownStatus1 == 4) {
                downloadLayout1.setVisibility(VISIBLE);
                downloadStopIcon1.setVisibility(VISIBLE);
                downloadProgress1.setVisibility(VISIBLE);
                downloadProgress1.setProgress(this.bookInfo1.progress);
            } else {
                if (fileDownStatus1 == 7) {
                    int progress = this.bookInfo1.progress;
                }
                downloadLayout1.setVisibility(GONE);
            }
            StoreLauncher.applyHandPointer(context, coverImage1);
        } else {
            // Resets every part of the slot so a reused view shows nothing of the previous book;
            // background resource 0 removes the thumbnail, and the null listener makes taps do
            // nothing. Slot 1 keeps its visibility, unlike slots 2 and 3.
            coverLayout1.setBackgroundResource(0);
            coverImage1.setImageBitmap(null);
            titleText1.setText("");
            hdIcon1.setVisibility(View.INVISIBLE);
            multiIcon1.setVisibility(View.GONE);
            downloadLayout1.setVisibility(GONE);
            bookLayout1.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage1);
        }

        PicassoProvider.getPicasso(context).cancelRequest(coverImage2);
        if (bookInfo2 != null && bookInfo2.barCode != null && bookInfo2.barCode.length() > 0) {
            // Needed because the clearing branch sets this slot GONE; without it a slot emptied by
            // an earlier call would stay hidden once a book arrives.
            bookLayout2.setVisibility(View.VISIBLE);
            coverImage2.setImageBitmap(null);
            coverLayout2.setBackgroundResource(R.drawable.ic_thumb_book);
            if (this.bookInfo2.coverUrl != null && this.bookInfo2.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(this.bookInfo2.coverUrl)
                        .error(R.drawable.no_img)
                        .placeholder(R.drawable.no_img)
                        .into(coverImage2);
            } else {
                coverImage2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            if (this.bookInfo2.title != null && this.bookInfo2.title.length() > 0) {
                titleText2.setText(this.bookInfo2.title);
            } else {
                titleText2.setText("");
            }

            if (this.bookInfo2.hdYn != null && this.bookInfo2.hdYn.equals("Y")) {
                hdIcon2.setVisibility(View.VISIBLE);
                multiIcon2.setVisibility(View.GONE);
            } else {
                hdIcon2.setVisibility(View.INVISIBLE);
                if (this.bookInfo2.multiYn != null && this.bookInfo2.multiYn.equals("Y")) {
                    multiIcon2.setVisibility(View.VISIBLE);
                } else {
                    multiIcon2.setVisibility(View.GONE);
                }
            }
            if (this.bookInfo2.barCode != null && this.bookInfo2.barCode.length() > 0) {
                bookLayout2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(SearchStoreFreeView.this.bookInfo2);
                        }
                    }
                });
            }
            int fileDownStatus2 = this.bookInfo2.fileDownStatus;
            // Slot 2 toggles only the overlay layout and sets progress; the stop icon and progress
            // view keep whatever visibility they had. For example status 2 with progress 40 shows
            // the overlay at 40, while status 0 or 7 hides it.
            if (fileDownStatus2 != 0) {
                if (fileDownStatus2 == 1 || fileDownStatus2 == 2 || fileDownStatus2 == 4) {
                    downloadLayout2.setVisibility(VISIBLE);
                    downloadProgress2.setProgress(this.bookInfo2.progress);
                } else {
                    if (fileDownStatus2 == 7) {
                        int progress = this.bookInfo2.progress;
                    }
                    downloadLayout2.setVisibility(GONE);
                }
            } else {
                downloadLayout2.setVisibility(GONE);
            }
            StoreLauncher.applyHandPointer(context, coverImage2);
        } else {
            // GONE rather than INVISIBLE, so an empty slot takes no space in the row.
            bookLayout2.setVisibility(View.GONE);
            coverLayout2.setBackgroundResource(0);
            coverImage2.setImageBitmap(null);
            titleText2.setText("");
            hdIcon2.setVisibility(View.INVISIBLE);
            multiIcon2.setVisibility(View.GONE);
            downloadLayout2.setVisibility(GONE);
            bookLayout2.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage2);
        }

        // Slot 3 is bound exactly as slot 2, including the visibility reset and the overlay rules.
        PicassoProvider.getPicasso(context).cancelRequest(coverImage3);
        if (bookInfo3 != null && bookInfo3.barCode != null && bookInfo3.barCode.length() > 0) {
            bookLayout3.setVisibility(View.VISIBLE);
            coverImage3.setImageBitmap(null);
            coverLayout3.setBackgroundResource(R.drawable.ic_thumb_book);
            if (this.bookInfo3.coverUrl != null && this.bookInfo3.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(this.bookInfo3.coverUrl)
                        .error(R.drawable.no_img)
                        .placeholder(R.drawable.no_img)
                        .into(coverImage3);
            } else {
                coverImage3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            if (this.bookInfo3.title != null && this.bookInfo3.title.length() > 0) {
                titleText3.setText(this.bookInfo3.title);
            } else {
                titleText3.setText("");
            }

            if (this.bookInfo3.hdYn != null && this.bookInfo3.hdYn.equals("Y")) {
                hdIcon3.setVisibility(View.VISIBLE);
                multiIcon3.setVisibility(View.GONE);
            } else {
                hdIcon3.setVisibility(View.INVISIBLE);
                if (this.bookInfo3.multiYn != null && this.bookInfo3.multiYn.equals("Y")) {
                    multiIcon3.setVisibility(View.VISIBLE);
                } else {
                    multiIcon3.setVisibility(View.GONE);
                }
            }

            if (this.bookInfo3.barCode != null && this.bookInfo3.barCode.length() > 0) {
                bookLayout3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(SearchStoreFreeView.this.bookInfo3);
                        }
                    }
                });
            }
            // As for slot 2, only the overlay layout is toggled, never the stop icon or progress
            // view.
            int fileDownStatus3 = this.bookInfo3.fileDownStatus;
            if (fileDownStatus3 != 0) {
                if (fileDownStatus3 == 1 || fileDownStatus3 == 2 || fileDownStatus3 == 4) {
                    downloadLayout3.setVisibility(VISIBLE);
                    downloadProgress3.setProgress(this.bookInfo3.progress);
                } else {
                    if (fileDownStatus3 == 7) {
                        int progress = this.bookInfo3.progress;
                    }
                    downloadLayout3.setVisibility(GONE);
                }
            } else {
                downloadLayout3.setVisibility(GONE);
            }
            StoreLauncher.applyHandPointer(context, coverImage3);
        } else {
            // Clears slot 3 and collapses it, as for slot 2.
            bookLayout3.setVisibility(View.GONE);
            coverLayout3.setBackgroundResource(0);
            coverImage3.setImageBitmap(null);
            titleText3.setText("");
            hdIcon3.setVisibility(View.INVISIBLE);
            multiIcon3.setVisibility(View.GONE);
            downloadLayout3.setVisibility(GONE);
            bookLayout3.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage3);
        }
    }

}
