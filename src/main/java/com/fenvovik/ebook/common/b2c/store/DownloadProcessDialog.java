package com.fenvovik.ebook.common.b2c.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.CustomProgressDialog;

/**
 * Progress dialog driven through a Handler so progress, title, end and alert requests can be
 * posted as messages carrying an int "type" plus typed Bundle extras.
 */
public class DownloadProcessDialog implements IGuiControl {
	
	public static final int		PROCESS_COUNT      = 0;
	public static final int		PROCESS_CHANGE     = 1;
	public static final int		PROCESS_END        = 2;
	public static final int		PROCESS_MAXINIT    = 3;
	public static final int     SHOW_ALTER_DIALOG  = 4;
	
	private CustomProgressDialog progressDialog;
	private Context parentContext;
        
    public void setParentContext(Context parentContext) {
		this.parentContext = parentContext;
	}
    
    public Context getParentContext() {
		return parentContext;
	}
	
    /**
     * 
     * onCreateDialog Setting 시 사용시킬수 있게 리턴시킨다.
     * @param context
     * @param tTitle
     * @param tMessage
     * @param maxPosting
     * @return
     */
	public Dialog onCreateDialog(Context context, String tTitle, String tMessage, int maxPosting) {
		
		// Registers this instance as the shared GuiControlHandler's output target, so a later
		// onCreateDialog on another instance replaces it.
		GuiControlHandler guiControl = GuiControlHandler.getInstance();
		guiControl.setOutputObj(this);
		
		// The alert built in the handler uses this context, so an alert posted before
		// onCreateDialog has no context to inflate from.
		parentContext = context;
		
		progressDialog = new CustomProgressDialog(context);
    	
		progressDialog.setTitle(tTitle);
		progressDialog.setMessage(tMessage);
		
	    progressDialog.setMax(maxPosting);
        // Not cancelable, so the dialog only goes away through endAlterDialog or a PROCESS_END
        // message with end set.
        progressDialog.setCancelable(false);
        
        return progressDialog;
	}
	
	public void setMessage(String tMessage) {
		progressDialog.setMessage(tMessage);
	}
	
	public void setMax(int maxPosting) {
		progressDialog.setMax(maxPosting);
	}
	
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void showDialog() {
		progressDialog.show();
	}

	public void setTitle(String tTitle) {
		progressDialog.setTitle(tTitle);
	}
	

	/**
	 * Alert Box
	 * 해당 (텍스트,안내문구) 와 단순히 Alert에러 메시지에 사용된다.
	 * @param tTitle 제목명
	 * @param tMessage 내용 문구
	 */
	public void showDialog(String tTitle, String tMessage) {

		// Posted instead of shown directly so the alert is built on the handler's thread even when
		// called from a worker thread.
		Message msg	 = handler.obtainMessage();
		Bundle b = new Bundle();
		
		b.putInt("type",SHOW_ALTER_DIALOG);
		b.putString("title",tTitle);
		b.putString("message",tMessage);
		msg.setData(b);
		handler.sendMessage(msg);

	}

	/**
	 * 결과에 대한 안내알림(Alert) 통보받거나, 해야되는경우 실행
	 * @param end - 종료구분
	 */
	@Override
	public void endAlterDialog(boolean end) {
		// Unlike the message path, this dismisses regardless of the end flag.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 결과에 대한 안내알림(Alert) 상황에 따른 업데이트 설정
	 * 
	 * @param posting - 현재의 진행시켜야할 값을 세팅한다.
	 */
	@Override
	public void updateProcessDialog(int posting) {
		progressDialog.setProgress(posting);
	}
    
	/**
	 * 결과에 대한 안내알림(Alert) 타이틀, 그리고, 진행시 안내알림(Alert) 텍스트 설정
	 * @param tTitle 타이틀명
	 * @param tMessage 안내알림(Alert) 텍스트 명
	 */
	public void changeDialogTitleAndMessage(String tTitle, String tMessage) {
		progressDialog.setTitle(tTitle);
		progressDialog.setMessage(tMessage);
	}
	
	/**
	 * 결과에 대한 안내알림(Alert) 최대 진행시켜야될값 설정
	 * @param max 최대 진행될값
	 */
	public void setMaxAlterDialog(int max) {
		progressDialog.setMax(max);
	}
	
	/**
     * ▣ 메시지 핸들러
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            if(type == PROCESS_COUNT) updateProcessDialog(msg);
            else if(type == PROCESS_CHANGE) changeDialogTitleAndMessage(msg);
            else if(type == PROCESS_END) endAlterDialog(msg);
            else if(type == PROCESS_MAXINIT) setMaxAlterDialog(msg);
            else if(type == SHOW_ALTER_DIALOG) alertDialogChk(msg);
        }
        
        private void endAlterDialog(Message msg){
        	boolean end = msg.getData().getBoolean("end");
    		// A PROCESS_END message whose "end" flag is missing reads as false and leaves the
    		// dialog open.
    		if(end && progressDialog != null){
    			progressDialog.dismiss();
    		}
        }

        private void updateProcessDialog(Message msg){
    		int total = msg.getData().getInt("total");
    		// Progress is only applied while total does not exceed the current max, so a total
    		// equal to max fills the bar; a max of 100 with total 101 is ignored.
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
        
        private void setMaxAlterDialog(Message msg){
        	int max = msg.getData().getInt("max");
        	progressDialog.setMax(max);
        }
        
        // Shows a one-button alert; the OK listener does nothing beyond the button's own closing
        // of the dialog.
        public void alertDialogChk(Message msg){
        	
        	final String title = msg.getData().getString("title");
        	final String message = msg.getData().getString("message");
        	
        	BookAlertDialog bookAlertDialog = 
    			new BookAlertDialog(parentContext) {
	            	
	        };
	        
	        bookAlertDialog.setPositiveButton(parentContext.getString(R.string.alert_txt_ok),new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int id) {
    				
    			}
    		});
	        bookAlertDialog.getDialog(title,message);
	        bookAlertDialog.show();
        }
        
    };
	
	/**
	 * 이 클래스에서는 사용하지 않는다.
	 */
	@Override
	public void initTextDialog(String tTitle, String tMessage) {
		
	}

	@Override
	public void onCreateDialog(Context context) {
		
		
	}

	@Override
	public void setMaxDialog(int max) {
		
		
	}

/**
 * 동페이지 작업시 부모페이지 알람작업처리
 */
	public void parentEndAlram() {
		
	}

}
