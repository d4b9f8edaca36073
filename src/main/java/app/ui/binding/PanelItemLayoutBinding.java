/*
 * Binds one writing-panel item layout to typed fields: a pen icon with a disabled variant, its
 * background, a down arrow and a title. inflate creates the tree and calls bind, which looks the
 * children up in order and throws naming the first one absent. The holder also exposes the root
 * itself as container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import androidx.viewbinding.ViewBindings;

public final class PanelItemLayoutBinding {
  @NonNull
  public final ImageView imgArrowDown;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RelativeLayout penBg;

  @NonNull
  public final ImageView penIcon;

  @NonNull
  public final ImageView penIconDisable;

  @NonNull
  public final TextView title;

  @NonNull
  private final ConstraintLayout rootView;

  private PanelItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgArrowDown, @NonNull ConstraintLayout container,
      @NonNull RelativeLayout penBg, @NonNull ImageView penIcon,
      @NonNull ImageView penIconDisable, @NonNull TextView title) {
    this.rootView = rootView;
    this.imgArrowDown = imgArrowDown;
    this.container = container;
    this.penBg = penBg;
    this.penIcon = penIcon;
    this.penIconDisable = penIconDisable;
    this.title = title;
  }

  @NonNull
  public static PanelItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so bind always receives the inflated root, not the parent;
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.write_panel_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelItemLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by name.
    int id;
    missingId: {
      id = R.id.img_arrow_down;
      ImageView imgArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowDown != null) {
        // container is the root itself, not a looked-up child, because findChildViewById skips the
        // root; container and rootView therefore end up as the same object, and this cast throws
        // ClassCastException if the root is not a ConstraintLayout.
        ConstraintLayout container = (ConstraintLayout) rootView;

        id = R.id.pen_bg;
        RelativeLayout penBg = ViewBindings.findChildViewById(rootView, id);
        if (penBg != null) {
          id = R.id.pen_icon;
          ImageView penIcon = ViewBindings.findChildViewById(rootView, id);
          if (penIcon != null) {
            id = R.id.pen_icon_disable;
            ImageView penIconDisable = ViewBindings.findChildViewById(rootView, id);
            if (penIconDisable != null) {
              // The title id is the app R id that this layout's title view carries.
              id = R.id.title;
              TextView title = ViewBindings.findChildViewById(rootView, id);
              if (title != null) {
                // The first argument and container are the same cast root, so the constructor
                // stores one view in two fields.
                return new PanelItemLayoutBinding((ConstraintLayout) rootView, imgArrowDown, container, penBg, penIcon, penIconDisable, title);
              }
            }
          }
        }
      }
      break missingId;
    }
    // id names the lookup that failed: for example, R.id.pen_icon when img_arrow_down and pen_bg
    // were found but pen_icon was not, because each id is assigned just before its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
