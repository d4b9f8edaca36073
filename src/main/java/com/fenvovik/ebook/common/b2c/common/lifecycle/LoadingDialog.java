/*
 * A progress dialog that cannot be cancelled and shows the loading message from string resources
 * as soon as it is constructed.
 */
package com.fenvovik.ebook.common.b2c.common.lifecycle;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenvovik.ebook.common.b2c.R;

public class LoadingDialog extends ProgressDialog {
	
	private int messageResId = R.string.viewer_loading_comment;

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        
        setMessage(context.getResources().getString(messageResId));
    }

}
