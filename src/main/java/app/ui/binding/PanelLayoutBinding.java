/*
 * Binds the writing tool panel to a holder of typed fields: six WritePanelItemLayout tool items
 * and a finger-write switch. inflate builds the view tree and hands it to bind, which resolves all
 * seven children by id in a fixed order. bind throws naming the first one absent, so a holder
 * exists only when the whole panel is present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.WritePanelItemLayout;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.switchbtn.WriteSwitchButton;
import androidx.viewbinding.ViewBindings;

public final class PanelLayoutBinding {
  /**
   * Each item field refers to a composite WritePanelItemLayout view; this holder reaches only the
   * item views found by id, not their inner children.
   */
  @NonNull
  public final WritePanelItemLayout btnDone;

  @NonNull
  public final WritePanelItemLayout btnErase;

  @NonNull
  public final WritePanelItemLayout btnMarker;

  @NonNull
  public final WritePanelItemLayout btnPen;

  @NonNull
  public final WritePanelItemLayout btnRedo;

  @NonNull
  public final WritePanelItemLayout btnUndo;

  @NonNull
  public final WriteSwitchButton switchFingerWrite;

  @NonNull
  private final ConstraintLayout rootView;

  private PanelLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull WritePanelItemLayout btnDone, @NonNull WritePanelItemLayout btnErase,
      @NonNull WritePanelItemLayout btnMarker, @NonNull WritePanelItemLayout btnPen,
      @NonNull WritePanelItemLayout btnRedo, @NonNull WritePanelItemLayout btnUndo,
      @NonNull WriteSwitchButton switchFingerWrite) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnErase = btnErase;
    this.btnMarker = btnMarker;
    this.btnPen = btnPen;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.switchFingerWrite = switchFingerWrite;
  }

  @NonNull
  public static PanelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because the addView call below
    // dereferences it.
    View root = inflater.inflate(R.layout.write_panel_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by name.
    int id;
    missingId: {
      // btn_done is in snake case while the other item ids are in camel case; each constant must
      // match its layout spelling, or the build fails on the R reference.
      id = R.id.btn_done;
      WritePanelItemLayout btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone != null) {
        id = R.id.btnErase;
        WritePanelItemLayout btnErase = ViewBindings.findChildViewById(rootView, id);
        if (btnErase != null) {
          id = R.id.btnMarker;
          WritePanelItemLayout btnMarker = ViewBindings.findChildViewById(rootView, id);
          if (btnMarker != null) {
            id = R.id.btnPen;
            WritePanelItemLayout btnPen = ViewBindings.findChildViewById(rootView, id);
            if (btnPen != null) {
              id = R.id.btnRedo;
              WritePanelItemLayout btnRedo = ViewBindings.findChildViewById(rootView, id);
              if (btnRedo != null) {
                id = R.id.btnUndo;
                WritePanelItemLayout btnUndo = ViewBindings.findChildViewById(rootView, id);
                if (btnUndo != null) {
                  // The same R.id.switchFingerWrite constant is also bound by
                  // OptionPopupLayoutBinding; each bind searches only under its own root, so the
                  // two never collide.
                  id = R.id.switchFingerWrite;
                  WriteSwitchButton switchFingerWrite = ViewBindings.findChildViewById(rootView, id);
                  if (switchFingerWrite != null) {
                    // The six item arguments share one type and must follow the constructor's
                    // order; swapping two would compile and silently attach the wrong views to the
                    // fields.
                    return new PanelLayoutBinding((ConstraintLayout) rootView, btnDone, btnErase, btnMarker, btnPen, btnRedo, btnUndo, switchFingerWrite);
                  }
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // id holds the first missing lookup: if btnPen was absent, id is R.id.btnPen, and its full
    // resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
