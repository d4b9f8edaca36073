/*
 * Holds final, typed references to every view of the book-detail layout, so callers use fields
 * instead of looking views up by id. The concrete subclass resolves the views once from the
 * inflated hierarchy and passes them to the constructor. The constructor stores each one
 * unchanged, and this base does no binding work of its own.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookDetailButton;

public abstract class BookDetailBindingBase extends ViewDataBinding {
  public final TextView bookDetailAuthorTv;

  public final TextView bookDetailBookTitleTv;

  public final View bookDetailBottomLine;

  /**
   * Five fields of the app's own BookDetailButton view type follow. Each is filled from one of the
   * slots 18 to 22 of the subclass's bindings array.
   */
  public final BookDetailButton bookDetailButtonBookLock;

  public final BookDetailButton bookDetailButtonFileFormatChange;

  public final BookDetailButton bookDetailButtonGoStore;

  public final BookDetailButton bookDetailButtonHomeShortcut;

  public final BookDetailButton bookDetailButtonShare;

  public final TextView bookDetailBuyRentSamDate;

  public final ImageButton bookDetailCloseButton;

  public final ImageView bookDetailCoverImage;

  public final ConstraintLayout bookDetailCoverLayout;

  public final TextView bookDetailFormat1;

  public final TextView bookDetailFormat2;

  public final ImageView bookDetailFormatIv;

  public final TextView bookDetailFormatSymbol;

  public final ConstraintLayout bookDetailInfoLayout;

  public final TextView bookDetailMainTitleTv;

  public final ConstraintLayout bookDetailMenuLayout;

  public final TextView bookDetailRemainDate;

  public final ImageView bookDetailTimeIv;

  public final View bookDetailTopLine;

  /**
   * The layout's root view. The subclass fills it from slot 0 of its bindings array, which
   * mapBindings always reserves for the root.
   */
  public final ConstraintLayout rootLayout;

  /**
   * Parameter order must match the order in which the subclass passes its cast array slots. Many
   * parameters share a type, such as the two format TextViews or the five buttons. Swapping two of
   * them would still compile but would bind the wrong view to a field.
   */
  protected BookDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bookDetailAuthorTv, TextView bookDetailBookTitleTv, View bookDetailBottomLine,
      BookDetailButton bookDetailButtonBookLock, BookDetailButton bookDetailButtonFileFormatChange,
      BookDetailButton bookDetailButtonGoStore, BookDetailButton bookDetailButtonHomeShortcut,
      BookDetailButton bookDetailButtonShare, TextView bookDetailBuyRentSamDate,
      ImageButton bookDetailCloseButton, ImageView bookDetailCoverImage,
      ConstraintLayout bookDetailCoverLayout, TextView bookDetailFormat1, TextView bookDetailFormat2,
      ImageView bookDetailFormatIv, TextView bookDetailFormatSymbol,
      ConstraintLayout bookDetailInfoLayout, TextView bookDetailMainTitleTv,
      ConstraintLayout bookDetailMenuLayout, TextView bookDetailRemainDate, ImageView bookDetailTimeIv,
      View bookDetailTopLine, ConstraintLayout rootLayout) {
    // The super call has to come first. _localFieldCount sets how many observable slots
    // ViewDataBinding tracks, and the subclass shown passes zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDetailAuthorTv = bookDetailAuthorTv;
    this.bookDetailBookTitleTv = bookDetailBookTitleTv;
    this.bookDetailBottomLine = bookDetailBottomLine;
    this.bookDetailButtonBookLock = bookDetailButtonBookLock;
    this.bookDetailButtonFileFormatChange = bookDetailButtonFileFormatChange;
    this.bookDetailButtonGoStore = bookDetailButtonGoStore;
    this.bookDetailButtonHomeShortcut = bookDetailButtonHomeShortcut;
    this.bookDetailButtonShare = bookDetailButtonShare;
    this.bookDetailBuyRentSamDate = bookDetailBuyRentSamDate;
    this.bookDetailCloseButton = bookDetailCloseButton;
    this.bookDetailCoverImage = bookDetailCoverImage;
    this.bookDetailCoverLayout = bookDetailCoverLayout;
    this.bookDetailFormat1 = bookDetailFormat1;
    this.bookDetailFormat2 = bookDetailFormat2;
    this.bookDetailFormatIv = bookDetailFormatIv;
    this.bookDetailFormatSymbol = bookDetailFormatSymbol;
    this.bookDetailInfoLayout = bookDetailInfoLayout;
    this.bookDetailMainTitleTv = bookDetailMainTitleTv;
    this.bookDetailMenuLayout = bookDetailMenuLayout;
    this.bookDetailRemainDate = bookDetailRemainDate;
    this.bookDetailTimeIv = bookDetailTimeIv;
    this.bookDetailTopLine = bookDetailTopLine;
    this.rootLayout = rootLayout;
  }
}
