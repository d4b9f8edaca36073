/*
 * Imports local book files from a folder into the library. The constructor keeps only the folder's
 * files whose names end with one of the given extensions, and executeFileImport runs the inner
 * GrabURL task over them. The task first checks there is room for their combined size. Then, for
 * each file, it picks an install directory, unpacks the file into it, registers it in the book
 * database, builds a cover and deletes the source file, driving a progress dialog on a 0 to 10000
 * scale. Names of files that fail are collected and handed to the listener when the task finishes
 * or is cancelled.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.buylist.DownloadProgress;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.InstallException;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.reader.common.Install;
import com.fenvovik.ebook.common.b2c.store.GuiControlHandler;
import com.fenvovik.ebook.common.b2c.store.IGuiControl;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class EBookMyBookImport
{
  Activity activity;
  IEBookMyBookImport iEBookMyBookImport;
  private GrabURL grabUrl;
  /**
   * Stays null when the folder or formats are unusable, in which case executeFileImport does
   * nothing.
   */
  File[] importFiles = null;
  
  public EBookMyBookImport(Activity activity, File filePath, String[] importFileFormat, IEBookMyBookImport iEBookMyBookImport)
  {
    this.activity = activity;
    this.iEBookMyBookImport = iEBookMyBookImport;
    
    initialize(filePath, importFileFormat);
  }
  
  /**
   * Returns early, leaving importFiles null, when the folder is null, missing or empty, or when no
   * formats are given. Matching ignores case, so with formats {".epub"} a file named BOOK.EPUB is
   * kept.
   */
  private void initialize(File filePath, final String[] importFileFormat)
  {
    if ((filePath == null) || (!filePath.exists()) || (filePath.listFiles().length == 0)) {
      return;
    }
    if (importFileFormat == null) {
      return;
    }
    FilenameFilter filenameFilter = new FilenameFilter()
    {
      public boolean accept(File dir, String filename)
      {
        for (int i = 0; i < importFileFormat.length; i++) {
          if (filename.toLowerCase().endsWith(importFileFormat[i].toLowerCase())) {
            return true;
          }
        }
        return false;
      }
    };
    this.importFiles = filePath.listFiles(filenameFilter);
  }
  
  public void executeFileImport()
  {
    if ((this.importFiles == null) || (this.importFiles.length == 0)) {
      return;
    }
    this.grabUrl = new GrabURL();
    this.grabUrl.execute(new Object[0]);
  }
  
  /**
   * Used by the task after a failed storage check. cancel(false) lets doInBackground return, after
   * which onCancelled rather than onPostExecute runs.
   */
  public void asyncTaskCancel()
  {
    this.grabUrl.cancel(false);
  }
  
  /**
   * Shows a non-cancelable network-check message only if the dialog is not already showing; any
   * exception is printed rather than thrown.
   */
  private void viewProgressDialog(ProgressDialog dlg)
  {
    try
    {
      if (dlg == null) {
        dlg = new ProgressDialog(this.activity);
      }
      if ((dlg != null) && (!dlg.isShowing()))
      {
        dlg.setMessage("네트워크 확인 중 입니다.");
        dlg.setCancelable(false);
        dlg.show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Dismisses only a dialog that is showing; exceptions are printed.
   */
  private void closeProgressDialog(ProgressDialog dlg)
  {
    try
    {
      if ((dlg != null) && (dlg.isShowing())) {
        dlg.dismiss();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private class GrabURL
  extends AsyncTask<Object, Object, Void>
  implements IGuiControl
  {
    private StoreFileDownloadMgr fileDownloadMgr;
    private String resCode;
    /**
     * Total byte size of the import files, copied from the local sum in doInBackground.
     */
    private int targetSize = 0;
    /**
     * Driven only through onProgressUpdate, using a tag string in the first value.
     */
    private DownloadProgress downloadProgress = new DownloadProgress();
    /**
     * Names of files that failed. The list is returned to the listener on both completion and
     * cancellation.
     */
    private List<String> errorFileNameList = new ArrayList<>();
    
    GrabURL() {}
    
    protected void onPreExecute() {}
    
    protected Void doInBackground(Object... object)
    {
      int targetSize = 0;
      
      // The dialog maximum is 10000, the scale that progressUpdateValue computes against.
      publishProgress(new Object[] { "PROGRESS_INIT", Integer.valueOf(10000) });
      publishProgress(new Object[] { "PROGRESS_SHOW" });
      publishProgress(new Object[] { "PROGRESS_TEXT", EBookMyBookImport.this.activity.getResources().getString(R.string.mybook_import_ready) });
      SystemClock.sleep(200L);
      
      this.fileDownloadMgr = new StoreFileDownloadMgr();
      
      GuiControlHandler guiControl = GuiControlHandler.getInstance();
      // Registers this task as the GUI output object. The IGuiControl methods below are empty, so
      // those callbacks have no effect here.
      guiControl.setOutputObj(this);
      
      DebugSet.Debug("", "***********************************");
      DebugSet.Debug("", "저장공간체크 시작");
      DebugSet.Debug("", "***********************************");
      int i;
      // Each file length is cast to int before it is added to the total.
      for (i = 0; i < EBookMyBookImport.this.importFiles.length; i++) {
        targetSize += (int)EBookMyBookImport.this.importFiles[i].length();
      }
      this.fileDownloadMgr.setMaxCnt(targetSize);
      this.targetSize = targetSize;
      
      // Any result other than SD_CARD_CHK_OK skips the import entirely: every file name goes into
      // the error list and the task is cancelled.
      int unitResult = this.fileDownloadMgr.chkSdcard(targetSize);
      if (unitResult == CustomAlertDialog.SD_CARD_CHK_OK)
      {
        DebugSet.Debug("", "***********************************");
        DebugSet.Debug("", "저장공간 체크 종료");
        DebugSet.Debug("", "***********************************");
        
        String sdcard = HandlePreference.getInternalSDPath();
        
        String baseDir = EBookCaseApplication.Instance().getResources().getString(R.string.download_book_directory);
        
        SystemClock.sleep(1000L);
        
        DebugSet.Debug("", "***********************************");
        DebugSet.Debug("", "Import start");
        DebugSet.Debug("", "***********************************");
        for (i = 0; i < EBookMyBookImport.this.importFiles.length; i++)
        {
          progressUpdateValue(i, 1);
          
          File inputFile = EBookMyBookImport.this.importFiles[i];
          
          int resultCode = 0;
          String rootPath;
          File outputDirectory;
          try
          {
            // The directory is derived from the last book oid currently in the database. If this
            // throws, the source file is deleted and its name recorded before moving on to the
            // next file.
            String installPostition = baseDir + "/" + Install.getInstallPosition(SQLiteBooksDatabase.getInstance().selectLastBookOid());
            
            rootPath = sdcard + File.separator + installPostition;
            outputDirectory = new File(rootPath);
          }
          catch (InstallException e)
          {
            e.printStackTrace();
            
            FileUtil.deleteDir(inputFile);
            
            this.errorFileNameList.add(inputFile.getName());
            continue;
          }
          catch (Exception e)
          {
            e.printStackTrace();
            
            FileUtil.deleteDir(inputFile);
            
            this.errorFileNameList.add(inputFile.getName());
            continue;
          }
          
          progressUpdateValue(i, 2);
          
          DebugSet.Debug("", "* process file name : " + inputFile.getAbsolutePath());
          DebugSet.Debug("", "* 파일 압축 해제/copy start *****************");
          
          // On a nonzero result from unpacking, or below from the database insert, the file is
          // recorded as failed. Both the source file and the output directory are then deleted.
          resultCode = this.fileDownloadMgr.unZipNoneDrmOfImport(inputFile, outputDirectory);
          if (resultCode != 0)
          {
            this.errorFileNameList.add(inputFile.getName());
            
            FileUtil.deleteDir(inputFile);
            FileUtil.deleteDir(outputDirectory);
            
            continue; }
          DebugSet.Debug("", "* 파일 압축 해제/copy end ******************");
          
          progressUpdateValue(i, 3);
          DebugSet.Debug("", "* DB등록 start *****************");
          
          resultCode = this.fileDownloadMgr.nonDrmDBinsertOfImport(inputFile, rootPath);
          if (resultCode != 0)
          {
            this.errorFileNameList.add(inputFile.getName());
            
            FileUtil.deleteDir(inputFile);
            FileUtil.deleteDir(outputDirectory);
            
            continue; }
          DebugSet.Debug("", "* DB등록 end ******************");
          
          progressUpdateValue(i, 4);
          DebugSet.Debug("", "* 커버생성 start *****************");
          // The cover result is only logged; a failure here does not mark the file as failed.
          unitResult = this.fileDownloadMgr.makeEpubCover(rootPath);
          DebugSet.Debug("", "* 커버생성 end ******************" + " : " + unitResult);
          
          progressUpdateValue(i, 5);
          DebugSet.Debug("", "* 원본파일 삭제 start *****************");
          // The source is removed after a successful import too, so every file the loop processes
          // is gone from the folder whatever its outcome.
          FileUtil.deleteDir(inputFile);
          DebugSet.Debug("", "* 원본파일 삭제 end ******************");
          SystemClock.sleep(200L);
        }
        publishProgress(new Object[] { "PROGRESS_TEXT", EBookMyBookImport.this.activity.getResources().getString(R.string.mybook_import_optimization) });
        SystemClock.sleep(1000L);
        
        DebugSet.Debug("", "***********************************");
        DebugSet.Debug("", "Import end");
        DebugSet.Debug("", "***********************************");
        return null;
      }
      this.resCode = String.valueOf(unitResult);
      // Every file is reported as failed because none was imported.
      for (i = 0; i < EBookMyBookImport.this.importFiles.length; i++) {
        this.errorFileNameList.add(EBookMyBookImport.this.importFiles[i].getName());
      }
      EBookMyBookImport.this.asyncTaskCancel();
      
      return null;
    }
    
    /**
     * Maps a file index and a step from 1 to 5 onto the 0 to 10000 scale. oneStepValue is 10000
     * divided by five steps per file, truncated, and progress is oneStepValue times (position*5 +
     * step); the position 0 branch gives the same value. With 3 files, oneStepValue is 666, so
     * file 1 step 3 gives 5328, shown as 53 %. The label uses the zero-based index, e.g. ( 1 / 3
     * ).
     */
    private void progressUpdateValue(int position, int step)
    {
      SystemClock.sleep(200L);
      int totalValue = EBookMyBookImport.this.importFiles.length * 5;
      int oneStepValue = 10000 / totalValue;
      
      int progressValue = 0;
      progressValue = position == 0 ? oneStepValue * step : oneStepValue * (position * 5 + step);
      int percentValue = progressValue / 100;
      
      // last step of the last file
      boolean flag = (step == 5) & (position + 1 == EBookMyBookImport.this.importFiles.length);
      
      // On the final step the label is forced to the full count and 100 %, because truncation
      // leaves the value short; with 3 files it is 9990.
      if (flag) {
        onProgressUpdate(new Object[] { "PROGRESS_UPDATE", Integer.valueOf(progressValue), "( " + EBookMyBookImport.this.importFiles.length + " / " + EBookMyBookImport.this.importFiles.length + " ) 100 " + "%" });
      } else {
        onProgressUpdate(new Object[] { "PROGRESS_UPDATE", Integer.valueOf(progressValue), "( " + position + " / " + EBookMyBookImport.this.importFiles.length + " ) " + percentValue + " %" });
      }
    }
    
    protected void onProgressUpdate(Object... values)
    {
      // PROGRESS_INIT carries the maximum, PROGRESS_TEXT a message, and PROGRESS_UPDATE a value
      // and a label.
      String strIndex = (String)values[0];
      if ("PROGRESS_INIT".equals(strIndex))
      {
        Integer max = (Integer)values[1];
        this.downloadProgress.initialize(EBookMyBookImport.this.activity, max.intValue());
      }
      else if ("PROGRESS_SHOW".equals(strIndex))
      {
        this.downloadProgress.show();
      }
      else if ("PROGRESS_TEXT".equals(strIndex))
      {
        String text = (String)values[1];
        this.downloadProgress.setText(text);
      }
      else if ("PROGRESS_UPDATE".equals(strIndex))
      {
        Integer iMax = (Integer)values[1];
        String text = (String)values[2];
        this.downloadProgress.updateProcess(iMax.intValue(), text);
      }
      else if ("PROGRESS_DISMISS".equals(strIndex))
      {
        this.downloadProgress.dismiss();
      }
    }
    
    /**
     * Runs after a full pass; the error list is empty when every file imported.
     */
    protected void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      this.downloadProgress.dismiss();
      
      EBookMyBookImport.this.iEBookMyBookImport.request4ExecuteFileImport(this.errorFileNameList);
    }
    
    /**
     * A storage-check failure also ends here with every import file in the error list; resCode is
     * not passed to the listener.
     */
    protected void onCancelled()
    {
      super.onCancelled();
      this.downloadProgress.dismiss();
      
      EBookMyBookImport.this.iEBookMyBookImport.request4ExecuteFileImport(this.errorFileNameList);
    }
    
    /**
     * Empty IGuiControl callbacks; this task reports progress through its own dialog instead.
     */
    public void initTextDialog(String strGuide, String strFileName) {}
    
    public void onCreateDialog(Context context) {}
    
    public void setMaxDialog(int targetSize) {}
    
    public void showDialog() {}
    
    public void updateProcessDialog(int affectedBytes) {}
    
    public void endAlterDialog(boolean bSuccess) {}
  }
}
