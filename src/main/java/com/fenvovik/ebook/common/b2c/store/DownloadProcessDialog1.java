/*
 * Wraps a progress dialog so that any thread can drive it: each public method packs a "type" code
 * and its values into a Bundle and posts it to one Handler, and the Handler does the dialog work
 * on its own looper thread, in the order the messages were sent. The Handler and the posting
 * methods share progressDialog and parentContext. onCreateDialog must be called first, because
 * only its queued message creates progressDialog; messages that reach the Handler before it would
 * use a null dialog.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvovik.ebook.common.b2c.common.CustomProgressDialog;

public class DownloadProcessDialog1 implements IGuiControl {
	
	/**
	 * Type codes stored under the "type" key and matched in handleMessage. A Bundle with no "type"
	 * reads as 0, so such a message is handled as PROCESS_COUNT.
	 */
	public static final int		PROCESS_COUNT      = 0;
	public static final int		PROCESS_CHANGE     = 1;
	public static final int		PROCESS_END        = 2;
	public static final int		PROCESS_MAXINIT    = 3;
	public static final int     SHOW_ALTER_DIALOG  = 4;
	public static final int     INIT_TEXT_DIALOG  = 5;
	public static final int     SHOW_DIALOG  = 6;
	public static final int     ON_CREATE   = 7;
	private CustomProgressDialog progressDialog;
	private Context parentContext;
	
	/**
	 * 다이얼로그의 제목과 안내문구를 핸들러를 통해 설정한다.
	 * @param title 제목
	 * @param message 안내문구
	 */
	@Override
	public void initTextDialog(String title, String message){
		
		// The title and message travel in the Bundle so that they are applied on the Handler's
		// thread rather than on the caller's thread.
		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putString("title", title);
	   	b.putString("message", message);
	   	b.putInt("type", INIT_TEXT_DIALOG);
	   	msg.setData(b);
	   	handler.sendMessage(msg);
	}

	@Override
	public void setMaxDialog(int max) {
		
		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putInt("type",PROCESS_MAXINIT);
	   	b.putInt("max",max);
	   	msg.setData(b);
	    handler.sendMessage(msg);
	}

	@Override
	public void showDialog() {
		
		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putInt("type",SHOW_DIALOG);
	   	msg.setData(b);
	    handler.sendMessage(msg);
	} 
	
	@Override
	public void onCreateDialog(Context context){
		
		// Set directly, before the message is posted, so the Handler's create step can read it
		// when the ON_CREATE message is handled.
		parentContext = context;
		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putInt("type",ON_CREATE);
	   	msg.setData(b);
	    handler.sendMessage(msg);
	}
	
/**
 * 다운로드 작업상황이 업데이트되었을때 처리사항.
 */
	@Override
	public void updateProcessDialog(int total) {

		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putInt("type",PROCESS_COUNT);
	   	b.putInt("total",total);
		msg.setData(b);
	    handler.sendMessage(msg);
	}

	/**
	 * 다운로드 작업 종료시 처리사항.
	 */
	@Override
	public void endAlterDialog(boolean end) {
	
		Message msg = handler.obtainMessage();
	   	Bundle b = new Bundle();
	   	b.putInt("type",PROCESS_END);
	   	b.putBoolean("end", end);
	    msg.setData(b);
	    handler.sendMessage(msg);
	}
	
	/**
     * ▣ 메시지 핸들러
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes with no matching branch are ignored.
            int type = msg.getData().getInt("type");
            if(type == PROCESS_COUNT) updateProcessDialog(msg);
            else if(type == PROCESS_CHANGE) changeDialogTitleAndMessage(msg);
            else if(type == PROCESS_END) endAlterDialog(msg);
            else if(type == PROCESS_MAXINIT) setMaxAlterDialog(msg);
            else if(type == SHOW_ALTER_DIALOG) setMaxAlterDialog(msg);
            else if(type == ON_CREATE) onCreateDialog();
            else if(type == INIT_TEXT_DIALOG) initTextDialog(msg);
            else if(type == SHOW_DIALOG) showDialog();
        }
        
        // Replaces any earlier dialog with a new one. It cannot be cancelled by the user, so it
        // closes only through an end message.
        private void onCreateDialog(){
        	   progressDialog = new CustomProgressDialog(parentContext);
		       progressDialog.setCancelable(false);
        }
        
        private void initTextDialog(Message msg){
        	String title = msg.getData().getString("title");
	       	String message = msg.getData().getString("message");
	    	progressDialog.setTitle(title);
	    	progressDialog.setMessage(message);
        }
        
        private void showDialog(){
        	 progressDialog.show();
        }
        
        // The dialog is dismissed only when end is true and the dialog exists; end false leaves it
        // open.
        private void endAlterDialog(Message msg){
        	boolean end = msg.getData().getBoolean("end");
    		if(end && progressDialog != null){
    			progressDialog.dismiss();
    		}
        }

        private void updateProcessDialog(Message msg){
    		int total = msg.getData().getInt("total");
    		// A total above max is dropped; a total equal to max fills the bar.
    		if(total <= progressDialog.getMax()){
    		 progressDialog.setProgress(total);
    		}
    	}
        
        private void changeDialogTitleAndMessage(Message msg){
        	String title = msg.getData().getString("title");
        	String message = msg.getData().getString("message");
        	progressDialog.setTitle(title);
        	progressDialog.setMessage(message);
        }
        
        // A message without "max" gives 0. A later total is then applied only when it is 0 or
        // less.
        private void setMaxAlterDialog(Message msg){
        	int max = msg.getData().getInt("max");
        	progressDialog.setMax(max);
        }
        
    };
}
