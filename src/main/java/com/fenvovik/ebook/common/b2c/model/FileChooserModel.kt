/*
 * Bundles a pending WebView file-chooser request: the callback that delivers the chosen Uris, plus
 * the parameters describing that request.
 */
package com.fenvovik.ebook.common.b2c.model

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable vars, so a handled request can be cleared by setting them to null.
 */
data class FileChooserModel(

    @field:SerializedName("filePathCallback")
    var filePathCallback: ValueCallback<Array<Uri>>?,
    @field:SerializedName("fileChooserParams")
    var fileChooserParams: WebChromeClient.FileChooserParams?
)
