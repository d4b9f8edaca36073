/*
 * A WebView subclass that sets up its own settings, cookies and two JavaScript bridges at
 * construction. It attaches the app's clients when the hosting activity calls
 * setCommonChromeClient and setCommonWebViewClient. Those setters must run before the lateinit
 * client fields are read, or an UninitializedPropertyAccessException is thrown. Every
 * loadUrl(String), including the javascript: loads from CommonWebViewClient, goes out with
 * DeviceUtil.buildHeaders.
 */
package com.fenvovik.ebook.common.b2c.common.web

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.webkit.WebViewFeature
import app.prefs.AppPreferences
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import logging.AppLog
import jsbridge.AndroidBridge
import jsbridge.WebviewJavascriptBridge

class KWebview : WebView {
    lateinit var commonChromeClient: KWebChromeClient
    lateinit var commonViewClient: CommonWebViewClient
    lateinit var androidBridge: AndroidBridge
    lateinit var webviewJavascriptBridge: WebviewJavascriptBridge
    lateinit var jsObserver: Observer<String>

    /**
     * Init blocks run before the constructor body, so jsObserver is set before initSettings; it
     * discards every value.
     */
    init {
        jsObserver = Observer {
            ignoreJsValue(it)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so initSettings runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initSettings()
    }

    /**
     * CommonWebViewClient calls this before handing a URL to an outside app or browser.
     */
    fun closeWindow() {
        evaluateJavascript("javascript:window.close()") { logWindowClosed(it) }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initSettings() {
        settings.apply {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            javaScriptCanOpenWindowsAutomatically = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            allowFileAccess = true

            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            // A textZoom of 100 ignores the system font scale.
            textZoom = 100

            val defUserAgent = userAgentString
            // The stock user agent is passed to DeviceUtil.buildUserAgent, so the result can build
            // on it.
            userAgentString = DeviceUtil.buildUserAgent(defUserAgent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
            ) {
                // Theme value 1 turns forced dark on and any other value turns it off. This
                // applies only on API 29+ when the WebView supports FORCE_DARK.
                val theme = AppPreferences.getInstance().getTheme()
                val mode = if (theme == 1) {
                    WebSettings.FORCE_DARK_ON
                } else {
                    WebSettings.FORCE_DARK_OFF
                }
                forceDark = mode
            }

            setSupportMultipleWindows(true)
            pluginState = WebSettings.PluginState.ON
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may never load http resources.
            this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            CookieManager.getInstance()?.apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(this@KWebview, true)
            }
            // This lets the whole page be drawn rather than only the visible part, and it affects
            // every WebView in the process.
            WebView.enableSlowWholeDocumentDraw()
        }

        requestInitialFocus()

        androidBridge = AndroidBridge()
        webviewJavascriptBridge = WebviewJavascriptBridge()

        settings.defaultTextEncodingName = "utf-8"

        // Page scripts reach these objects as window properties named by bridgeName and
        // platformName; the injected back-button script uses the latter. Added interfaces become
        // visible from the next page load.
        addJavascriptInterface(webviewJavascriptBridge, AppConfig.bridgeName)
        addJavascriptInterface(androidBridge, AppConfig.platformName)
    }

    fun requestInitialFocus() {
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus(FOCUS_DOWN)
    }

    fun pauseMmPlayer() {
        evaluateJavascript("document.querySelectorAll('video,audio').forEach(function(m){m.pause()})") { logMmPlayerStop(it) }
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url, DeviceUtil.buildHeaders())
    }

    /**
     * GONE is dropped. Any other visibility, including INVISIBLE, is passed on as VISIBLE, so
     * WebView keeps treating its window as shown.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility == View.GONE) {
            return
        }
        super.onWindowVisibilityChanged(View.VISIBLE)
    }

    /**
     * Each call creates a fresh client bound to the given activity and replaces the previous one.
     */
    fun setCommonChromeClient(act: BaseAppCompatActivity) {
        commonChromeClient = KWebChromeClient(act)
        webChromeClient = commonChromeClient
    }

    /**
     * Each call creates a fresh client bound to the given activity; the LiveData of any earlier
     * client stops receiving events.
     */
    fun setCommonWebViewClient(act: BaseAppCompatActivity) {
        commonViewClient = CommonWebViewClient(act)
        webViewClient = commonViewClient
    }

    companion object {
        private fun ignoreJsValue(value: String?) {

        }

        private fun logMmPlayerStop(value: String) {
            AppLog.debugTagged("webview", "mmplayer stop")
        }

        private fun logWindowClosed(value: String) {
            AppLog.debugTagged("webview", "window closed")
        }
    }

}
