/*
 * Binds the page-navigation bar of the writing viewer: previous and next controls with their
 * labels, a page count text and a page seek bar. inflate builds the tree and passes it to bind,
 * which finds the six children by id in order. bind throws naming the first one absent, so every
 * field of a returned holder is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import androidx.viewbinding.ViewBindings;

public final class SeekbarLayoutBinding {
  @NonNull
  public final LinearLayout btnNext;

  @NonNull
  public final LinearLayout btnPrev;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final TextView textNext;

  @NonNull
  public final TextView textPrev;

  /**
   * The field name differs from its id, viewer_write_pageseekbar, so renaming either side requires
   * updating the lookup in bind.
   */
  @NonNull
  public final AppCompatSeekBar pageSeekBar;

  @NonNull
  private final ConstraintLayout rootView;

  private SeekbarLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout btnNext,
      @NonNull LinearLayout btnPrev, @NonNull TextView pageCount, @NonNull TextView textNext,
      @NonNull TextView textPrev, @NonNull AppCompatSeekBar pageSeekBar) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.pageCount = pageCount;
    this.textNext = textNext;
    this.textPrev = textPrev;
    this.pageSeekBar = pageSeekBar;
  }

  @NonNull
  public static SeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching waits for addView so bind always gets
    // the inflated root.
    View root = inflater.inflate(R.layout.write_seekbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekbarLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by name.
    int id;
    missingId: {
      id = R.id.btn_next;
      LinearLayout btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext != null) {
        id = R.id.btn_prev;
        LinearLayout btnPrev = ViewBindings.findChildViewById(rootView, id);
        if (btnPrev != null) {
          // The id constant is pagecount, all lowercase, while the field is pageCount; the lookup
          // must use the resource spelling.
          id = R.id.pagecount;
          TextView pageCount = ViewBindings.findChildViewById(rootView, id);
          if (pageCount != null) {
            id = R.id.text_next;
            TextView textNext = ViewBindings.findChildViewById(rootView, id);
            if (textNext != null) {
              id = R.id.text_prev;
              TextView textPrev = ViewBindings.findChildViewById(rootView, id);
              if (textPrev != null) {
                id = R.id.viewer_write_pageseekbar;
                AppCompatSeekBar pageSeekBar = ViewBindings.findChildViewById(rootView, id);
                if (pageSeekBar != null) {
                  // The root must be a ConstraintLayout, or this cast throws ClassCastException
                  // after all six lookups have succeeded.
                  return new SeekbarLayoutBinding((ConstraintLayout) rootView, btnNext, btnPrev, pageCount, textNext, textPrev, pageSeekBar);
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // id holds the failing lookup: with btn_next, btn_prev and pagecount found but text_next
    // absent, the message names text_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
