/*
 * Holds final, typed references to the push-settings layout's three rows. Each row is a
 * RelativeLayout with a title TextView, a description TextView and an ImageButton. The subclass
 * passes every view to the constructor, which stores it unchanged. The included title bar is not
 * part of this base.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PushSettingsBindingBase extends ViewDataBinding {
  public final ImageButton btnPushEvent;

  public final ImageButton btnPushNight;

  public final ImageButton btnPushUpdate;

  public final RelativeLayout layoutPushEvent;

  public final RelativeLayout layoutPushNight;

  public final RelativeLayout layoutPushUpdate;

  public final TextView pushEventDesc;

  public final TextView pushEventTitle;

  public final TextView pushNightDesc;

  public final TextView pushNightTitle;

  public final TextView pushUpdateDesc;

  public final TextView pushUpdateTitle;

  /**
   * Parameter order must match the subclass's cast order. Same-typed neighbours, such as a row's
   * title and description TextViews, would swap without a compile error.
   */
  protected PushSettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnPushEvent, ImageButton btnPushNight, ImageButton btnPushUpdate,
      RelativeLayout layoutPushEvent, RelativeLayout layoutPushNight, RelativeLayout layoutPushUpdate,
      TextView pushEventDesc, TextView pushEventTitle, TextView pushNightDesc, TextView pushNightTitle,
      TextView pushUpdateDesc, TextView pushUpdateTitle) {
    // The subclass passes 0 here because it observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPushEvent = btnPushEvent;
    this.btnPushNight = btnPushNight;
    this.btnPushUpdate = btnPushUpdate;
    this.layoutPushEvent = layoutPushEvent;
    this.layoutPushNight = layoutPushNight;
    this.layoutPushUpdate = layoutPushUpdate;
    this.pushEventDesc = pushEventDesc;
    this.pushEventTitle = pushEventTitle;
    this.pushNightDesc = pushNightDesc;
    this.pushNightTitle = pushNightTitle;
    this.pushUpdateDesc = pushUpdateDesc;
    this.pushUpdateTitle = pushUpdateTitle;
  }
}
