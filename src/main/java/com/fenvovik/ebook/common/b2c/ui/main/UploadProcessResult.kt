/*
 * Turns a file-chooser activity result into the URI array expected by the web view's pending
 * file-path callback, then clears that callback. Failed or cancelled results are still reported,
 * so the page is not left waiting for an answer.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import com.fenvovik.ebook.common.b2c.model.FileChooserModel

internal class UploadProcessResult(
    private val model: FileChooserModel,
    private val cameraUri: Uri?,
) : (ActivityResult) -> Unit {

    override fun invoke(result: ActivityResult) {
        // Non-OK results go through parseResult, which yields null for them on newer platforms;
        // older ones receive null directly.
        if (result.resultCode != Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                model.filePathCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                )
            } else {
                model.filePathCallback?.onReceiveValue(null)
            }
        } else {
            var intent = result.data
            // Fall back to the camera output when the picker returned no data
            if ((intent == null || intent.data == null) && cameraUri != null) {
                intent = Intent().apply { data = cameraUri }
            }
            // On Lollipop and later parseResult reads the possibly substituted intent, so a camera
            // capture reaches the page even when the picker returned nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                model.filePathCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(result.resultCode, intent)
                )
            } else {
                val data = result.data!!.data
                model.filePathCallback?.onReceiveValue(arrayOf(data!!))
            }
        }
        // Cleared on every path, since a file-path callback may be answered only once.
        model.filePathCallback = null
    }
}
