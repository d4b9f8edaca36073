package com.fenvovik.ebook.common.b2c.common.util

import android.app.Dialog
import android.content.Context

class DialogFactory protected constructor() : Dialog(null) {
    companion object{
        /**
         * Builds a new CustomDialog on each call and never returns null.
         */
        fun createDialog(context: Context): CustomDialog? {
            return CustomDialog(context)
        }
    }
}
