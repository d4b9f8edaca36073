/*
 * Only dismisses the dialog; none of the popup's pause or media-control changes are undone.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

class ChoicePopupCancelClickListener implements View.OnClickListener {
  final ChoiceMediaPopupRunnable popup;

  ChoicePopupCancelClickListener(final ChoiceMediaPopupRunnable popup)
  {
    this.popup = popup;
  }

  public void onClick(View v) { popup.activity.dialog.dismiss(); }
}
