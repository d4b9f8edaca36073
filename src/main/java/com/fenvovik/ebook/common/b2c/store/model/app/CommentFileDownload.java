/*
 * Downloads a comment file for a book to downFilePath and reports the outcome to
 * ICommentFileDownload. commentFileDownload decrypts the stored user id, builds the request from
 * the CommentInfo fields and starts an AsyncTask. The task performs the request, checks the SD
 * card against the expected size, and has StoreFileDownloadMgr write the file, with the task
 * registered in GuiControlHandler as its IGuiControl. Any failure stores a code in resCode and
 * cancels, so onCancelled reports that code; otherwise onPostExecute reports the barcode, info and
 * path. The activity field comes from EBookDocumentParam.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.GuiControlHandler;
import com.fenvovik.ebook.common.b2c.store.IGuiControl;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;

public class CommentFileDownload extends EBookDocumentParam {
	
	private GrabURL grabUrl;
	private ICommentFileDownload iCommentFileDownload;
	private CommentInfo commentInfo = null;
	private String downFilePath = "";
	public CommentFileDownload() {
		
	}
	
	public CommentFileDownload(Activity activity,ICommentFileDownload iCommentFileDownload,
											CommentInfo commentInfo,String downFilePath) {
		this.activity = activity;
		this.iCommentFileDownload = iCommentFileDownload;
		this.commentInfo = commentInfo;
		this.downFilePath = downFilePath;
	}
	
	public void commentFileDownload() {
		
		String decryptID = "";
		try {
			// If decryption fails the error "12" is reported at once and no request or task is
			// started.
			decryptID = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", commentInfo.getUserId());
		} catch (Exception e) {
			iCommentFileDownload.requestError4CommentFileDownload("12", commentInfo);
			return;
		}
		
		EbookHttpRequest httpRequest = new EbookHttpRequest();
		
		// The file type "pdf" is sent as "P" and any other type as "E".
		httpRequest.setCommentDownloadUrl(39,
							commentInfo.getBarCode(),commentInfo.getSubBarcode(), 
							(commentInfo.getFileType().equals("pdf")?"P":"E"),
							decryptID,
							commentInfo.getCommentType(),
							commentInfo.getDeviceType());
		
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(httpRequest);
		grabUrl.execute(xmlStoreParserDataSub);
	}
	
	public void asyncTaskCancel() {
		grabUrl.cancel(false);
	}
	
	public void asyncTaskWait() {
		try {
			synchronized (grabUrl) {
				grabUrl.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void asyncTaskNotify() {
		synchronized (grabUrl) {
			grabUrl.notify();
		}
	}
	
	public void asyncTaskFinalize() {
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void viewProgressDialog(ProgressDialog dlg) {
		try {
			if (dlg == null) {
				dlg = new ProgressDialog(activity);
			}
			if (dlg != null) {
				if (!dlg.isShowing()) {
					dlg.setMessage("네트워크 확인 중 입니다.");
					dlg.setCancelable(false);
					dlg.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void closeProgressDialog(ProgressDialog dlg) {
		try {
			if (dlg != null) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class GrabURL extends AsyncTask<Object, Object, Object> implements IGuiControl {
		private String resCode;
		private EbookHttpRequest httpRequest;
		private StoreFileDownloadMgr fileDownloadMgr;
		
		protected void setHttpRequest(EbookHttpRequest httpRequest) {
			this.httpRequest = httpRequest;
		}
		
		@Override
		protected void onPreExecute() {
			Log.d("test", "CommentFileDownload Dialog Open");
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The shared download-success flag is cleared before each attempt.
			HandlePreference.setIsDownloadSuccess(false);
			httpRequest.requestCommentDownload();
			
			resCode = EbookHttpRequest.getHttpReturnCode();
			
			if (!resCode.equals("00200")) {
				asyncTaskCancel();
			} else {
				resCode = EbookHttpRequest.getHttpReturnCode();
				if (resCode.equals("00200")) {
					try {
						fileDownloadMgr = httpRequest.getStoreFileDownloadMgr();
						
						int SDCARD_STATE = CustomAlertDialog.SD_CARD_CHK_OK;
						
						
						GuiControlHandler guiControl = GuiControlHandler.getInstance();
						guiControl.setOutputObj(this);
						
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "sd 카드 체크 시작");
						DebugSet.Debug("", "***********************************");
						publishProgress("SHOW_1");
						
						long targetSize = fileDownloadMgr.getMaxCnt();
						// Any code other than SD_CARD_CHK_OK becomes resCode and cancels the task
						// before the download starts.
						SDCARD_STATE = fileDownloadMgr.chkSdcard(targetSize);
						SystemClock.sleep(1000);
						
						if (SDCARD_STATE != CustomAlertDialog.SD_CARD_CHK_OK) {
							resCode = String.valueOf(SDCARD_STATE);
							asyncTaskCancel();
						} else {
							int fileStat = 0;
							
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 체크 종료");
							DebugSet.Debug("", "***********************************");
							
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "다운로드 프로세스 진행 시작");
							DebugSet.Debug("", "***********************************");
							onCreateDialog(activity);
							initTextDialog("다운로드 중", "다운로드 중 입니다.");
							
							int parseCnt = (int)(fileDownloadMgr.getMaxCnt() / 4096);
							// The maximum is counted in 4096-byte blocks, so a 1048576-byte file
							// gives 256; the long is divided before the cast to int.
							setMaxDialog((int)(fileDownloadMgr.getMaxCnt() / 4096));
							SystemClock.sleep(1000);
							
							showDialog();	
							// A status other than MAKE_FILE_OK becomes resCode and cancels the
							// task; endAlterDialog is called first either way.
							fileStat = fileDownloadMgr.commentFileDownload(downFilePath);
							
							endAlterDialog(true);
							
							if (fileStat != CustomAlertDialog.MAKE_FILE_OK) {
								resCode = String.valueOf(fileStat);
								asyncTaskCancel();
							} else {
								DebugSet.Debug("", "***********************************");
								DebugSet.Debug("", "다운로드 프로세스 진행 종료");
								DebugSet.Debug("", "***********************************");
							}
						}
							
					} catch (Exception e) {
						// Any exception in this block is reported as "12", the same code used for
						// a decryption failure.
						resCode = "12";
						asyncTaskCancel();
					}
				} else {
					asyncTaskCancel();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			String index = (String) values[0];
		}
		
		@Override
		protected void onPostExecute(Object result) {
			Log.i("TAG", "EBookFiledownload::onPostExecute");
			// Called only when the task was not cancelled, so every failure path reaches
			// onCancelled instead.
			iCommentFileDownload.requestSuccess4CommentFileDownload(commentInfo.getBarCode(),commentInfo, downFilePath);
			Log.d("test", "CommentFileDownload Dialog Close");
		}

		@Override
		protected void onCancelled() {
			Log.i("TAG", "EBookFiledownload::onCancelled");
			// resCode holds the HTTP return code, an SD card code, a file status or "12",
			// depending on which step failed.
			iCommentFileDownload.requestError4CommentFileDownload(resCode,commentInfo);
			Log.d("test", "CommentFileDownload Dialog Close");
		}

		/**
		 * Each IGuiControl method packs a tag and its arguments and calls onProgressUpdate
		 * directly on the calling thread.
		 */
		public void initTextDialog(String title, String msg) {
			onProgressUpdate("INIT_TEXT_DIALOG", title, msg);
		}
		
		public void setMaxDialog(int max) {
			onProgressUpdate("SET_MAX", Integer.valueOf(max));
		}
		
		public void showDialog() {
			onProgressUpdate("SHOW_DLG");
		}
		
		public void onCreateDialog(Context parentContext) {
			onProgressUpdate("ON_CREATE_DLG");
		}
		
		public void updateProcessDialog(int msg) {
			onProgressUpdate("UPDATE_DLG", Integer.valueOf(msg));
		}
		
		public void endAlterDialog(boolean end) {
			onProgressUpdate("END_DLG", true);
		}
	}
}
