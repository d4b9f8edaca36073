/*
 * Forwards WebChromeClient events to LiveData that a hosting screen observes: load progress,
 * child-window open and close requests, and file-chooser requests. Popups are not created here.
 * onCreateWindow passes resultMsg to windowMessage, and the observer must supply the new WebView
 * through that message. One FileChooserModel is reused, so only one chooser callback is pending at
 * a time.
 */
package com.fenvovik.ebook.common.b2c.common.web

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvovik.ebook.common.b2c.model.FileChooserModel
import logging.AppLog

open class KWebChromeClient(private val activity: Activity) : WebChromeClient() {
    private val progressLiveData = MutableLiveData<Int>()
    /**
     * Pairs the message to answer with a new WebView and the opener's current URL, or an empty
     * string if it has none.
     */
    var windowMessage = MutableLiveData<Pair<Message, String>>()
        private set
    /**
     * Receives the WebView whose window was closed by script.
     */
    var windowWebView: MutableLiveData<WebView> = MutableLiveData<WebView>()
        private set

    private val fileChooserLiveData = MutableLiveData<FileChooserModel>()

    /**
     * Shared holder republished on every chooser request; the observer answers through its
     * filePathCallback.
     */
    private var fileChooserModel: FileChooserModel =
            FileChooserModel(null, null)

    fun getFileChooserLiveData(): LiveData<FileChooserModel> {
        return fileChooserLiveData
    }

    fun getProgressLiveData(): LiveData<Int> {
        return progressLiveData
    }

    override fun onCloseWindow(view: WebView?) {
        AppLog.logDebug("webview", "onCloseWindow : ${view?.url}")
        windowWebView.setValue(view)
        super.onCloseWindow(view)
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        AppLog.logDebug("webview", "onCreateWindow : ${view.url}")
        windowMessage.setValue(Pair(resultMsg, view.url ?: ""))
        return true
    }

    /**
     * Grants only the protected-media resource; any other request goes to the default handling,
     * which denies it.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        val resources = request?.resources
        if (request != null && resources != null && resources.contains(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
            request.grant(arrayOf(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
        } else {
            super.onPermissionRequest(request)
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        progressLiveData.setValue(newProgress)
    }

    /**
     * Returning true tells the WebView the chooser is handled, so the observer must eventually
     * answer filePathCallback.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        AppLog.logMessage("show file chooser")
        // Double check that we don't have any existing callbacks
        if (fileChooserModel.filePathCallback != null) {
            fileChooserModel.filePathCallback!!.onReceiveValue(null)
        }
        fileChooserModel.filePathCallback = filePathCallback
        fileChooserModel.fileChooserParams = fileChooserParams

        fileChooserLiveData.setValue(fileChooserModel)

        return true
    }
}
