/*
 * Shows a modal message dialog built from the fenvovik_dialog layout, which only its button can
 * close, and only if the caller's listener dismisses it. Its setters return the dialog so calls
 * can be chained. A view that is missing from the layout is null, and the setters then do nothing.
 */
package com.fenvovik.ebook.common.b2c.common.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.TextView
import com.fenvovik.ebook.common.b2c.R

class MessageDialog(context: Context) : Dialog(context) {
    private val title_view: TextView?
    private val message_view: TextView?
    private val confirm_button: Button?

    init {
        // Together with setCancelable(false), neither touching outside nor pressing back closes
        // the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The transparent window background lets the shape drawn by the inflated layout show
        // without the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = layoutInflater.inflate(R.layout.fenvovik_dialog, null)
        title_view = view.findViewById(R.id.title_view)
        message_view = view.findViewById(R.id.message_view)
        confirm_button = view.findViewById(R.id.confirm_button)
        setContentView(view)
    }

    fun setButtonTitle(buttonTitle: String): MessageDialog {
        confirm_button?.setText(buttonTitle)
        return this
    }

    /**
     * A click passes this dialog to the listener and does not dismiss it, so the listener has to
     * call dismiss() itself.
     */
    fun setOnConfirmListener(listener: (DialogInterface) -> Unit): MessageDialog {
        confirm_button?.setOnClickListener { view ->
            listener.invoke(
                this@MessageDialog
            )
        }
        return this
    }

    fun setMessage(message: String): MessageDialog {
        message_view?.setText(message)
        return this
    }
}
