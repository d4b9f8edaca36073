/*
 * Fills a layout of four book slots from up to four BookInfo records and forwards taps on filled
 * slots to a listener. initViews inflates the layout into this view and caches each slot's views
 * in fields inherited from FreeEventBaseView. bindBooks then walks the slots in order, from 1 to
 * 4, and either fills a slot or clears it, so one view object can be rebound many times. The bound
 * books, the context and itemClickListener are shared between binding and the click callbacks.
 * initViews must run before bindBooks, because bindBooks dereferences every cached view and the
 * context without null checks.
 */
package com.fenvovik.ebook.common.b2c.ui.FreeEvent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.PicassoProvider;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.widget.CircleProgress;

/**
 * Each slot is driven by four numbered fields of the same kind (book layout, cover frame, cover
 * image, title, icons and download views), and the numeral in each field name matches the numeral
 * in its layout id.
 */
public class FreeEventBookView extends FreeEventBaseView {
    public FreeEventBookView(Context context) {
        super(context);
    }
    // xml 요소 초기화
    @Override
    void initViews(Context context) {
        // bindBooks uses this stored context for Picasso, drawables and pointer calls, so it has
        // to be set here first.
        this.context = context;
        // Because a non-null root is passed, the inflated views are attached to this view and
        // inflate returns this view itself, so rootView and this are the same object.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_search_store_view_tablet, this);

        // The casts throw ClassCastException if the layout gives one of these ids to a view of
        // another type.
        bookLayout1 = (LinearLayout) rootView.findViewById(R.id.search_store_book_layout_1);
        bookLayout2 = (LinearLayout) rootView.findViewById(R.id.search_store_book_layout_2);
        bookLayout3 = (LinearLayout) rootView.findViewById(R.id.search_store_book_layout_3);
        bookLayout4 = (LinearLayout) rootView.findViewById(R.id.search_store_book_layout_4);

        coverLayout1 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_layout_1);
        coverLayout2 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_layout_2);
        coverLayout3 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_layout_3);
        coverLayout4 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_layout_4);

        coverImage1 = (ImageView) rootView.findViewById(R.id.search_store_cover_iv_1);
        coverImage2 = (ImageView) rootView.findViewById(R.id.search_store_cover_iv_2);
        coverImage3 = (ImageView) rootView.findViewById(R.id.search_store_cover_iv_3);
        coverImage4 = (ImageView) rootView.findViewById(R.id.search_store_cover_iv_4);

        titleText1 = (TextView) rootView.findViewById(R.id.search_store_title_tv_1);
        titleText2 = (TextView) rootView.findViewById(R.id.search_store_title_tv_2);
        titleText3 = (TextView) rootView.findViewById(R.id.search_store_title_tv_3);
        titleText4 = (TextView) rootView.findViewById(R.id.search_store_title_tv_4);

        // The HD and multi icons are only shown or hidden, so they are stored without a cast to a
        // concrete widget type.
        hdIcon1 = rootView.findViewById(R.id.search_store_hd_icon_1);
        hdIcon2 = rootView.findViewById(R.id.search_store_hd_icon_2);
        hdIcon3 = rootView.findViewById(R.id.search_store_hd_icon_3);
        hdIcon4 = rootView.findViewById(R.id.search_store_hd_icon_4);

        multiIcon1 = rootView.findViewById(R.id.search_store_multi_icon_1);
        multiIcon2 = rootView.findViewById(R.id.search_store_multi_icon_2);
        multiIcon3 = rootView.findViewById(R.id.search_store_multi_icon_3);
        multiIcon4 = rootView.findViewById(R.id.search_store_multi_icon_4);

        // The download overlay of each cover is a frame, and bindBooks shows or hides it from the
        // book's fileDownStatus.
        downloadLayout1 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_1_download_layout);
        downloadLayout2 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_2_download_layout);
        downloadLayout3 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_3_download_layout);
        downloadLayout4 = (FrameLayout) rootView.findViewById(R.id.search_store_cover_4_download_layout);

        // CircleProgress receives the book's progress value in bindBooks for download states 1, 2
        // and 4.
        downloadProgress1 = (CircleProgress) rootView.findViewById(R.id.search_store_cover_1_download_progress);
        downloadProgress2 = (CircleProgress) rootView.findViewById(R.id.search_store_cover_2_download_progress);
        downloadProgress3 = (CircleProgress) rootView.findViewById(R.id.search_store_cover_3_download_progress);
        downloadProgress4 = (CircleProgress) rootView.findViewById(R.id.search_store_cover_4_download_progress);

        downloadStopIcon1 = (ImageView) rootView.findViewById(R.id.search_store_cover_1_download_stop);
        downloadStopIcon2 = (ImageView) rootView.findViewById(R.id.search_store_cover_2_download_stop);
        downloadStopIcon3 = (ImageView) rootView.findViewById(R.id.search_store_cover_3_download_stop);
        downloadStopIcon4 = (ImageView) rootView.findViewById(R.id.search_store_cover_4_download_stop);
    }

    /**
     * Any argument may be null, and a null book or one with a null or empty barCode leaves its
     * slot empty. The four slots are handled by the same code with different fields, so a change
     * to one slot's logic has to be repeated for the other three.
     */
    @Override
    public void bindBooks(BookInfo book1, BookInfo book2, BookInfo book3, BookInfo book4) {
        // The click listeners read these fields when a tap happens, not when they are created, so
        // a tap reports the book from the most recent bindBooks call.
        bookInfo1 = book1;
        bookInfo2 = book2;
        bookInfo3 = book3;
        bookInfo4 = book4;

        // 첫 번째 책
        PicassoProvider.getPicasso(context).cancelRequest(coverImage1);
        // The pending Picasso load for this cover is cancelled just before this check, so a slow
        // image from an earlier bind cannot land on the cover after it has been rebound or
        // cleared. A barcode is what makes a slot count as filled. For example, a book with a
        // title but barCode "" goes to the empty branch.
        if (bookInfo1 != null && bookInfo1.barCode != null && bookInfo1.barCode.length() > 0) {
            // Removes the previous cover first so that a recycled slot never shows the last book's
            // image while the new one loads.
            coverImage1.setImageBitmap(null);
            coverLayout1.setBackgroundResource(R.drawable.ic_thumb_book);
            // When there is a URL, Picasso shows no_img while loading and again if the load fails.
            // When there is no URL, no_img is set directly, so a filled slot always has some
            // cover.
            if (bookInfo1.coverUrl != null && bookInfo1.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(bookInfo1.coverUrl)
                        .placeholder(R.drawable.no_img).error(R.drawable.no_img).into(coverImage1);
            } else {
                coverImage1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            // The title is reset to an empty string when missing, so the previous book's title
            // does not remain on screen.
            if (bookInfo1.title != null && bookInfo1.title.length() > 0) {
                titleText1.setText(bookInfo1.title);
            } else {
                titleText1.setText("");
            }

            // The match is exact, so "y" or null counts as not HD. HD wins over multi: with hdYn
            // "Y" and multiYn "Y" only the HD icon appears. The HD icon becomes INVISIBLE and
            // keeps its space, while the multi icon becomes GONE and frees its space.
            if (bookInfo1.hdYn != null && bookInfo1.hdYn.equals("Y")) {
                hdIcon1.setVisibility(View.VISIBLE);
                multiIcon1.setVisibility(View.GONE);
            } else {
                hdIcon1.setVisibility(View.INVISIBLE);
                if (bookInfo1.multiYn != null && bookInfo1.multiYn.equals("Y")) {
                    multiIcon1.setVisibility(View.VISIBLE);
                } else {
                    multiIcon1.setVisibility(View.GONE);
                }
            }

            // The outer condition already requires a non-empty barcode, so every filled slot gets
            // a listener here. The empty branch is the only place the listener is removed.
            if (bookInfo1.barCode != null && bookInfo1.barCode.length() > 0) {
                bookLayout1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are dropped while no listener is set, so itemClickListener may be
                        // assigned before or after binding.
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo1);
                        }
                    }
                });
            }

            // Only slot 1 also shows or hides the stop icon and the progress circle in each state.
            // Slots 2 to 4 toggle just the enclosing download layout and leave those two views as
            // they were.
            switch (bookInfo1.fileDownStatus) {
                case 0:
                    downloadLayout1.setVisibility(View.GONE);
                    downloadStopIcon1.setVisibility(View.GONE);
                    downloadProgress1.setVisibility(View.GONE);
                    break;
                // Statuses 1, 2 and 4 share this branch. For example, a book with fileDownStatus 2
                // and progress 40 shows the overlay with the circle set to 40.
                case 1:
                case 2:
                case 4:
                    downloadLayout1.setVisibility(View.VISIBLE);
                    downloadStopIcon1.setVisibility(View.VISIBLE);
                    downloadProgress1.setVisibility(View.VISIBLE);
                    downloadProgress1.setProgress(bookInfo1.progress);
                    break;
                // Status 7 hides the overlay exactly as case 0 and the default do, and the
                // progress value read here does not affect any view.
                case 7:
                    int decProgress = bookInfo1.progress;
                    downloadLayout1.setVisibility(View.GONE);
                    break;
                // Any status not listed above, negative values included, hides the overlay.
                default:
                    downloadLayout1.setVisibility(View.GONE);
                    break;
            }

            // A filled cover gets the hand pointer from StoreLauncher, and the empty branch calls
            // applyPointerIcon with false on the same cover.
            StoreLauncher.applyHandPointer(context, coverImage1);

        } else {
            // A background resource of 0 removes the ic_thumb_book frame background, so an empty
            // slot shows no cover frame at all.
            coverLayout1.setBackgroundResource(0);
            coverImage1.setImageBitmap(null);
            titleText1.setText("");
            hdIcon1.setVisibility(View.INVISIBLE);
            multiIcon1.setVisibility(View.GONE);
            downloadLayout1.setVisibility(View.GONE);
            // Removing the listener keeps an empty slot from reporting a book from an earlier
            // bind.
            bookLayout1.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage1);
        }


        // 두 번째 책
        PicassoProvider.getPicasso(context).cancelRequest(coverImage2);
        // Slot 2 follows the same rules as slot 1: filled only with a non-empty barCode, with its
        // pending cover load cancelled first.
        if (bookInfo2 != null && bookInfo2.barCode != null && bookInfo2.barCode.length() > 0) {
            coverImage2.setImageBitmap(null);
            coverLayout2.setBackgroundResource(R.drawable.ic_thumb_book);
            if (bookInfo2.coverUrl != null && bookInfo2.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(bookInfo2.coverUrl)
                        .placeholder(R.drawable.no_img).error(R.drawable.no_img).into(coverImage2);
            } else {
                coverImage2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            if (bookInfo2.title != null && bookInfo2.title.length() > 0) {
                titleText2.setText(bookInfo2.title);
            } else {
                titleText2.setText("");
            }

            if (bookInfo2.hdYn != null && bookInfo2.hdYn.equals("Y")) {
                hdIcon2.setVisibility(View.VISIBLE);
                multiIcon2.setVisibility(View.GONE);
            } else {
                hdIcon2.setVisibility(View.INVISIBLE);
                if (bookInfo2.multiYn != null && bookInfo2.multiYn.equals("Y")) {
                    multiIcon2.setVisibility(View.VISIBLE);
                } else {
                    multiIcon2.setVisibility(View.GONE);
                }
            }

            if (bookInfo2.barCode != null && bookInfo2.barCode.length() > 0) {
                bookLayout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo2);
                        }
                    }
                });
            }

            // Only downloadLayout2 is toggled here, so the visibility of downloadProgress2 and the
            // slot-2 stop icon comes from the layout defaults. Status 7 and unknown values hide
            // the overlay.
            switch (bookInfo2.fileDownStatus) {
                case 0:
                    downloadLayout2.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 4:
                    downloadLayout2.setVisibility(View.VISIBLE);
                    downloadProgress2.setProgress(bookInfo2.progress);
                    break;
                case 7:
                    int decProgress = bookInfo2.progress;
                    downloadLayout2.setVisibility(View.GONE);
                    break;
                default:
                    downloadLayout2.setVisibility(View.GONE);
                    break;
            }

            StoreLauncher.applyHandPointer(context, coverImage2);
        } else {
            // The clearing steps match slot 1, so an empty slot 2 loses its frame, cover, title,
            // icons, overlay and click handling.
            coverLayout2.setBackgroundResource(0);
            coverImage2.setImageBitmap(null);
            titleText2.setText("");
            hdIcon2.setVisibility(View.INVISIBLE);
            multiIcon2.setVisibility(View.GONE);
            downloadLayout2.setVisibility(View.GONE);
            bookLayout2.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage2);
        }


        // 세 번째 책
        PicassoProvider.getPicasso(context).cancelRequest(coverImage3);
        // Slot 3 is filled or cleared by the same barcode test and cover, title and icon rules as
        // slots 1 and 2.
        if (bookInfo3 != null && bookInfo3.barCode != null && bookInfo3.barCode.length() > 0) {
            coverImage3.setImageBitmap(null);
            coverLayout3.setBackgroundResource(R.drawable.ic_thumb_book);
            if (bookInfo3.coverUrl != null && bookInfo3.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(bookInfo3.coverUrl)
                        .placeholder(R.drawable.no_img).error(R.drawable.no_img).into(coverImage3);
            } else {
                coverImage3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            if (bookInfo3.title != null && bookInfo3.title.length() > 0) {
                titleText3.setText(bookInfo3.title);
            } else {
                titleText3.setText("");
            }

            if (bookInfo3.hdYn != null && bookInfo3.hdYn.equals("Y")) {
                hdIcon3.setVisibility(View.VISIBLE);
                multiIcon3.setVisibility(View.GONE);
            } else {
                hdIcon3.setVisibility(View.INVISIBLE);
                if (bookInfo3.multiYn != null && bookInfo3.multiYn.equals("Y")) {
                    multiIcon3.setVisibility(View.VISIBLE);
                } else {
                    multiIcon3.setVisibility(View.GONE);
                }
            }

            if (bookInfo3.barCode != null && bookInfo3.barCode.length() > 0) {
                bookLayout3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo3);
                        }
                    }
                });
            }

            // As in slots 2 and 4, statuses 1, 2 and 4 show downloadLayout3 and pass the progress
            // to downloadProgress3. Any other status hides the layout.
            switch (bookInfo3.fileDownStatus) {
                case 0:
                    downloadLayout3.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 4:
                    downloadLayout3.setVisibility(View.VISIBLE);
                    downloadProgress3.setProgress(bookInfo3.progress);
                    break;
                case 7:
                    int decProgress = bookInfo3.progress;
                    downloadLayout3.setVisibility(View.GONE);
                    break;
                default:
                    downloadLayout3.setVisibility(View.GONE);
                    break;
            }

            StoreLauncher.applyHandPointer(context, coverImage3);
        } else {
            // The clearing steps match the other slots, including removing the click listener for
            // slot 3.
            coverLayout3.setBackgroundResource(0);
            coverImage3.setImageBitmap(null);
            titleText3.setText("");
            hdIcon3.setVisibility(View.INVISIBLE);
            multiIcon3.setVisibility(View.GONE);
            downloadLayout3.setVisibility(View.GONE);
            bookLayout3.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage3);
        }


        // 네 번째 책
        PicassoProvider.getPicasso(context).cancelRequest(coverImage4);
        // Slot 4 is handled last with the same rules. Passing null for book4 leaves only slots 1
        // to 3 filled, for example.
        if (bookInfo4 != null && bookInfo4.barCode != null && bookInfo4.barCode.length() > 0) {
            coverImage4.setImageBitmap(null);
            coverLayout4.setBackgroundResource(R.drawable.ic_thumb_book);
            if (bookInfo4.coverUrl != null && bookInfo4.coverUrl.length() > 0) {
                PicassoProvider.getPicasso(context).load(bookInfo4.coverUrl)
                        .placeholder(R.drawable.no_img).error(R.drawable.no_img).into(coverImage4);
            } else {
                coverImage4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img));
            }

            if (bookInfo4.title != null && bookInfo4.title.length() > 0) {
                titleText4.setText(bookInfo4.title);
            } else {
                titleText4.setText("");
            }

            if (bookInfo4.hdYn != null && bookInfo4.hdYn.equals("Y")) {
                hdIcon4.setVisibility(View.VISIBLE);
                multiIcon4.setVisibility(View.GONE);
            } else {
                hdIcon4.setVisibility(View.INVISIBLE);
                if (bookInfo4.multiYn != null && bookInfo4.multiYn.equals("Y")) {
                    multiIcon4.setVisibility(View.VISIBLE);
                } else {
                    multiIcon4.setVisibility(View.GONE);
                }
            }

            if (bookInfo4.barCode != null && bookInfo4.barCode.length() > 0) {
                bookLayout4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onBookClick(bookInfo4);
                        }
                    }
                });
            }

            // Slot 4 toggles only downloadLayout4 for its download state, in the same way as slots
            // 2 and 3.
            switch (bookInfo4.fileDownStatus) {
                case 0:
                    downloadLayout4.setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                case 4:
                    downloadLayout4.setVisibility(View.VISIBLE);
                    downloadProgress4.setProgress(bookInfo4.progress);
                    break;
                case 7:
                    int decProgress = bookInfo4.progress;
                    downloadLayout4.setVisibility(View.GONE);
                    break;
                default:
                    downloadLayout4.setVisibility(View.GONE);
                    break;
            }

            StoreLauncher.applyHandPointer(context, coverImage4);
        } else {
            // The clearing steps match the other slots. After this, every slot reflects exactly
            // the four arguments of the latest call.
            coverLayout4.setBackgroundResource(0);
            coverImage4.setImageBitmap(null);
            titleText4.setText("");
            hdIcon4.setVisibility(View.INVISIBLE);
            multiIcon4.setVisibility(View.GONE);
            downloadLayout4.setVisibility(View.GONE);
            bookLayout4.setOnClickListener(null);
            StoreLauncher.applyPointerIcon(context, false, coverImage4);
        }
    }
}
