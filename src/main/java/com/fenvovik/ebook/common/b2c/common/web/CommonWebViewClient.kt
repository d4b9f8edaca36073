/*
 * Routes a WebView's navigation. App-scheme links are dispatched by their authority to a download
 * launch, the login screen, the library, an external viewer or an in-app web view. SMS, store,
 * intent, external-browser and non-whitelisted links are handed off outside the WebView. Page
 * start, finish and error events are republished through LiveData getters that a hosting screen
 * observes, using setValue on the main thread where WebView callbacks arrive. A useWhiteList flag,
 * shared by onPageStarted and shouldOverrideUrlLoading, decides whether unlisted hosts leave the
 * WebView; the download path fills schemeData before restarting MainActivity with it.
 */
package com.fenvovik.ebook.common.b2c.common.web

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.common.DevSettings
import com.fenvovik.ebook.common.b2c.manager.RefreshTokenManager
import com.fenvovik.ebook.common.b2c.model.SchemeData
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity
import com.fenvovik.ebook.common.b2c.util.BookParamParser
import com.fenvovik.ebook.common.b2c.util.StoreLauncher
import logging.AppLog
import java.net.URI
import java.net.URLDecoder

class CommonWebViewClient(private val activity: BaseAppCompatActivity) : WebViewClient() {
    private val logTag = "CommonWebViewClient"
    /**
     * Filled by parseSchemeData and read right after in goWebDownload; it stays null until a
     * download link parses, then keeps the last parsed book.
     */
    private var schemeData: SchemeData? = null
    /**
     * When true, hosts not on UrlWhiteList are sent to the external browser. Starts true, is
     * turned off by a bypass host and back on by a whitelisted host; see updateWhiteList.
     */
    private var useWhiteList = true

    /**
     * Each of these carries the latest URL for its event; errorUrl only ever receives about:blank,
     * on an unsupported-scheme error.
     */
    private val startedUrl = MutableLiveData<String>()
    private val finishedUrl = MutableLiveData<String>()
    private val errorUrl = MutableLiveData<String>()

    // 외부 link 직접 웹뷰 연결 URL
    private val webviewUrl = MutableLiveData<String>()

    // SMS link URL
    private val smsUrl = MutableLiveData<String>()

    /**
     * Carries the result code returned from LoginActivity after an app-scheme login link.
     */
    private val errorCodeLiveData = MutableLiveData<Int>()

    fun getErrorCode(): LiveData<Int> {
        return errorCodeLiveData
    }

    fun getFinishedUrl(): LiveData<String> {
        return finishedUrl
    }

    fun getStartedUrl(): LiveData<String> {
        return startedUrl
    }

    fun getErrorUrl(): LiveData<String> {
        return errorUrl
    }

    fun getWebviewUrl(): LiveData<String> {
        return webviewUrl
    }

    fun getSmsUrl(): LiveData<String> {
        return smsUrl
    }

    /**
     * When MainActivity.throttleClick(1000) returns false the call is dropped. Otherwise the URI
     * is parsed, and on success MainActivity is restarted with the parsed book and this activity
     * finishes. A parse failure returns quietly, and any exception, such as a null URI, is logged
     * and swallowed.
     */
    fun goWebDownload(aURI: URI?) {
        AppLog.logDebug("test", CommonWebViewClient::class.java.name + "goWebDownload()")
        AppLog.logDebug("test", "uri =====>$aURI")
        try {
            if (!MainActivity.throttleClick(1000)) return
            val ret = parseSchemeData(aURI)
            if (ret) {
                val intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("scheme_type", "download_samsung")
                intent.putExtra("scheme_data", schemeData)
                // CLEAR_TASK with NEW_TASK clears the existing task, so MainActivity starts alone
                // and reads scheme_type and scheme_data from this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
                AppLog.logDebug(logTag, "goDownload")
            }
        } catch (e: Exception) {
            AppLog.logException("Scheme", e)
        }
    }

