/*
 * Dismisses the dialog it is given; being stateless, one shared instance suffices.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import android.content.DialogInterface

internal object IapPendingDialogDismissListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { dialog.dismiss() }
}
