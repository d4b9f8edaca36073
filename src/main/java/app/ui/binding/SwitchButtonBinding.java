/*
 * Binds the switch button layout, whose only required child is the state image, to a holder.
 * inflate creates the tree from the layout resource and calls bind. bind returns the holder, or
 * throws naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import androidx.viewbinding.ViewBindings;

public final class SwitchButtonBinding {
  @NonNull
  public final ImageView stateImage;

  @NonNull
  private final ConstraintLayout rootView;

  private SwitchButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView stateImage) {
    this.rootView = rootView;
    this.stateImage = stateImage;
  }

  @NonNull
  public static SwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.write_switch_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchButtonBinding bind(@NonNull View rootView) {
    // The required child is looked up; if missing, it is reported by name.
    int id;
    missingId: {
      id = R.id.state_image;
      ImageView stateImage = ViewBindings.findChildViewById(rootView, id);
      // With a single child, the null check breaks out early instead of nesting, which leads to
      // the same exit path that reports the missing id.
      if (stateImage == null) {
        break missingId;
      }

      // Reached only with stateImage non-null; the root must be a ConstraintLayout, or this cast
      // throws ClassCastException.
      return new SwitchButtonBinding((ConstraintLayout) rootView, stateImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
