package com.fenvovik.ebook.common.b2c.viewer.audio;

import android.view.View;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;

/**
 * Retries the download for bookInfo. It closes the current dialog, then either downloads, shows
 * another dialog, or shows a network error popup.
 */
class AudioPlayActivity$NetworkCheckListener extends AudioPlayActivity.PlayPauseClickListener {  final private BookInfo bookInfo;
   final AudioPlayActivity this$0;
  
  AudioPlayActivity$NetworkCheckListener(final AudioPlayActivity this$0, final BookInfo bookInfo) {
    this$0.super();
    this.this$0 = this$0;
    this.bookInfo = bookInfo;
  }
  
  @Override
  public void onClick(final View v) {
    this.this$0.dialog.dismiss();
    if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
      // With the "Y" setting, a true check for type 0 opens the non-free download dialog. If the
      // check is false, execution falls through to the direct download.
      if (SettingInfo.getInstance().getAll_lte_yn().equals("Y")) {
        if (NetworkUtils.isNetworkTypeAvailable(0)) {
          this.this$0.showNonFreeDownloadDialog(this.bookInfo);
          return;
        }
      }
      else if (NetworkUtils.isNetworkTypeAvailable(0)) {
        this.this$0.showDownloadCancelDialog();
        return;
      }
      ViewerBridge.getInstance().downloadHandler.startDownload(this.bookInfo.barCode, this.bookInfo.subBarcode, this.bookInfo.fileType, this.bookInfo.sd, false);
      this.this$0.dialog.dismiss();
    } else {
      // The dialog field is replaced so the OK and Cancel listeners, which read it at click time,
      // dismiss this new popup.
      this.this$0.dialog = CommonDialogs.showConfirmPopupWithTitle(this.this$0, false, this.this$0.getString(R.string.noti_str), this.this$0.getString(R.string.viewer_network_connection_error2), this.this$0.getString(R.string.cancel_str), new AudioPlayActivity$NetworkCheckListener$NetworkErrorOkListener(this), new AudioPlayActivity$NetworkCheckListener$NetworkErrorCancelListener(this));   
    }
  }
}
