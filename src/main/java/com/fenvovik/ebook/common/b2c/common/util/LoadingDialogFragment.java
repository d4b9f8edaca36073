package com.fenvovik.ebook.common.b2c.common.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Wait indicator shown as a fragment while a background job runs: a spinning progress dialog
 * without text, which the back key does not close.
 */
public class LoadingDialogFragment extends DialogFragment {

    public LoadingDialogFragment() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
