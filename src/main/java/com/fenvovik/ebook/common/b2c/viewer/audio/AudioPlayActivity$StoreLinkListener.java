package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;

class AudioPlayActivity$StoreLinkListener extends AudioPlayActivity.PlayPauseClickListener {  final AudioPlayActivity this$0;
  AudioPlayActivity$StoreLinkListener(AudioPlayActivity this$0) {this$0.super(); this.this$0 = this$0;}
  
  @Override
  public void onClick(View v) {
    // Builds the store page URI for the book's rep_barcode. Each project type below opens that
    // page differently.
    Uri storeUri = StoreLauncher.buildStoreUri("", this.this$0, DevSettings.ebookDetailPath, this.this$0.bookInfo.rep_barcode, "");
    Intent targetIntent = null;
    // EINK and the default case open in-app screens, with the URL stored under different extra
    // keys ("load_url" vs "URL"). SAMSUNG and ONESTORE hand the URI to any app that handles VIEW.
    if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
      targetIntent = new Intent(this.this$0, EinkStoreActivity.class);
      targetIntent.putExtra("load_url", storeUri.toString());
    } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
      targetIntent = new Intent("android.intent.action.VIEW", storeUri);
    } else if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
      targetIntent = new Intent("android.intent.action.VIEW", storeUri);
    } else {
      targetIntent = new Intent(this.this$0, KStoreHubActivity.class);
      targetIntent.putExtra("URL", storeUri.toString());
    }
    this.this$0.startActivity(targetIntent);
    // The dialog closes only after the launch has been requested.
    this.this$0.dialog.dismiss();
  }
}
