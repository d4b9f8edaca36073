/*
 * Dismisses the popup, then queues ChoicePopupResumeRunnable on the UI thread, passing itself so
 * the runnable reaches the popup's activity.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub;

import android.view.View;

class ChoicePopupResumeClickListener implements View.OnClickListener {
  final ChoiceMediaPopupRunnable popup;
  ChoicePopupResumeClickListener(final ChoiceMediaPopupRunnable popup){ this.popup=popup; }

  public void onClick(View v) { popup.activity.dialog.dismiss(); popup.activity.runOnUiThread(new ChoicePopupResumeRunnable(ChoicePopupResumeClickListener.this)); }

}
