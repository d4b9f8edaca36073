/*
 * Reports to the server that a free e-book file has finished downloading and tells a listener the
 * outcome. The public method decrypts the stored login, builds an EbookHttpRequest for the item's
 * barcode and runs the inner GrabURL task. That task shows a progress dialog, sends the request on
 * a background thread and checks both the HTTP code and the parsed result code. On success it
 * clears the pending-download preferences and reaches the listener through onPostExecute. On any
 * failure it cancels itself, and onCancelled removes the book still recorded as pending when
 * storage is usable and passes the code to the listener.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.RemoveDir;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;

public class EBookFreeFiledownloadComplete
extends EBookDocumentParam
{
  /**
   * Values for downloadCompliteType, read by moveMainPage.
   */
  public static final int STORE = 0;
  public static final int MYLIBRARY = 1;
  private GrabURL grabUrl;
  private IEBookFreeFiledownloadComplete iEBookFreeFiledownloadComplete;
  private int downloadCompliteType;
  /**
   * Both constructors assign this, so it holds the most recently constructed instance, which
   * getInstance returns when one exists.
   */
  public static EBookFreeFiledownloadComplete mThis = null;
  
  /**
   * Constructs an instance only when none has been built yet; otherwise it returns the last one
   * built, whichever constructor made it.
   */
  public static EBookFreeFiledownloadComplete getInstance()
  {
    if (mThis == null) {
      synchronized (EBookFreeFiledownloadComplete.class)
      {
        mThis = new EBookFreeFiledownloadComplete();
      }
    }
    return mThis;
  }
  
  public EBookFreeFiledownloadComplete()
  {
    mThis = this;
  }
  
  /**
   * activity and xmlStoreParserDataSub are fields inherited from EBookDocumentParam. All three
   * arguments are dereferenced later, by GrabURL's dialog, the request build and the callbacks, so
   * none may be null.
   */
  public EBookFreeFiledownloadComplete(Activity activity, IEBookFreeFiledownloadComplete iEBookFreeFiledownloadComplete, XmlStoreParserDataSub xmlStoreParserDataSub)
  {
    mThis = this;
    this.activity = activity;
    this.iEBookFreeFiledownloadComplete = iEBookFreeFiledownloadComplete;
    this.xmlStoreParserDataSub = xmlStoreParserDataSub;
  }
  
  public void setDownloadCompliteType(int downloadCompliteType)
  {
    this.downloadCompliteType = downloadCompliteType;
  }
  
  /**
   * The login is decrypted only when both stored values are non-empty; otherwise empty strings are
   * sent. A decryption failure shows an account-error alert and sends no request, so the listener
   * gets no callback.
   */
  public void eBookFreeFiledownloadComplete()
  {
    String decryptID = "";
    String decryptPW = "";
    try
    {
      if ((!HandlePreference.getLoginID().equals("")) && (!HandlePreference.getLoginPW().equals("")))
      {
        decryptID = Crypto.decrypt("PLACEHOLDER_CRYPTO_KEY_ID", HandlePreference.getLoginID());
        decryptPW = Crypto.decrypt("PLACEHOLDER_CRYPTO_KEY_PW", HandlePreference.getLoginPW());
      }
    }
    catch (Exception e)
    {
      CustomAlertDialog.showAlertDialog(this.activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
      return;
    }
    EbookHttpRequest httpRequest = new EbookHttpRequest();
    // The barcode comes from the mXi member of the item given at construction. The same item is
    // passed to the task and returned to the listener on success.
    httpRequest.setFreeFileDownCompleteUrl(32, decryptID, decryptPW, this.xmlStoreParserDataSub.mXi.getBarCode(), "epub", "0", "0");
    this.grabUrl = new GrabURL();
    this.grabUrl.setHttpRequest(httpRequest);
    this.grabUrl.execute(new Object[] { xmlStoreParserDataSub });
  }
  
  /**
   * Called from inside doInBackground on the running task. cancel(false) lets the background work
   * return normally, but because the task is cancelled Android then calls onCancelled instead of
   * onPostExecute.
   */
  public void asyncTaskCancel()
  {
    this.grabUrl.cancel(false);
  }
  
  /**
   * With STORE, selects tab 2 when a TabMenu already exists, otherwise starts TabMenu with
   * NEW_TASK and CLEAR_TOP. With 2, it does the same but selects tab 1. Any other value does
   * nothing.
   */
  public void moveMainPage()
  {
    if (this.downloadCompliteType == STORE) {
      if (TabMenu.instance != null)
      {
        Intent sendIntend = new Intent(this.activity, TabMenu.class);
        this.activity.startActivity(sendIntend);
        TabMenu.instance.tabHost.setCurrentTab(2);
      }
      else
      {
        Intent i = new Intent(this.activity, TabMenu.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(i);
      }
    } else if (this.downloadCompliteType == 2) {
      if (TabMenu.instance != null)
      {
        Intent sendIntend = new Intent(this.activity, TabMenu.class);
        this.activity.startActivity(sendIntend);
        TabMenu.instance.tabHost.setCurrentTab(1);
      }
      else
      {
        Intent i = new Intent(this.activity, TabMenu.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(i);
      }
    }
  }
  
  private class GrabURL
  extends AsyncTask<Object, Object, Object>
  {
    /**
     * Built when GrabURL is constructed, so the outer activity must already be set by then.
     */
    private ProgressDialog Dialog = new ProgressDialog(EBookFreeFiledownloadComplete.this.activity);
    private String resCode;
    private XmlStoreParserDataSub selectedData;
    private EbookHttpRequest httpRequest;
    
    GrabURL() {}
    
    protected void setHttpRequest(EbookHttpRequest httpRequest)
    {
      this.httpRequest = httpRequest;
    }
    
    protected void onPreExecute()
    {
      this.Dialog.setMessage("콘텐츠 유효성 체크중 입니다.\n잠시만 기다려 주십시요.");
      this.Dialog.show();
    }
    
    protected Void doInBackground(Object... params)
    {
      this.selectedData = ((XmlStoreParserDataSub)params[0]);
      
      this.httpRequest.requestHttpDocument();
      
      // Two checks follow. The transport code must be "00200"; then the parsed strCode is prefixed
      // with "00" and compared again, so strCode "200" gives "00200". Either mismatch cancels the
      // task with resCode holding the failing code.
      this.resCode = EbookHttpRequest.getHttpReturnCode();
      if (!this.resCode.equals("00200"))
      {
        EBookFreeFiledownloadComplete.this.asyncTaskCancel();
      }
      else
      {
        XmlStoreParserDataSub xmlStoreParserDataSub = this.httpRequest.getXmlStoreParserData();
        this.resCode = String.format("00%s", new Object[] { xmlStoreParserDataSub.strCode });
        if (this.resCode.equals("00200")) {
          // The empty progress value only triggers onProgressUpdate on the UI thread to record
          // success.
          publishProgress(new Object[] { "" });
        } else {
          EBookFreeFiledownloadComplete.this.asyncTaskCancel();
        }
      }
      return null;
    }
    
    protected void onProgressUpdate(Object... values)
    {
      // Marking the download successful and clearing the pending book id keep onCancelled from
      // deleting the book afterward.
      HandlePreference.setIsDownloadSuccess(true);
      HandlePreference.setIsChkDownloadBookId("");
    }
    
    protected void onPostExecute(Object result)
    {
      EBookFreeFiledownloadComplete.this.iEBookFreeFiledownloadComplete.requestSuccess4FreeFiledownloadComplete(this.selectedData);
      if (this.Dialog != null) {
        this.Dialog.dismiss();
      }
    }
    
    protected void onCancelled()
    {
      // Cleanup runs only when storage is usable and the download was not marked successful. The
      // pending book id is parsed and its row deleted; if the delete returns zero or more, the
      // book's rootPath directory is removed too. Any exception in these steps is printed and
      // skips the preference reset.
      boolean isSdCard = chkSdCard();
      if ((isSdCard) && 
        (!HandlePreference.getIsDownloadSuccess())) {
        try
        {
          String bookId = HandlePreference.getIsChkDownloadBookId();
          long longBookId = Integer.valueOf(bookId).longValue();
          
          BookInfo book = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(longBookId);
          
          long result = SQLiteBooksDatabase.getInstance().DeleteBookInfoStatement(longBookId);
          if (result >= 0L) {
            RemoveDir.DeleteDir(new File(book.rootPath));
          }

          HandlePreference.setIsDownloadSuccess(true);
          HandlePreference.setIsChkDownloadBookId("");
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // The click guard is reset so the user can try again, then the listener receives the failing
      // code.
      CheckDoubleClick.CLICK_STATUS = 0;
      EBookFreeFiledownloadComplete.this.iEBookFreeFiledownloadComplete.requestError4FreeFiledownloadComplete(this.resCode);
      if (this.Dialog != null) {
        this.Dialog.dismiss();
      }
    }
    
    /**
     * False when HandlePreference reports no card or no free space, true for every other status.
     */
    public boolean chkSdCard()
    {
      int sd_card_status = HandlePreference.checkSDCard();
      if ((sd_card_status == HandlePreference.SD_CARD_NONE) || (sd_card_status == HandlePreference.SD_CARD_NO_SPACE)) {
        return false;
      }
      return true;
    }
  }
}
