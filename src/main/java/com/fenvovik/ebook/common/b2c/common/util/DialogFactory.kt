package com.fenvovik.ebook.common.b2c.common.util

import android.content.Context
import com.fenvovik.ebook.common.b2c.common.lifecycle.LoadingDialog

class DialogFactory protected constructor() {
    companion object{
        /**
         * Builds a new LoadingDialog on each call and never returns null.
         */
        fun createDialog(context: Context): LoadingDialog {
            return LoadingDialog(context)
        }
    }
}
