/*
 * Gives typed access to the views of the write-options panel: a reset button, a radio group with
 * seven color radio buttons, two sliders, an image, a circle view and a text view. inflate builds
 * the layout and delegates to bind. bind looks up each of the fourteen required children by id in
 * a fixed order, stops at the first one missing, and throws with that view's resource name.
 * Otherwise it passes all fourteen views, plus the root, to the private constructor. The root is
 * kept privately and exposed through getRoot.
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

import com.google.android.material.slider.Slider;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.custom.CustomCircleView;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio.WriteColorRadioButton;
import com.fenvovik.ebook.common.b2c.viewer.pdf.view.write.radio.WriteColorRadioGroup;

import androidx.viewbinding.ViewBindings;

public final class FragmentWriteOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton resetButton;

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
  public final AppCompatImageView opacityBgImage;

  @NonNull
  public final CustomCircleView lineThicknessInfo;

  @NonNull
  public final WriteColorRadioGroup radioGroupColor;

  @NonNull
  public final Slider sliderLineThickness;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final TextView textOpacity;

  /**
   * The constructor is private so instances come only from bind, which reaches it only after every
   * lookup returned non-null.
   */
  private FragmentWriteOptionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton resetButton, @NonNull WriteColorRadioButton colorRadio1,
      @NonNull WriteColorRadioButton colorRadio2, @NonNull WriteColorRadioButton colorRadio3,
      @NonNull WriteColorRadioButton colorRadio4, @NonNull WriteColorRadioButton colorRadio5,
      @NonNull WriteColorRadioButton colorRadio6, @NonNull WriteColorRadioButton colorRadio7,
      @NonNull AppCompatImageView opacityBgImage, @NonNull CustomCircleView lineThicknessInfo,
      @NonNull WriteColorRadioGroup radioGroupColor, @NonNull Slider sliderLineThickness,
      @NonNull Slider sliderOpacity, @NonNull TextView textOpacity) {
    this.rootView = rootView;
    this.resetButton = resetButton;
    this.colorRadio1 = colorRadio1;
    this.colorRadio2 = colorRadio2;
    this.colorRadio3 = colorRadio3;
    this.colorRadio4 = colorRadio4;
    this.colorRadio5 = colorRadio5;
    this.colorRadio6 = colorRadio6;
    this.colorRadio7 = colorRadio7;
    this.opacityBgImage = opacityBgImage;
    this.lineThicknessInfo = lineThicknessInfo;
    this.radioGroupColor = radioGroupColor;
    this.sliderLineThickness = sliderLineThickness;
    this.sliderOpacity = sliderOpacity;
    this.textOpacity = textOpacity;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWriteOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // parent, which bind needs. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_write_option, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWriteOptionBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path.
    // At that point id still holds the id that failed.
    missingId: {
      // Lookup order decides which view is reported: if both btnReset and slider_opacity are
      // missing, only btnReset is named.
      id = R.id.btnReset;
      AppCompatButton resetButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.color_radio1;
      WriteColorRadioButton colorRadio1 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio1 == null) {
        break missingId;
      }

      id = R.id.color_radio2;
      WriteColorRadioButton colorRadio2 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio2 == null) {
        break missingId;
      }

      id = R.id.color_radio3;
      WriteColorRadioButton colorRadio3 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio3 == null) {
        break missingId;
      }

      id = R.id.color_radio4;
      WriteColorRadioButton colorRadio4 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio4 == null) {
        break missingId;
      }

      id = R.id.color_radio5;
      WriteColorRadioButton colorRadio5 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio5 == null) {
        break missingId;
      }

      id = R.id.color_radio6;
      WriteColorRadioButton colorRadio6 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio6 == null) {
        break missingId;
      }

      id = R.id.color_radio7;
      WriteColorRadioButton colorRadio7 = (WriteColorRadioButton) ViewBindings.findChildViewById(rootView, id);
      if (colorRadio7 == null) {
        break missingId;
      }

      id = R.id.image_opacity_bg;
      AppCompatImageView opacityBgImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (opacityBgImage == null) {
        break missingId;
      }

      id = R.id.line_thickness_Info;
      CustomCircleView lineThicknessInfo = (CustomCircleView) ViewBindings.findChildViewById(rootView, id);
      if (lineThicknessInfo == null) {
        break missingId;
      }

      id = R.id.radio_group_color;
      WriteColorRadioGroup radioGroupColor = (WriteColorRadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroupColor == null) {
        break missingId;
      }

      id = R.id.slider_line_thickness;
      Slider sliderLineThickness = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (sliderLineThickness == null) {
        break missingId;
      }

      id = R.id.slider_opacity;
      Slider sliderOpacity = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (sliderOpacity == null) {
        break missingId;
      }

      id = R.id.text_opacity;
      TextView textOpacity = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textOpacity == null) {
        break missingId;
      }

      // This line is reached only when all fourteen lookups succeeded. It throws
      // ClassCastException if the root passed to bind is not a LinearLayout.
      return new FragmentWriteOptionBinding((LinearLayout) rootView, resetButton, colorRadio1,
          colorRadio2, colorRadio3, colorRadio4, colorRadio5, colorRadio6, colorRadio7,
          opacityBgImage, lineThicknessInfo, radioGroupColor, sliderLineThickness, sliderOpacity,
          textOpacity);
    }
    // getResourceName expands the numeric id into its package:type/entry name, so the message
    // names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
