/*
 * Dismisses the popup, then queues ChoicePopupModeRunnable on the UI thread, passing itself so the
 * runnable reaches the popup's fields.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

class ChoicePopupModeClickListener implements View.OnClickListener { final ChoiceMediaPopupRunnable popup;
  ChoicePopupModeClickListener(final ChoiceMediaPopupRunnable popup){ this.popup=popup; }
  public void onClick(View v) { popup.activity.dialog.dismiss(); popup.activity.runOnUiThread(new ChoicePopupModeRunnable(ChoicePopupModeClickListener.this)); }

}
