/*
 * Declares final, typed references to the hub layout's views, plus the binding of its included
 * title bar. The subclass constructor supplies all of them and they are stored unchanged.
 * titlebarSub is a nested binding rather than a view, so callers reach the included layout's views
 * through its own fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.fenvovik.ebook.common.b2c.common.web.KWebview;
import com.fenvovik.ebook.common.b2c.ui.RefreshLayout;

public abstract class HubBindingBase extends ViewDataBinding {
  public final TitleBarBindingBase titlebarSub;

  public final RelativeLayout hubLayout;

  public final RelativeLayout hubErrorLayout;

  public final ImageView layoutHubErrorImage;

  public final Button layoutHubErrorNetworkRetry;

  public final Button layoutHubErrorRetry;

  public final ProgressBar loadingProgressBar;

  public final RefreshLayout refreshLayout;

  public final LinearLayout subLayout;

  public final KWebview viewHub;

  public final RelativeLayout titlebarLayout;

  /**
   * Parameter order must match the subclass's argument order exactly. Three parameters are
   * RelativeLayouts and two are Buttons, so a swap would compile but bind the wrong view.
   */
  protected HubBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TitleBarBindingBase titlebarSub, RelativeLayout hubLayout, RelativeLayout hubErrorLayout,
      ImageView layoutHubErrorImage, Button layoutHubErrorNetworkRetry, Button layoutHubErrorRetry,
      ProgressBar loadingProgressBar, RefreshLayout refreshLayout, LinearLayout subLayout, KWebview viewHub,
      RelativeLayout titlebarLayout) {
    // The subclass passes 1 as _localFieldCount, reserving one observable slot for the included
    // title bar.
    super(_bindingComponent, _root, _localFieldCount);
    this.titlebarSub = titlebarSub;
    this.hubLayout = hubLayout;
    this.hubErrorLayout = hubErrorLayout;
    this.layoutHubErrorImage = layoutHubErrorImage;
    this.layoutHubErrorNetworkRetry = layoutHubErrorNetworkRetry;
    this.layoutHubErrorRetry = layoutHubErrorRetry;
    this.loadingProgressBar = loadingProgressBar;
    this.refreshLayout = refreshLayout;
    this.subLayout = subLayout;
    this.viewHub = viewHub;
    this.titlebarLayout = titlebarLayout;
  }
}
