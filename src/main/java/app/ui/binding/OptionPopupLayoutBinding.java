/*
 * Binds the writing-options popup layout to a holder of typed view references covering its
 * buttons, seven color choices and their group, two sliders with their display views, a switch and
 * text labels. inflate builds the tree from the layout resource and delegates to bind, which
 * resolves all nineteen children by id in a fixed order and fails on the first one absent. Callers
 * reach the views through the public fields and the root through getRoot; the holder keeps no
 * other state and does no work after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.slider.Slider;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.custom.CustomCircleView;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio.WriteColorRadioButton;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio.WriteColorRadioGroup;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.switchbtn.WriteSwitchButton;
import androidx.viewbinding.ViewBindings;

public final class OptionPopupLayoutBinding {
  @NonNull
  public final AppCompatButton btnClose;

  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final AppCompatButton btnReset;

  /**
   * The seven color radio buttons are found by their own ids under the root; bind does not check
   * that they sit inside radioGroupColor.
   */
  @NonNull
  public final WriteColorRadioButton colorRadio1;

  @NonNull
  public final WriteColorRadioButton colorRadio2;

  @NonNull
  public final WriteColorRadioButton colorRadio3;

  @NonNull
  public final WriteColorRadioButton colorRadio4;

  @NonNull
  public final WriteColorRadioButton colorRadio5;

  @NonNull
  public final WriteColorRadioButton colorRadio6;

  @NonNull
  public final WriteColorRadioButton colorRadio7;

  @NonNull
  public final AppCompatImageView imageOpacityBg;

  @NonNull
  public final CustomCircleView lineThicknessInfo;

  @NonNull
  public final LinearLayout popupLayout;

  @NonNull
  public final WriteColorRadioGroup radioGroupColor;

  @NonNull
  public final Slider sliderLineThickness;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final WriteSwitchButton switchFingerWrite;

  @NonNull
  public final TextView textOpacity;

  @NonNull
  public final TextView title;

  /**
   * The bound layout itself, exposed through getRoot; since lookups skip the root, it is never one
   * of the nineteen children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private OptionPopupLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnClose, @NonNull AppCompatButton btnDone,
      @NonNull AppCompatButton btnReset, @NonNull WriteColorRadioButton colorRadio1,
      @NonNull WriteColorRadioButton colorRadio2, @NonNull WriteColorRadioButton colorRadio3,
      @NonNull WriteColorRadioButton colorRadio4, @NonNull WriteColorRadioButton colorRadio5,
      @NonNull WriteColorRadioButton colorRadio6, @NonNull WriteColorRadioButton colorRadio7,
      @NonNull AppCompatImageView imageOpacityBg, @NonNull CustomCircleView lineThicknessInfo,
      @NonNull LinearLayout popupLayout, @NonNull WriteColorRadioGroup radioGroupColor,
      @NonNull Slider sliderLineThickness, @NonNull Slider sliderOpacity,
      @NonNull WriteSwitchButton switchFingerWrite, @NonNull TextView textOpacity,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDone = btnDone;
    this.btnReset = btnReset;
    this.colorRadio1 = colorRadio1;
    this.colorRadio2 = colorRadio2;
    this.colorRadio3 = colorRadio3;
    this.colorRadio4 = colorRadio4;
    this.colorRadio5 = colorRadio5;
    this.colorRadio6 = colorRadio6;
    this.colorRadio7 = colorRadio7;
    this.imageOpacityBg = imageOpacityBg;
    this.lineThicknessInfo = lineThicknessInfo;
    this.popupLayout = popupLayout;
    this.radioGroupColor = radioGroupColor;
    this.sliderLineThickness = sliderLineThickness;
    this.sliderOpacity = sliderOpacity;
    this.switchFingerWrite = switchFingerWrite;
    this.textOpacity = textOpacity;
    this.title = title;
  }

  /**
   * Returns the view passed to bind, or the one inflate created, which is what a caller attaches
   * or shows to display the whole popup.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here; the inflater only uses parent for layout params, and
    // attaching is handled by the addView step below.
    View root = inflater.inflate(R.layout.write_option_popup_layout, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionPopupLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by name.
    int id;
    // The labeled block gives every failed lookup one exit: a full success returns from inside,
    // and any null falls through to the break with id still set to the lookup that failed.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById is generic, so a view with this id but a different class fails with
      // ClassCastException at this assignment rather than yielding null.
      AppCompatButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose != null) {
        id = R.id.btn_done;
        AppCompatButton btnDone = ViewBindings.findChildViewById(rootView, id);
        if (btnDone != null) {
          id = R.id.btn_reset;
          AppCompatButton btnReset = ViewBindings.findChildViewById(rootView, id);
          if (btnReset != null) {
            id = R.id.color_radio1;
            // Seven lookups share the WriteColorRadioButton type, so each must use its own
            // numbered id; a wrong id here would bind a valid but wrong button without any error.
            WriteColorRadioButton colorRadio1 = ViewBindings.findChildViewById(rootView, id);
            if (colorRadio1 != null) {
              id = R.id.color_radio2;
              WriteColorRadioButton colorRadio2 = ViewBindings.findChildViewById(rootView, id);
              if (colorRadio2 != null) {
                id = R.id.color_radio3;
                WriteColorRadioButton colorRadio3 = ViewBindings.findChildViewById(rootView, id);
                if (colorRadio3 != null) {
                  id = R.id.color_radio4;
                  WriteColorRadioButton colorRadio4 = ViewBindings.findChildViewById(rootView, id);
                  if (colorRadio4 != null) {
                    id = R.id.color_radio5;
                    WriteColorRadioButton colorRadio5 = ViewBindings.findChildViewById(rootView, id);
                    if (colorRadio5 != null) {
                      id = R.id.color_radio6;
                      WriteColorRadioButton colorRadio6 = ViewBindings.findChildViewById(rootView, id);
                      if (colorRadio6 != null) {
                        id = R.id.color_radio7;
                        WriteColorRadioButton colorRadio7 = ViewBindings.findChildViewById(rootView, id);
                        if (colorRadio7 != null) {
                          id = R.id.image_opacity_bg;
                          AppCompatImageView imageOpacityBg = ViewBindings.findChildViewById(rootView, id);
                          if (imageOpacityBg != null) {
                            // The constant must match the layout's id spelling exactly, including
                            // the capital I, because R fields are generated from resource names.
                            id = R.id.line_thickness_Info;
                            CustomCircleView lineThicknessInfo = ViewBindings.findChildViewById(rootView, id);
                            if (lineThicknessInfo != null) {
                              id = R.id.popup_layout;
                              LinearLayout popupLayout = ViewBindings.findChildViewById(rootView, id);
                              if (popupLayout != null) {
                                id = R.id.radio_group_color;
                                WriteColorRadioGroup radioGroupColor = ViewBindings.findChildViewById(rootView, id);
                                if (radioGroupColor != null) {
                                  id = R.id.slider_line_thickness;
                                  Slider sliderLineThickness = ViewBindings.findChildViewById(rootView, id);
                                  if (sliderLineThickness != null) {
                                    id = R.id.slider_opacity;
                                    Slider sliderOpacity = ViewBindings.findChildViewById(rootView, id);
                                    if (sliderOpacity != null) {
                                      // The same R.id.switchFingerWrite constant is also looked up
                                      // by PanelLayoutBinding; each bind searches only under its
                                      // own root, so the two layouts never clash.
                                      id = R.id.switchFingerWrite;
                                      WriteSwitchButton switchFingerWrite = ViewBindings.findChildViewById(rootView, id);
                                      if (switchFingerWrite != null) {
                                        id = R.id.text_opacity;
                                        TextView textOpacity = ViewBindings.findChildViewById(rootView, id);
                                        if (textOpacity != null) {
                                          // The title id is the app R id of this layout's title
                                          // view; a missing title makes bind throw.
                                          id = R.id.title;
                                          TextView title = ViewBindings.findChildViewById(rootView, id);
                                          if (title != null) {
                                            // Arguments must follow the constructor's parameter
                                            // order; several share a type (three buttons, seven
                                            // radios, two sliders, two text views), so swapping
                                            // two of them would compile and silently bind the
                                            // wrong views.
                                            return new OptionPopupLayoutBinding((ConstraintLayout) rootView, btnClose, btnDone, btnReset, colorRadio1, colorRadio2, colorRadio3, colorRadio4, colorRadio5, colorRadio6, colorRadio7, imageOpacityBg, lineThicknessInfo, popupLayout, radioGroupColor, sliderLineThickness, sliderOpacity, switchFingerWrite, textOpacity, title);
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Only a null lookup gets here, because every successful path has already returned.
      break missingId;
    }
    // id holds the first missing view: if btn_close and btn_done were found but btn_reset was not,
    // id was last set to R.id.btn_reset, and getResourceName gives its full package:id/btn_reset
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it also reaches callers of inflate, which delegates to this
    // method.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
