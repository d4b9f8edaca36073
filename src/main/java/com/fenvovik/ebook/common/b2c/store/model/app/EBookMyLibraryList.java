/*
 * Fetches the user's library list from the server and hands it to a listener. eBookMyLibraryList
 * decrypts the stored login, builds a request from the position, sort and keyword given at
 * construction, and runs the inner GrabURL task. GrabURL shares one progress dialog with
 * NoneWorkProcessDialog. On success the list reaches the listener through onProgressUpdate, and
 * NoneWorkProcessDialog then keeps the dialog up with a loading message for two more seconds. Any
 * failure cancels the task, and onCancelled passes the code to the listener.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.util.ArrayList;

public class EBookMyLibraryList
extends EBookDocumentParam
{
  private ProgressDialog Dialog = null;
  private GrabURL grabUrl;
  private IEBookMyLibraryList iEBookMyLibraryList;
  private String itemPosition = "";
  private String sortType = "";
  private String sortOrder = "";
  private String keyword = "";
  
  /**
   * Leaves the activity, listener and dialog unset; only the full constructor prepares an instance
   * for eBookMyLibraryList.
   */
  public EBookMyLibraryList() {}
  
  public EBookMyLibraryList(Activity activity, IEBookMyLibraryList iEBookMyLibraryList, String itemPosition, String sortType, String sortOrder, String keyword)
  {
    this.activity = activity;
    this.iEBookMyLibraryList = iEBookMyLibraryList;
    this.itemPosition = itemPosition;
    this.sortType = sortType;
    this.sortOrder = sortOrder;
    this.keyword = keyword;
    
    // This single dialog is shown by GrabURL and dismissed either by onCancelled or, after the
    // delay, by NoneWorkProcessDialog.
    this.Dialog = new ProgressDialog(activity);
  }
  
  /**
   * The credentials are decrypted without an empty check. Any decryption exception shows the
   * account-error alert and no request is sent.
   */
  public void eBookMyLibraryList()
  {
    String decryptID;
    String decryptPW;
    try
    {
      decryptID = Crypto.decrypt("PLACEHOLDER_CRYPTO_KEY_ID", HandlePreference.getLoginID());
      decryptPW = Crypto.decrypt("PLACEHOLDER_CRYPTO_KEY_PW", HandlePreference.getLoginPW());
    }
    catch (Exception e)
    {
      CustomAlertDialog.showAlertDialog(this.activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
      return;
    }
    EbookHttpRequest httpRequest = new EbookHttpRequest();
    httpRequest.setMyLibraryUrl(1, decryptID, decryptPW, this.itemPosition, this.sortType, this.sortOrder, this.keyword, 3);
    this.grabUrl = new GrabURL();
    this.grabUrl.setHttpRequest(httpRequest);
    this.grabUrl.execute(new String[] { "" });
  }
  
  public void asyncTaskCancel()
  {
    // Invoked from doInBackground on the running task. cancel(false) lets it return, and
    // onCancelled then runs instead of onPostExecute.
    this.grabUrl.cancel(false);
  }
  
  private class GrabURL
  extends AsyncTask<String, Object, Object>
  {
    private String resCode;
    private EbookHttpRequest httpRequest;
    
    GrabURL() {}
    
    protected void setHttpRequest(EbookHttpRequest httpRequest)
    {
      this.httpRequest = httpRequest;
    }
    
    protected void onPreExecute()
    {
      EBookMyLibraryList.this.Dialog.setMessage("잠시만 기다려 주세요.");
      EBookMyLibraryList.this.Dialog.show();
    }
    
    protected Object doInBackground(String... params)
    {
      this.httpRequest.requestHttpDocument();
      
      // The transport code must be "00200" before the parsed strCode is checked with a "00"
      // prefix.
      this.resCode = EbookHttpRequest.getHttpReturnCode();
      if (!this.resCode.equals("00200"))
      {
        EBookMyLibraryList.this.asyncTaskCancel();
      }
      else
      {
        XmlStoreParserDataSub xmlStoreParserDataSub = this.httpRequest.getXmlStoreParserData();
        this.resCode = String.format("00%s", new Object[] { xmlStoreParserDataSub.strCode });
        if (this.resCode.equals("00200"))
        {
          ArrayList<XmlStoreParserDataSub> requestDataList = this.httpRequest.getXmlStoreParserList();
          publishProgress(new Object[] { requestDataList });
        }
        else if (this.resCode.equals("00400"))
        {
          this.resCode = String.valueOf(9);
          EBookMyLibraryList.this.asyncTaskCancel();
        }
        else
        {
          EBookMyLibraryList.this.asyncTaskCancel();
        }
      }
      return null;
    }
    
    protected void onProgressUpdate(Object... values)
    {
      ArrayList<XmlStoreParserDataSub> requestDataList = (ArrayList)values[0];
      EBookMyLibraryList.this.iEBookMyLibraryList.requestSuccess4MyLibraryList(requestDataList);
    }
    
    /**
     * Starts the delay task instead of dismissing the dialog directly.
     */
    protected void onPostExecute(Object result)
    {
      NoneWorkProcessDialog workDialog = new NoneWorkProcessDialog();
      workDialog.execute(new Object[] { "" });
    }
    
    protected void onCancelled()
    {
      // Resets the click guard so the list can be requested again.
      CheckDoubleClick.CLICK_STATUS = 0;
      EBookMyLibraryList.this.iEBookMyLibraryList.requestError4MyLibraryList(this.resCode);
      if (EBookMyLibraryList.this.Dialog != null) {
        EBookMyLibraryList.this.Dialog.dismiss();
      }
    }
  }
  
  public class NoneWorkProcessDialog
  extends AsyncTask<Object, Object, Object>
  {
    public NoneWorkProcessDialog() {}
    
    /**
     * Only changes the message of the dialog that is already showing.
     */
    protected void onPreExecute()
    {
      EBookMyLibraryList.this.Dialog.setMessage("데이터 로드 중.");
    }
    
    protected Object doInBackground(Object... params)
    {
      SystemClock.sleep(2000L);
      return null;
    }
    
    protected void onProgressUpdate(Object... values) {}
    
    protected void onPostExecute(Object result)
    {
      if (EBookMyLibraryList.this.Dialog != null) {
        EBookMyLibraryList.this.Dialog.dismiss();
      }
    }
    
    protected void onCancelled() {}
  }
}
