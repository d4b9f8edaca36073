/*
 * Holds typed references to the three image views of a color radio button layout: its background,
 * checked and unchecked images. inflate builds the view tree from the layout resource and passes
 * it to bind. bind can also be called directly on a tree inflated elsewhere, and it resolves the
 * three children by id before constructing the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import androidx.viewbinding.ViewBindings;

public final class ColorRadioButtonBinding {
  @NonNull
  public final AppCompatImageView bgImage;

  @NonNull
  public final AppCompatImageView checkImage;

  @NonNull
  public final AppCompatImageView unCheckImage;

  @NonNull
  private final ConstraintLayout rootView;

  private ColorRadioButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bgImage, @NonNull AppCompatImageView checkImage,
      @NonNull AppCompatImageView unCheckImage) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.checkImage = checkImage;
    this.unCheckImage = unCheckImage;
  }

  @NonNull
  public static ColorRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater take layout params from the
    // parent without attaching, so bind always receives the inflated root; the attach happens
    // below, and asking for it with a null parent throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.write_color_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorRadioButtonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by name.
    int id;
    missingId: {
      id = R.id.bg_image;
      AppCompatImageView bgImage = ViewBindings.findChildViewById(rootView, id);
      if (bgImage != null) {
        id = R.id.check_image;
        AppCompatImageView checkImage = ViewBindings.findChildViewById(rootView, id);
        if (checkImage != null) {
          id = R.id.un_check_image;
          AppCompatImageView unCheckImage = ViewBindings.findChildViewById(rootView, id);
          if (unCheckImage != null) {
            // Reached only when all three lookups succeeded; the root must be a ConstraintLayout
            // or this cast throws ClassCastException, and because lookups skip the root itself it
            // is never one of the three children.
            return new ColorRadioButtonBinding((ConstraintLayout) rootView, bgImage, checkImage, unCheckImage);
          }
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
