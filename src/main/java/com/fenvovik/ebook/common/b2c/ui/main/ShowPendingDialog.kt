/*
 * Shows the pending dialog at most once per shared reference: a non-null element returns early,
 * otherwise the activity's dialog is stored first and then shown, so later calls see it.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import com.fenvovik.ebook.common.b2c.common.util.MessageDialog
import kotlin.jvm.internal.Ref

internal fun showPendingDialog(activity: KStoreHubActivity, dialog: Ref.ObjectRef<MessageDialog>) {
    if (dialog.element != null) return
    dialog.element = KStoreHubActivity.getPendingDialog(activity)
    dialog.element!!.show()
}