    /**
     * Re-posts form data on reload without asking the user.
     */
    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        resend.sendToTarget()
    }

    /**
     * Flushes cookies so those set by the page are persisted, and injects the back-button hook on
     * the store login page. It then publishes the URL and records it as the token manager's
     * previous page.
     */
    override fun onPageFinished(view: WebView, url: String) {
        AppLog.logDebug(logTag, "onPageFinished url=$url")

        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()

        injectBackButtonScript(view, url)
        finishedUrl.setValue(url)
        RefreshTokenManager.getInstance()?.setBeforePage(url)
        super.onPageFinished(view, url)
    }

    /**
     * Publishes the starting URL, or an empty string for null, and re-evaluates the whitelist flag
     * from its host. It then gives the URL to RefreshTokenManager as the next page and for
     * refresh-cookie syncing. A URL without a host passes an empty host to updateWhiteList.
     */
    override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
        AppLog.logDebug(logTag, "onPageStarted url=$url")

        startedUrl.setValue(url ?: "")

        var host = ""
        if (url != null) {
            val uri = Uri.parse(url)
            if (uri != null) {
                val uriHost = uri.host
                if (uriHost != null) {
                    host = uriHost
                }
            }
            updateWhiteList(host)
        }

        // token 동기화
        if (url != null) {
            RefreshTokenManager.getInstance()?.setAfterPage(url)
            RefreshTokenManager.getInstance()?.syncRefreshCookie(url, Uri.parse(url))
        }

        super.onPageStarted(view, url, bitmap)
    }

    // -10: unsupported scheme
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Legacy callback: only an unsupported-scheme failure is acted on, by pointing errorUrl at
        // about:blank; other errors are ignored.
        AppLog.logDebug("test", "onReceivedError()")

        if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
            errorUrl.setValue("about:blank")
        }
    }

    /**
     * WebResourceError getters need API 23, hence the version check. This variant also fires for
     * subresources, not only the main frame, and reacts to the same unsupported-scheme case.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.logDebug("test", "onReceivedError()")
            if (error != null && error.errorCode == ERROR_UNSUPPORTED_SCHEME) {
                errorUrl.setValue("about:blank")
            }
        }
    }

    /**
     * Returns true when the link is handled here and must not load, false to let the WebView load
     * it. Checks run in order: app scheme, sms, store schemes, intent, external-browser URLs, then
     * the host whitelist. Analytics are disabled and the refresh cookie synced on every call,
     * before any branching.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        EBookCaseApplication.getInstance().setAnalyticsEnabled(false)

        AppLog.debugTagged(logTag, "shouldOverrideUrlLoading-url=$url")

        RefreshTokenManager.getInstance()?.syncRefreshCookie(url, Uri.parse(url))

        // If parsing fails, uri stays null and auth becomes empty. An opaque URI such as sms:123
        // parses but has a null authority, and assigning it to the non-null auth throws, so auth
        // is also empty while uri is set.
        var uri: URI? = null
        var auth: String
        try {
            uri = URI(url)
            auth = uri.authority
        } catch (e: Exception) {
            e.printStackTrace()
            auth = ""
        }

        AppLog.debugTagged(logTag, "shouldOverrideUrlLoading-auth=$auth")

        if (url.startsWith(AppConfig.schemeName)) {
            when (auth) {
                "download" -> {
                    goWebDownload(uri)
                    return true
                }

                "login" -> {
                    // The login result code is pushed to errorCodeLiveData for the hosting screen
                    // to react to.
                    activity.launchActivityForResult(Intent(activity, LoginActivity::class.java)) {
                        errorCodeLiveData.setValue(it.resultCode)
                    }
                    return true
                }

                "trlibrary" -> {
                    // Tells MainActivity by local broadcast to show the library, then finishes
                    // this activity and those below it with the same affinity.
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(Intent(MainActivity.myLibraryAction))
                    activity.finishAffinity()
                    return true
                }

                "urlopen" -> {
                    try {
                        // The query of the app-scheme link is itself the target URL, opened by
                        // whatever app handles ACTION_VIEW; failures are only logged.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri!!.query)))
                    } catch (e: Exception) {
                        AppLog.logException("Scheme", e)
                    }
                    return true
                }

                "webview" -> {
                    // The decoded query is published but not loaded here; opening it is left to
                    // the observer.
                    webviewUrl.setValue(uri!!.query)
                }

                else -> return false
            }
            return true
        }

        // The whole sms URL is forwarded unchanged to the smsUrl observer.
        if (url.startsWith("sms")) {
            smsUrl.setValue(url)
            return true
        } else if (url.startsWith("kyobobook") || url.startsWith("tocsoda")) {
            // These two custom store schemes are handed to StoreLauncher.launchExternalApp.
            StoreLauncher.launchExternalApp(activity, url)
            return true
        } else if (url.startsWith("intent")) {
            try {
                // The intent: URI is rebuilt as a browsable Intent with component and selector
                // cleared, so the page cannot name an explicit component. Parse errors are
                // swallowed, and the link is consumed either way.
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                AppLog.infoTagged("gotoApp", "packageName:" + intent.`package`)
                StoreLauncher.handleIntent(activity, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        } else if (UrlWhiteList.isExternalBrowserUrl(url)) {
            // The cast requires this client to be attached to a KWebview; the page is asked to
            // close its window before the URL opens outside.
            AppLog.debugTagged(logTag, "open browser: $url")
            (view as KWebview).closeWindow()
            val context = view.context
            if (context != null) {
                StoreLauncher.openUrl(activity, url)
            }
            return true
        } else {
            // The flag is refreshed from this link's host before the check. Example: with
            // useWhiteList true and a bypass host, the flag turns false and the link loads here.
            // Later links to any host also load here until a whitelisted host turns it back on.
            var host = ""
            if (uri != null) {
                val uriHost = uri.host
                if (uriHost != null) {
                    host = uriHost
                }
            }
            updateWhiteList(host)

            val fullUrl = uri?.toString()
            // URLs containing this pdf path always open outside, and the check runs before the
            // whitelist.
            if (fullUrl != null && fullUrl.contains("kyobobook.co.kr/pdf/pdt")) {
                (view as KWebview).closeWindow()
                val context = view.context
                if (context != null) {
                    StoreLauncher.openUrl(activity, url)
                }
                return true
            }

            // 허용된 url이 아닌 경우 외부 브라우저를 실행한다.
            if (useWhiteList && !UrlWhiteList.isWhiteListed(host)) {
                AppLog.logDebug(logTag, "$url is not white list, open browser")
                (view as KWebview).closeWindow()
                val context = view.context
                if (context != null) {
                    StoreLauncher.openUrl(activity, url)
                }
                return true
            }
        }
        // Reached for whitelisted hosts, or for any host while useWhiteList is off: the WebView
        // loads the URL itself.
        return false
    }

    /**
     * Returns false without touching schemeData when BookParamParser rejects the path. On success
     * it replaces schemeData, URL-decoding each string field up to ttsYn, which also turns + into
     * a space: A%20B+C becomes A B C. Fields from bookSeq on are copied as they are. A null URI
     * throws, which goWebDownload catches.
     */
    private fun parseSchemeData(aURI: URI?): Boolean {
        var path = aURI!!.path
        // replaceFirst removes only the first slash: /a/b becomes a/b.
        if (path.startsWith("/")) {
            path = path.replaceFirst("/".toRegex(), "")
        }

        AppLog.logDebug("test", "path: $path")

        val parser = BookParamParser()
        if (!parser.load(path)) return false
        val book = parser.book
        schemeData = SchemeData().apply {
            this.barCode = URLDecoder.decode(book.barCode)
            this.subBarcode = URLDecoder.decode(book.subBarcode)
            this.orderSeq = URLDecoder.decode(book.orderSeq)
            this.orderNo = URLDecoder.decode(book.orderNo)
            this.classCode = URLDecoder.decode(book.classCode)
            this.className = URLDecoder.decode(book.className)
            this.title = URLDecoder.decode(book.title)
            this.author = URLDecoder.decode(book.author)
            this.publisher = URLDecoder.decode(book.publisher)
            this.coverUrl = URLDecoder.decode(book.coverUrl)
            this.pageCount = URLDecoder.decode(book.pageCount)
            this.cateCode = URLDecoder.decode(book.cateCode)
            this.user_id = URLDecoder.decode(book.userId)
            this.serviceType = URLDecoder.decode(book.serviceType)
            this.fileType = URLDecoder.decode(book.fileType)
            this.epubFileYn = URLDecoder.decode(book.epubFileYn)
            this.epubFileSize = URLDecoder.decode(book.epubFileSize)
            this.downEndDate = URLDecoder.decode(book.downEndDate)
            this.pdfFileYn = URLDecoder.decode(book.pdfFileYn)
            this.pdfFileSize = URLDecoder.decode(book.pdfFileSize)
            this.stp = URLDecoder.decode(book.stp)
            this.sd = URLDecoder.decode(book.sd)
            this.repbarcode = URLDecoder.decode(book.repbarcode)
            this.repTitle = URLDecoder.decode(book.repTitle)
            this.ttsYn = URLDecoder.decode(book.ttsYn)
            this.bookSeq = book.bookSeq
            this.eduPdfFileYn = book.eduPdfFileYn
            this.eduPdfFileSize = book.eduPdfFileSize
            this.zipFileSize = book.zipFileSize
            this.zipFileYn = book.zipFileYn
            this.pageDirection = book.pageDirection
            this.pageScroll = book.pageScroll
            this.dwldExcpYn = book.dwldExcpYn
            this.dwldUrl = book.dwldUrl
        }
        AppLog.logMessage("SchemeReceive Download : " + schemeData!!.title)

        return true
    }

    /**
     * On the store login page, outside EINK builds, rebinds every btn_header_back element so a
     * click calls clickBackButton on the interface named AppConfig.platformName, which KWebview
     * binds to its AndroidBridge. It runs from onPageFinished so the elements exist.
     */
    private fun injectBackButtonScript(view: WebView, url: String) {
        if (url == DevSettings.storeLoginUrl && !EBookCaseApplication.getInstance()
                .isProjectType(EBookCaseApplication.ProjectType.EINK)
        ) {
            val javascript = "var inputs = document.getElementsByClassName('btn_header_back');" +
                    "for (var i = 0; i < inputs.length; i++) {" +
                    "inputs[i].onclick = function() {" +
                    "window." + AppConfig.platformName + ".clickBackButton();" +
                    "};" +
                    "};"
            view.loadUrl("javascript:$javascript")
        }
    }

    /**
     * The flag flips only on a transition: a bypass host turns it off while on, and a whitelisted
     * host turns it on while off. Any other host keeps the current state. A null host changes
     * nothing, and an exception from UrlWhiteList is logged with the flag unchanged.
     */
    private fun updateWhiteList(host: String?) {
        try {
            if (host != null) {
                if (useWhiteList && UrlWhiteList.isBypassHost(host)) {
                    useWhiteList = false
                } else if (!useWhiteList && UrlWhiteList.isWhiteListed(host)) {
                    useWhiteList = true
                }
                AppLog.logDebug(logTag, "useWhiteList = $useWhiteList")
            }
        } catch (e: Exception) {
            AppLog.errorTagged(logTag, e.message.toString())
        }
    }
}
