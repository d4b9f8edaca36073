package com.fenvovik.ebook.common.b2c.model

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import b9.c_2

/**
 * Whoever holds filePathCallback must pass it exactly one value (null on cancel), or later file
 * choosers stall.
 */
data class FileChooserModel(

    @field:c_2("filePathCallback")
    var filePathCallback: ValueCallback<Array<Uri>>?,
    @field:c_2("fileChooserParams")
    var fileChooserParams: WebChromeClient.FileChooserParams?
)
