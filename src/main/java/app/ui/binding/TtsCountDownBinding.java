/*
 * Gives typed access to the views of the TTS countdown layout: two NumberPickers, several text
 * views, two nested ConstraintLayouts, a close button, a button and a plain view. inflate creates
 * the layout and calls bind. bind looks up each of the twelve required children by id in a fixed
 * order and jumps to the error path on the first null. Otherwise it builds the binding around the
 * ConstraintLayout root. A missing view surfaces as a NullPointerException carrying its resource
 * name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.util.NumberPicker;

import androidx.viewbinding.ViewBindings;

public final class TtsCountDownBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hourTv;

  @NonNull
  public final View mainTitleV;

  @NonNull
  public final TextView minuteTv;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final ConstraintLayout timeViewCl;

  @NonNull
  public final ConstraintLayout ttsCountDownCl;

  @NonNull
  public final ImageButton ttsCountDownCloseButton;

  @NonNull
  public final TextView ttsCountDownMainTitleTv;

  @NonNull
  public final Button ttsCountdownBtn;

  @NonNull
  public final TextView ttsCountdownViewTv;

  /**
   * The constructor is private, and bind calls it only after every lookup has returned non-null.
   */
  private TtsCountDownBinding(@NonNull ConstraintLayout rootView, @NonNull TextView hourTv,
      @NonNull View mainTitleV, @NonNull TextView minuteTv, @NonNull NumberPicker hourPicker,
      @NonNull NumberPicker minutePicker, @NonNull TextView timeTv,
      @NonNull ConstraintLayout timeViewCl, @NonNull ConstraintLayout ttsCountDownCl,
      @NonNull ImageButton ttsCountDownCloseButton, @NonNull TextView ttsCountDownMainTitleTv,
      @NonNull Button ttsCountdownBtn, @NonNull TextView ttsCountdownViewTv) {
    this.rootView = rootView;
    this.hourTv = hourTv;
    this.mainTitleV = mainTitleV;
    this.minuteTv = minuteTv;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.timeTv = timeTv;
    this.timeViewCl = timeViewCl;
    this.ttsCountDownCl = ttsCountDownCl;
    this.ttsCountDownCloseButton = ttsCountDownCloseButton;
    this.ttsCountDownMainTitleTv = ttsCountDownMainTitleTv;
    this.ttsCountdownBtn = ttsCountdownBtn;
    this.ttsCountdownViewTv = ttsCountdownViewTv;
  }

  @NonNull
  public static TtsCountDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, which bind needs. A non-null
    // parent still supplies layout params, and the addView below attaches the view only when
    // asked.
    View root = inflater.inflate(R.layout.tts_count_down_layout, parent, false);
    // If parent is null while attachToParent is true, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TtsCountDownBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id set to the missing view's id,
    // which skips the constructor.
    missingId: {
      id = R.id.hour_tv;
      TextView hourTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hourTv == null) {
        break missingId;
      }

      id = R.id.main_title_v;
      // No cast is applied here, so any View type carrying this id is accepted.
      View mainTitleV = ViewBindings.findChildViewById(rootView, id);
      if (mainTitleV == null) {
        break missingId;
      }

      id = R.id.minute_tv;
      TextView minuteTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (minuteTv == null) {
        break missingId;
      }

      id = R.id.numpic_hour;
      // The numpic_hour id fills the hourPicker field. Field names do not always match their ids,
      // so trace a view by its id when changing the layout.
      NumberPicker hourPicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.numpic_minute;
      NumberPicker minutePicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.time_tv;
      TextView timeTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      id = R.id.time_view_cl;
      ConstraintLayout timeViewCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (timeViewCl == null) {
        break missingId;
      }

      id = R.id.tts_count_down_cl;
      ConstraintLayout ttsCountDownCl = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (ttsCountDownCl == null) {
        break missingId;
      }

      id = R.id.tts_count_down_close_button;
      ImageButton ttsCountDownCloseButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ttsCountDownCloseButton == null) {
        break missingId;
      }

      id = R.id.tts_count_down_main_title_tv;
      TextView ttsCountDownMainTitleTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ttsCountDownMainTitleTv == null) {
        break missingId;
      }

      id = R.id.tts_countdown_btn;
      Button ttsCountdownBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (ttsCountdownBtn == null) {
        break missingId;
      }

      id = R.id.tts_countdown_view_tv;
      TextView ttsCountdownViewTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ttsCountdownViewTv == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, even after all
      // lookups have passed.
      return new TtsCountDownBinding((ConstraintLayout) rootView, hourTv, mainTitleV, minuteTv,
          hourPicker, minutePicker, timeTv, timeViewCl, ttsCountDownCl, ttsCountDownCloseButton,
          ttsCountDownMainTitleTv, ttsCountdownBtn, ttsCountdownViewTv);
    }
    // id still holds the failed lookup; for example, it is R.id.numpic_minute if only the minute
    // picker is missing. getResourceName expands it to its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
