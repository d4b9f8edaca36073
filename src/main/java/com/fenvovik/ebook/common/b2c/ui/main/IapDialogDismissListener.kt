/*
 * Dialog callback that simply dismisses whichever dialog it receives.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import android.content.DialogInterface

internal object IapDialogDismissListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { dialog.dismiss() }
}
