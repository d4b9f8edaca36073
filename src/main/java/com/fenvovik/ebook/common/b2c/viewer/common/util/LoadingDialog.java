/*
 * A non-cancelable progress dialog whose message is set and shown by posting every change to the
 * UI thread of the Activity passed in. The resource helpers resolve a string and pass it to
 * showMessage, which either updates an open dialog or shows it.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.module.util.AppLog;

public class LoadingDialog extends ProgressDialog{

	private Context context = null;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogStyle);

		this.context = context;
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
            	setCancelable(false);
            	setMessage(context.getResources().getString(R.string.viewer_loading_comment));
            }
        });
    }
    
    public void showMessageRes(final int resId) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
            	showMessage(getContext().getResources().getString(resId));
            }
        });
    }

    /**
     * The message is set in both branches, and show() is called only when the dialog is hidden, so
     * repeated calls just replace the text. Exceptions are logged, not thrown.
     */
    public void showMessage(final CharSequence message) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run(){
            	try{
            		if (isShowing()) {
            			setMessage(message);
            		} else {
	                	setMessage(message);
            			show();
            		}
            	}catch(Exception e){
            		AppLog.error2("Viewer", e);
            	}
            }
        });
    }

    public void showSyncMessage() {
        showMessageRes(R.string.viewer_alert_txt_menual_sync);
    }

    public void showLoadingMessage() {
        showMessageRes(R.string.viewer_loading_comment);
    }
}
