/*
 * Hosts the store web page in a KWebview and answers the page's JavaScript bridge calls with
 * native features: Google sign-in, biometrics, location, sharing, file picking, in-app billing and
 * login-token storage. onCreate builds StoreHubViewModel before initLayout, which inflates the
 * layout and wires every LiveData observer; answers go back to the page through
 * storeHubViewModel.callbackToWeb or the jsCommand scripts. Popup windows opened by the page
 * become extra KWebviews stacked in subLayout, and back presses and window closing act on the
 * top-most one first. Login state lives in AppPreferences and WebView cookies; after each page
 * load the accessToken cookie decides between a native login and a logout broadcast. What finish
 * returns depends on resultIntent, filled by a successful login, or on the IN_APP_REVIEW extra.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.biometric.BiometricPrompt
import androidx.databinding.DataBindingUtil
import androidx.work.WorkInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import endpoints.ApiClient
import endpoints.ApiRequest
import endpoints.Endpoint
import com.google.gson.GsonBuilder
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.common.CommonDialogs
import com.fenvovik.ebook.common.b2c.common.DevSettings
import com.fenvovik.ebook.common.b2c.common.billing.KBillingModule
import com.fenvovik.ebook.common.b2c.common.util.DialogFactory
import com.fenvovik.ebook.common.b2c.common.util.GoogleSignInUtil
import com.fenvovik.ebook.common.b2c.common.lifecycle.LoadingDialog
import com.fenvovik.ebook.common.b2c.common.util.MessageDialog
import com.fenvovik.ebook.common.b2c.common.web.KWebview
import com.fenvovik.ebook.common.b2c.common.web.bridge.model.BridgeMethod
import com.fenvovik.ebook.common.b2c.manager.PushSettingsManager
import com.fenvovik.ebook.common.b2c.manager.RefreshTokenManager
import com.fenvovik.ebook.common.b2c.model.FileChooserModel
import com.fenvovik.ebook.common.b2c.model.SettingInfo
import com.fenvovik.ebook.common.b2c.model.UserInfo
import com.fenvovik.ebook.common.b2c.ui.RefreshLayout
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity
import com.fenvovik.ebook.common.b2c.ui.settings.DeviceListActivity
import com.fenvovik.ebook.common.b2c.util.BooleanUtil
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import com.fenvovik.ebook.common.b2c.util.LocationPermissionUtil
import com.fenvovik.ebook.common.b2c.util.LocationUtil
import com.fenvovik.ebook.common.b2c.util.PermissionModel
import com.fenvovik.ebook.common.b2c.util.SettingsNavigator
import com.fenvovik.ebook.common.b2c.util.StringUtil2
import com.fenvovik.ebook.common.b2c.util.TimeUtil
import com.fenvovik.ebook.common.b2c.util.biometrics.BiometricUtil
import com.fenvovik.ebook.common.b2c.viewmodel.BillingViewModel
import com.fenvovik.ebook.common.b2c.viewmodel.BillingViewModelFactory
import com.fenvovik.ebook.common.b2c.viewmodel.GoogleAccessViewModel
import com.fenvovik.ebook.common.b2c.viewmodel.GoogleAccessViewModelFactory
import com.fenvovik.ebook.common.b2c.viewmodel.StoreHubViewModel
import app.db.BookDao
import app.ui.binding.HubBindingBase
import logging.AppLog
import app.prefs.AppPreferences
import orientation.ScreenOrientationHelper
import viewer.ToastHelper

import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.Base64
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class KStoreHubActivity : BaseAppCompatActivity() {

    /**
     * Set in initLayout; the observers and lifecycle overrides all read it, so nothing that
     * touches views may run before initLayout.
     */
    private lateinit var mBinding: HubBindingBase

    /**
     * Last URL reported as finished by the main view or any popup view; it is written only in the
     * finished-URL observer.
     */
    private var currentUrl: String? = null
    private var titleText: String? = null
    /**
     * Holds the confirm popup from a "1000" login result, so a repeated result dismisses the
     * earlier popup before showing another.
     */
    private var dialog: Dialog? = null
    private lateinit var mBiometricUtil: BiometricUtil

    /**
     * lazy, so the view model is first created in observeWorkInfo during initLayout.
     */
    private val billingViewModel: BillingViewModel by lazy { ViewModelProvider(this, BillingViewModelFactory(application))[BillingViewModel::class.java] }
    /**
     * Built by hand in onCreate with a LocationUtil before initLayout, because initLayout observes
     * it and passes it the launch intent.
     */
    private lateinit var storeHubViewModel: StoreHubViewModel
    private val googleAccessViewModel: GoogleAccessViewModel by lazy { ViewModelProvider(this, GoogleAccessViewModelFactory(GoogleSignInUtil(application)))[GoogleAccessViewModel::class.java] }
    private val loadingDialog: LoadingDialog by lazy { DialogFactory.createDialog(this) }

    /**
     * Created with the activity itself; startBilling sets it up again and reconnects for each
     * purchase request from the page.
     */
    val billingModule = KBillingModule(this)

    // 인앱 리뷰 화면에서 진입했는지 여부
    private var inAppReview = false
    /**
     * Filled by onLoginSuccess; when it is non-null, finish returns it with RESULT_OK. It is reset
     * to null each time the layout is built.
     */
    private var resultIntent : Intent? = null

    /**
     * Carries noisy-audio actions from earphoneReceiver to observeAudioNoisy.
     */
    var noisySubject: PublishSubject<String> = PublishSubject.create()
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * Registered in initLayout and unregistered in onDestroy; it only forwards
     * ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and ignores every
     * other action.
     */
    private val earphoneReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            AppLog.info5("onReceive state = " + intent.action)
            intent.action?.let {
                if (it == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                    AppLog.logDebug("", "earphoneReceiver called")
                    noisySubject.onNext(it)
                }
            }
        }
    }

    /**
     * throttleFirst passes the first event and drops the rest for 500 ms, so broadcasts at 0 ms,
     * 200 ms and 600 ms give two pauses, at 0 and 600. The subscription is kept in disposables and
     * ended in onDestroy.
     */
    private fun observeAudioNoisy() {
        val obs = noisySubject
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .observeOn(yc.SchedulerProvider.mainThread())
            .subscribe(::pauseWebMedia)
        disposables.add(obs)
    }

    private fun pauseWebMedia(s: String) {
        AppLog.logDebug("", "pause web media")
        // Pauses media only in the main hub view, not in popup views in subLayout.
        mBinding.viewHub.pauseMmPlayer()
    }

    /**
     * Builds the screen and wires all observers; it must run once, after storeHubViewModel exists.
     * The default title bar (back shown, complete text and library hidden) is changed further down
     * for the EINK project type.
     */
    private fun initLayout() {
        resultIntent = null
        mBinding = DataBindingUtil.setContentView<HubBindingBase>(this, R.layout.activity_store_hub_page).apply {
            viewHub.setCommonWebViewClient(this@KStoreHubActivity)
            viewHub.setCommonChromeClient(this@KStoreHubActivity)

            titlebarSub.backButton.run {
                visibility = View.VISIBLE
                setOnClickListener { finish() }
            }
            titlebarSub.completeText.run {
                visibility = View.GONE
                setOnClickListener { finish() }
            }
            titlebarSub.libraryButton.visibility = View.GONE
            // The error layout's retry reloads the main view, while the network retry opens the
            // system Wi-Fi settings instead.
            layoutHubErrorRetry.setOnClickListener {
                mBinding.viewHub.reload()
            }

            layoutHubErrorNetworkRetry.setOnClickListener {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
        // Runs before any URL is loaded, so when no user ticket is stored, old WebView cookies are
        // gone before the store page reads them.
        clearCookiesIfNeeded()

        setWebViewObserve(mBinding.viewHub)
        setJSBridgeObserve(mBinding.viewHub)
        setGoogleAccessObserve()
        observeWorkInfo()
        setRefreshCallback()
        observeAudioNoisy()
        // Called after the observers above are registered; the URL the view model publishes is
        // loaded by the url observer set in setWebViewObserve.
        storeHubViewModel.init(intent, this)

        titleText = getString(R.string.store)
        // On EINK builds the bar shows the complete text and library button instead of back, and
        // the title becomes the login-info string.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            mBinding.titlebarSub.completeText.visibility = View.VISIBLE
            mBinding.titlebarSub.backButton.visibility = View.GONE
            mBinding.titlebarSub.libraryButton.visibility = View.VISIBLE
            titleText = getString(R.string.login_info)
        }
        setTitle(titleText!!)
        mBinding.hubLayout.visibility = View.VISIBLE
        mBinding.hubErrorLayout.visibility = View.GONE
        mBiometricUtil = BiometricUtil(this)

        // Read only by finish: when no login result exists, this flag still makes the activity
        // return RESULT_OK.
        inAppReview = intent.getBooleanExtra("IN_APP_REVIEW", false)

        registerReceiver(earphoneReceiver,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        )

        // Gives the bridge this activity; calls from the page then reach the bridge observers
        // registered above.
        mBinding.viewHub.androidBridge.attachActivity(this)
        mBinding.viewHub.setDownloadListener (
            object:DownloadListener{
                // Only blob: downloads are handled, by running a bridge script inside the page;
                // any other download URL is ignored here.
                override fun onDownloadStart(url: String, userAgent: String,
                                             contentDisposition: String, mimetype: String,
                                             contentLength: Long) {
                    // blob URL 은 브릿지 스크립트로 변환하여 다운로드
                    if(url.startsWith("blob:")){
                        mBinding.viewHub.evaluateJavascript(mBinding.viewHub.androidBridge.blobDownloadScript(url),null)
                    }
                }
            }
        )
    }

    /**
     * Only the first WorkInfo of the list is used; an empty list is skipped, so nothing is
     * reloaded for it.
     */
    private fun observeWorkInfo() {
        billingViewModel.workInfos().observe(this) { workInfo ->
            if (workInfo.size == 0) {
                return@observe
            }
            onBillingWorkInfo(workInfo[0])
        }
    }

    /**
     * Every update reloads the main page, but a message dialog appears only once the work has
     * finished. Traced: an empty key_result gives the refund-fail text; key_api "billing" with
     * key_result "0000" and no key_message gives the e-cash success text; key_api "cancelBilling"
     * with "0000" and no message gives the e-cash fail text; "cancelBilling" with another result
     * and no message gives the refund-fail text.
     */
    private fun onBillingWorkInfo(workInfo: WorkInfo) {
        mBinding.viewHub.reload()
        if (workInfo.state.isFinished) {
            // Dismisses the loading dialog shown in the PURCHASED branch of startBilling.
            showLoading(false)
            val data = workInfo.outputData
            val message: String
            if (!data.getString("key_result").isNullOrEmpty()) {
                if (data.getString("key_api") == "billing") {
                    if (data.getString("key_result") != "0000") {
                        message = data.getString("key_message").toString()
                    } else if (!data.getString("key_message").isNullOrEmpty()) {
                        message = data.getString("key_message").toString()
                    } else {
                        message = getString(R.string.billing_charging_e_cash_success)
                    }
                } else if (data.getString("key_api") != "cancelBilling") {
                    // For any key_api other than "billing" and "cancelBilling", the server's
                    // key_message is shown whatever the result code.
                    message = data.getString("key_message").toString()
                } else if (data.getString("key_result") != "0000") {
                    if (data.getString("key_message").isNullOrEmpty()) {
                        message = getString(R.string.billing_charging_refund_fail)
                    } else {
                        message = data.getString("key_message").toString()
                    }
                } else {
                    if (!data.getString("key_message").isNullOrEmpty()) {
                        message = data.getString("key_message").toString()
                    } else {
                        message = getString(R.string.billing_charging_e_cash_fail)
                    }
                }
            } else {
                message = getString(R.string.billing_charging_refund_fail)
            }
            iapDialog(message)
        }
    }


    /**
     * Google sign-in takes two hops: signInRequest supplies an intent plus the page's callback
     * name, the activity result goes to handleSignInResult, and tokenResult then carries the token
     * and callback back. An empty token reaches the page as "N"; a non-empty one as "Y" with the
     * token.
     */
    private fun setGoogleAccessObserve(){
        googleAccessViewModel.signInRequest().observe(this){ pair ->
            val callback = pair.second
            launchActivityForResult(pair.first) { result ->
                googleAccessViewModel.handleSignInResult(result, callback)
            }
        }

        googleAccessViewModel.tokenResult().observe(this){
            storeHubViewModel.callbackToWeb(
                it.second,
                if (it.first.isNotEmpty()) "Y" else "N",
                it.first)
        }
    }

    /**
     * Handles bridge calls from the main hub view only; share and web-viewer calls go to the
     * second bridge observer in setWebViewObserve, which this when does not list. The finishEvent
     * observer closes the activity when the page asks.
     */
    private fun setJSBridgeObserve(webView: KWebview) {
        webView.androidBridge.bridgeEvent().observe(this) {
            AppLog.infoWithTag("bridge", it.toString())
            when (it.method) {
                BridgeMethod.GOOGLE_ACCESS.value -> {
                    // A missing accessType becomes empty text, which googleAccessProcess ignores.
                    googleAccessProcess(it.params?.get("accessType") as String? ?: "", it.callback ?: "")
                }

                // Opens the given URL in an outside browsable activity; a call without params or
                // without url does nothing.
                BridgeMethod.OUT_LINK.value -> {
                    it.params?.let { v ->
                        v["url"]?.let { url ->
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url as String))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            startActivity(intent)
                        }
                    }
                }

                // Answers with two Y/N values: whether biometrics can authenticate, and whether
                // the key is still valid. Below Android M both are "N".
                BridgeMethod.CHECK_AVAILABLE_BIOMETRICS.value -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        storeHubViewModel.callbackToWeb(
                            it.callback,
                            BooleanUtil.toYesNo(mBiometricUtil.canAuthenticate()),
                            BooleanUtil.toYesNo(!mBiometricUtil.isKeyInvalidated())
                        )
                    } else {
                        storeHubViewModel.callbackToWeb(
                            it.callback,
                            "N",
                            "N"
                        )
                    }
                }

                // Below Android M the page gets "N" with an empty second value, the same shape as
                // the unavailable case in showBiometricDialog.
                BridgeMethod.AUTH_BIOMETRICS.value -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showBiometricDialog(it.callback ?: "")
                    } else {
                        storeHubViewModel.callbackToWeb(
                            it.callback,
                            BooleanUtil.toYesNo(false),
                            ""
                        )
                    }
                }

                BridgeMethod.SHOW_BIOMETRICS_SETTINGS.value -> {
                    SettingsNavigator.openSecuritySettings(this)
                }

                // Empty or missing data is dropped without any reply to the page.
                BridgeMethod.SET_MEMBER_INFO.value -> {
                    val data = it.params?.get("data") as String? ?: ""
                    if (data.isNotEmpty()) {
                        storeHubViewModel.setMemberInfo(data)
                    }
                }

                // Replies through the LiveData from memberInfo, using the callback name of this
                // call.
                BridgeMethod.GET_MEMBER_INFO.value -> {
                    storeHubViewModel.memberInfo().observe(this) { v ->
                        storeHubViewModel.callbackToWeb(it.callback, v)
                    }
                }

                BridgeMethod.GET_DEVICE_INFO.value -> {
                    storeHubViewModel.deviceInfo().observe(this) { v ->
                        storeHubViewModel.callbackToWeb(it.callback, v)
                    }
                }

                BridgeMethod.SET_LOGIN_METHOD.value -> {
                    val loginMethod = it.params?.get("loginMethod") as String?
                }

                // Only shows a toast; the download itself is driven by the page.
                BridgeMethod.APPENDIX_DOWNLOAD_ACTIVE.value -> {
                    ToastHelper.showToast(this, "파일 다운로드가 시작되었습니다.")
                }

                // 위치 권한 확인
                BridgeMethod.CHECK_LOCATION_ENABLED.value -> {
                    // Sends the locationEnabled value to the page under this call's callback name.
                    storeHubViewModel.locationEnabled().observe(this) { v ->
                        storeHubViewModel.callbackToWeb(it.callback, v)
                    }
                }

                // 환경설정 > 위치 서비스 페이지으로 이동
                BridgeMethod.SHOW_LOCATION_SETTINGS.value -> {
                    // The event is copied to bridge because inside the result lambda `it` would
                    // name the activity result, not the bridge event. After the user returns from
                    // location settings, the page receives the current locationEnabled value.
                    val bridge = it
                    launchActivityForResult(
                        SettingsNavigator.createLocationSettingsIntent()
                    ) {
                        storeHubViewModel.locationEnabled().observe(this) { v ->
                            storeHubViewModel.callbackToWeb(bridge.callback, v)
                        }
                    }
                }

                // 현재 사용자 위치
                BridgeMethod.GET_LOCATION.value -> {
                    // A missing callback becomes empty text and is passed on to the permission
                    // flow.
                    getCurrentLocation(it.callback ?: "")
                }

                BridgeMethod.SET_AUTO_LOGIN.value -> {
                    AppLog.logDebug("KStoreHubActivity", "BridgeMethod.SET_AUTO_LOGIN ====> ")
                    // as? String leaves autoLogin null for a missing or non-text value, and then
                    // nothing is stored.
                    val autoLogin = it.params?.get("autoLogin") as? String
                    if (autoLogin != null) {
                        AppLog.logDebug("KStoreHubActivity", "autoLogin ====> $autoLogin ")
                        applyAutoLogin(autoLogin)
                    }
                }

                // Stores Expires and refreshToken, writing empty text for each one that is
                // missing, and answers "Y" only for a non-empty token. Example: refreshToken "abc"
                // with no Expires stores "" for Expires and answers "Y", then, because Expires is
                // empty, clears user data and broadcasts a logout.
                BridgeMethod.SET_REFRESH_TOKEN.value -> {
                    AppLog.logDebug("KStoreHubActivity", "BridgeMethod.SET_REFRESH_TOKEN ====> ")
                    val expires = it.params?.get("Expires") as? String
                    if (expires != null) {
                        AppLog.logDebug("KStoreHubActivity", "expires ====> $expires ")
                        AppPreferences.getInstance().setLoginRefreshTokenExpires(expires)
                    } else {
                        AppLog.logDebug("KStoreHubActivity", "expires ====> null ")
                        AppPreferences.getInstance().setLoginRefreshTokenExpires("")
                    }

                    val refreshToken = it.params?.get("refreshToken") as? String
                    if (refreshToken != null) {
                        // The token value is masked in the log.
                        AppLog.logDebug("KStoreHubActivity", "refreshToken ====> **** ")
                        AppPreferences.getInstance().setLoginRefreshToken(refreshToken)
                        storeHubViewModel.callbackToWeb(it.callback, if (refreshToken.isNotEmpty()) "Y" else "N")
                    } else {
                        AppLog.logDebug("KStoreHubActivity", "refreshToken ====> null ")
                        AppPreferences.getInstance().setLoginRefreshToken("")
                        storeHubViewModel.callbackToWeb(it.callback, "N")
                    }

                    // Checked after both writes, so either stored value being empty ends the
                    // session through MainActivity's logout broadcast.
                    val pref = AppPreferences.getInstance()
                    if(pref.getLoginRefreshToken().isEmpty() || pref.getLoginRefreshTokenExpires().isEmpty()) {
                        pref.clearUserData()
                        val intent = Intent(MainActivity.actionLogout)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }

                else -> {
                }
            }
        }
        webView.androidBridge.finishEvent().observe(this) { finish() }
    }
    /**
     * Pull-to-refresh reloads only the main hub view, even when a popup view is on top.
     */
    private fun setRefreshCallback() {
        mBinding.refreshLayout.setCallback(object : RefreshLayout.Callback {
            override fun onRefresh() {
                mBinding.run {
                    viewHub.reload()
                }
            }

        })
    }

    /**
     * Wires one KWebview; it is called for the main view from initLayout and for each popup from
     * createWebView, so the view model's url and title observers are added again for every popup.
     */
    private fun setWebViewObserve(webView: KWebview) {
        storeHubViewModel.url().observe(this) {
            loadUrlWithCache(webView, it)
        }
        storeHubViewModel.title().observe(this) {
           if(it.isNotEmpty()) {
               setTitle(it)
           }
        }
        // Each page start puts the refresh layout in popup mode, which the finished-URL observer
        // turns off again.
        webView.commonViewClient.getStartedUrl().observe(this) { url ->
            mBinding.refreshLayout.setIsPopup(true)
            // Pages under the login URL never change the error layout; other URLs containing
            // "error.ink" show it, and all remaining URLs hide it.
            if (!url.startsWith(AppConfig.getLoginUrl())) {
                if (url.contains("error.ink")) {
                    showErrorView()
                } else {
                    mBinding.viewHub.visibility = View.VISIBLE
                    mBinding.hubErrorLayout.visibility = View.GONE
                }
            }
        }
        // A progress of 100 or more hides the bar; any lower value shows it.
        webView.commonChromeClient.getProgressLiveData().observe(this) {
            if (it >= 100) {
                mBinding.loadingProgressBar.visibility = View.GONE
            } else {
                mBinding.loadingProgressBar.visibility = View.VISIBLE
            }
        }
        // After any page other than about:blank finishes, cookies decide the login state. Stored
        // credentials with neither an accessToken cookie nor a refresh token clear user data and
        // broadcast a logout; no stored credentials start a native login from the accessToken
        // cookie. The early return on logout leaves the refresh spinner and popup mode as they
        // were.
        webView.commonViewClient.getFinishedUrl().observe(this) {
            currentUrl = it
            if (it != "about:blank") {
                if (it.startsWith(AppConfig.getLoginUrl()) || it != "") {
                    // The cookie is read for the store server, not for the page URL that just
                    // finished.
                    val accessToken = readAccessTokenCookie(DevSettings.storeServer)
                    val pref = AppPreferences.getInstance()

                    if(pref.hasUserCredentials() && accessToken == null && pref.getLoginRefreshToken().isEmpty()) {
                        pref.clearUserData()
                        val intent = Intent(MainActivity.actionLogout)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        return@observe
                    }
                    if(!pref.hasUserCredentials()) {
                        loadLoginCookie(it)
                    }
                }

            }
            mBinding.refreshLayout.setRefreshing(false)
            mBinding.refreshLayout.setIsPopup(false)
        }
        // URLs the client hands back, and error pages it picks, are loaded in the same view that
        // reported them.
        webView.commonViewClient.getWebviewUrl().observe(this) {
            webView.loadUrl(it)
        }
        webView.commonViewClient.getErrorUrl().observe(this) {
            webView.loadUrl(it)
        }
        webView.commonViewClient.getErrorCode().observe(this) {
            // For error code -1 the current URL is loaded again and then reloaded.
            if (it == -1) {
                mBinding.viewHub.url?.let { it1 -> mBinding.viewHub.loadUrl(it1) }
                mBinding.viewHub.reload()
            }
        }
        // SMS links go to an app that handles ACTION_SENDTO; when none exists, the exception is
        // only printed.
        webView.commonViewClient.getSmsUrl().observe(this) {
            try {
                startActivity(
                    Intent(Intent.ACTION_SENDTO, Uri.parse(it))
                )
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        // The new-window message carries a WebViewTransport. The new KWebview is created and added
        // to subLayout first; the transport is filled inside post, and sendToTarget then hands the
        // view back to WebView so the page's window opens in it.
        webView.commonChromeClient.windowMessage.observe(this) {
            val newWebView = createWebView()
            newWebView.post {
                val transport = it.first.obj as WebView.WebViewTransport
                transport.webView = newWebView
                it.first.sendToTarget()
            }
            AppLog.debug2("open new window")
        }
        // The request's first, second and third parts go to startBilling as productId, productType
        // and inkMemNo.
        webView.webviewJavascriptBridge.billingRequest().observe(this) {
            this@KStoreHubActivity.startBilling(it.second, it.third, it.first)
        }
        // Registered on every KWebview, popups included. SHOW_WEB_VIEWER and CLOSE_WEB_VIEWER
        // switch the refresh layout's popup flag, which onBackPressed reads.
        webView.androidBridge.bridgeEvent().observe(this) {
            AppLog.infoWithTag("bridge", it.toString())
            when (it.method) {
                BridgeMethod.SHOW_APP_SHARE.value -> {
                    AppLog.infoWithTag("webviewer", "공유하기")
                    val title = it.params?.get("title") as String? ?: ""
                    val contents = it.params?.get("contents") as String? ?: ""
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, title)
                    intent.putExtra(Intent.EXTRA_TEXT, contents)
                    startActivity(Intent.createChooser(intent, null))
                }

                BridgeMethod.SHOW_WEB_VIEWER.value -> {
                    AppLog.infoWithTag("webviewer", "웹뷰어 실행")
                    mBinding.refreshLayout.setPopup(true)

                }

                BridgeMethod.CLOSE_WEB_VIEWER.value -> {
                    AppLog.infoWithTag("webviewer", "웹뷰어 종료")
                    mBinding.refreshLayout.setPopup(false)

                    // Closes the top popup view, or, with none open, calls the base back handling
                    // directly, which skips the history checks in this class's onBackPressed.
                    if (mBinding.subLayout.childCount > 0) {
                        (mBinding.subLayout.getChildAt(mBinding.subLayout.childCount - 1) as KWebview).closeWindow()
                    } else {
                        super.onBackPressed()
                    }
                }
            }
        }
        // Each view gets its own observer for the view model's scripts; a script runs on the main
        // dispatcher and only while that view is attached. The observer is stored on the view so
        // removeJsObserver can detach it later.
        webView.jsObserver = Observer { script ->
            if (webView.isAttachedToWindow) {
                CoroutineScope(Dispatchers.Main).launch {
                    webView.evaluateJavascript(script) { }
                }
            }
        }
        storeHubViewModel.jsCommand()
            .observe(this, webView.jsObserver)
        webView.commonChromeClient.getFileChooserLiveData().observe(this) {
            chooseFile(it)
        }
    }

    /**
     * Used when a popup closes, so jsCommand scripts stop reaching a destroyed view.
     */
    private fun removeJsObserver(webView: KWebview?) {
        webView?.jsObserver?.let {
            storeHubViewModel.jsCommand().removeObserver(it)
        }
    }

    /**
     * Android 13 (TIRAMISU) and later ask only for READ_MEDIA_IMAGES; older versions ask for read
     * and write external storage.
     */
    private fun chooseFile(fileChooserModel: FileChooserModel){
        val permissions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        }
        else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        permissionManager.requestPermissions(permissions){
            onFilePermissionResult(fileChooserModel, it)
        }
    }

    /**
     * The view is added to subLayout before its layout params are changed, because addView
     * supplies the params object that is then set to match the parent in both directions. When the
     * page closes the window, windowWebView triggers removeWebView.
     */
    private fun createWebView(): KWebview = KWebview(this).apply {
        initSettings()
        setCommonWebViewClient(this@KStoreHubActivity)
        setCommonChromeClient(this@KStoreHubActivity)
        setWebViewObserve(this)
        mBinding.subLayout.addView(this)
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        commonChromeClient.windowWebView.observe(this@KStoreHubActivity) { removeWebView(it) }
    }

    /**
     * Detaches the view's script observer, destroys it and removes the last child of subLayout,
     * which is the top-most popup; with no children nothing happens.
     */
    private fun removeWebView(w: WebView?) {
        if (mBinding.subLayout.childCount > 0) {
            val webView = w as KWebview
            removeJsObserver(webView)
            webView.visibility = View.GONE
            webView.destroy()
            mBinding.subLayout.removeViewAt(mBinding.subLayout.childCount - 1)
        }
    }

    /**
     * Granted permissions open the image picker; otherwise the page's chooser is cancelled with
     * null and the permission settings dialog is shown.
     */
    private fun onFilePermissionResult(fileChooserModel: FileChooserModel, permissionModel: PermissionModel){
        if (permissionModel.isAllGranted) {
            val chooserIntent = Intent(Intent.ACTION_PICK).setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "vnd.android.cursor.dir/image"
            )
            uploadProcess(fileChooserModel, null, chooserIntent, false)

        } else {
            uploadProcess(fileChooserModel, null, null, true)
            showPermissionSettingDialog()
        }
    }

    /**
     * The WebView expects one answer per file chooser, so every path passes a value to
     * filePathCallback and then clears it. A picked image gives a one-element array; no pick and
     * no uri give null, which the page receives as a cancel.
     */
    private fun uploadProcess(fileChooserModel: FileChooserModel, uri: Uri?, chooserIntent: Intent?, cancel: Boolean) {
        if (!cancel && chooserIntent != null) {
            launchActivityForResult(chooserIntent) { result ->
                val uris = result?.data?.data?.let { arrayOf(it) } ?: uri?.let { arrayOf(it) }
                fileChooserModel.filePathCallback?.onReceiveValue(uris)
                fileChooserModel.filePathCallback = null
            }
            return
        }
        fileChooserModel.filePathCallback?.onReceiveValue(null)
        fileChooserModel.filePathCallback = null
    }

    /**
     * Cookies are cleared only when the stored user ticket is empty text; removeAllCookie serves
     * releases before Lollipop.
     */
    private fun clearCookiesIfNeeded() {
        if (AppPreferences.getInstance().userTicket == "") {
            val cookieManager = CookieManager.getInstance()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies{}
            } else {
                cookieManager.removeAllCookie()
            }
        }
    }

    /**
     * Example: cookie text "a=1; accessToken=xyz; b=2" splits on ";" into three parts; "
     * accessToken=xyz" trimmed starts with accessToken, and the text after its first "=", "xyz",
     * is returned. No cookie or no matching part gives null.
     */
    private fun readAccessTokenCookie(url: String): String? {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url) ?: return null
        cookies.split(";").forEach {
            if (it.trim().startsWith("accessToken")) {
                val info = it.split("=")
                return info[1]
            }
        }
        return null
    }

    /**
     * Same parsing as readAccessTokenCookie, applied to the refreshToken cookie.
     */
    private fun readRefreshTokenCookie(url: String): String? {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url) ?: return null
        cookies.split(";").forEach {
            if (it.trim().startsWith("refreshToken")) {
                val info = it.split("=")
                return info[1]
            }
        }
        return null
    }

    /**
     * Cookies are always read from the store server; url is only carried through so onLoginSuccess
     * can choose between finishing and broadcasting.
     */
    private fun loadLoginCookie(url: String) {
        readLoginCookie(DevSettings.storeServer, url)
    }

    // accessToken 쿠키(JWT)의 payload 에서 사용자 정보를 읽어 로그인 요청
    private fun readLoginCookie(cookieUrl: String, url: String) {
        // The token is split on "." and its second part is base64url-decoded, with
        // java.util.Base64 on Android O and later and android.util.Base64 before. username and sub
        // are hex-encoded with StringUtil2.toHex for requestLogin, and only the first accessToken
        // cookie is used.
        val cookies = CookieManager.getInstance().getCookie(cookieUrl) ?: return
        for (cookie in cookies.split(";")) {
            if (cookie.trim().startsWith("accessToken")) {
                val values = cookie.split("=")
                val jwtParts = values[1].split(".")
                val payload: String
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    payload = String(Base64.getUrlDecoder().decode(jwtParts[1]))
                } else {
                    payload = String(android.util.Base64.decode(jwtParts[1], android.util.Base64.URL_SAFE))
                }
                val json = JSONObject(payload)
                requestLogin(StringUtil2.toHex(json.getString("username")), StringUtil2.toHex(json.getString("sub")), url)
                return
            }
        }
    }

    /**
     * Sends userId and inkMembNo to the nextLogin endpoint and branches on resultCode: "0000" logs
     * in with the returned user info; "1000" shows a confirm popup with resultMsg whose two
     * buttons only close it; "1004" stores the ticket, opens DeviceListActivity with DEVICE_OVER
     * and retries the cookie login when it returns. Other codes do nothing here, and exceptions
     * are logged.
     */
    private fun requestLogin(id: String, memberNo: String, url: String) {
        val request = ApiRequest(Endpoint.MembershipEndpoints.nextLogin)
        request.addParam("userId", id)
        request.addParam("inkMembNo", memberNo)
        ApiClient.request(
            this.context,
            request,
            true
        ) { apiResponse ->
            apiResponse?.let {
                try {
                    val json = JSONObject(it.getBody())
                    val resultCode = json.getString("resultCode")
                    val resultMsg = json.getString("resultMsg")
                    when (it.getEndpoint()) {
                        Endpoint.MembershipEndpoints.nextLogin -> {
                            when (resultCode) {
                                "0000" -> {
                                    val userInfo = GsonBuilder().create().fromJson(
                                        JSONObject(it.getBody()).optString("resultData"),
                                        UserInfo::class.java)
                                    // The user name comes from StringUtil2.decodeBase64 applied to
                                    // the id argument, not from the server data.
                                    userInfo.userName = StringUtil2.decodeBase64(id)
                                    onLoginSuccess(userInfo, url)
                                }
                                "1000" -> {
                                    // 회원가입을 위한 팝업
                                    dialog?.dismiss()
                                    dialog =
                                        CommonDialogs.showConfirmPopup(this.context,
                                            false,
                                            null,
                                            resultMsg,
                                            {
                                                dialog!!.dismiss()
                                            }, {
                                                dialog!!.dismiss()
                                            })
                                }
                                "1004" -> {
                                    val userInfo = GsonBuilder().create().fromJson(
                                        JSONObject(it.getBody()).optString("resultData"),
                                        UserInfo::class.java
                                    )
                                    // Saved before DeviceListActivity opens; when it returns,
                                    // loadLoginCookie repeats the whole cookie login, which can
                                    // lead to "1004" again.
                                    AppPreferences.getInstance().userTicket = userInfo.ticket
                                    val intent = Intent(this.context, DeviceListActivity::class.java)
                                    intent.putExtra("DEVICE_OVER", true)
                                    launchActivityForResult(intent) {
                                        loadLoginCookie(url)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLog.errorWithTrace(null, e)
                }
            }
        }
    }

    /**
     * Saves the user into preferences, sets up the SettingInfo singleton and informs the rest of
     * the app. A setting row is inserted into BookDao only when none exists, with empty push_yn
     * and the current time as push_dt; an existing row is left as it is.
     */
    private fun onLoginSuccess(userInfo: UserInfo, url: String) {
        val pref = AppPreferences.getInstance()
        pref.setUserId(userInfo.userId)
        pref.setUserName(userInfo.userName)
        pref.userTicket = userInfo.ticket
        pref.setEncryptedDieffect2(userInfo.inkMemNo)
        val settingInfo = SettingInfo()
        settingInfo.setUser_id(pref.decryptedDieffect)
        settingInfo.setInkMemNo(pref.getDecryptedDieffect2())
        if (BookDao.getInstance().getSettingInfo() == null) {
            settingInfo.setPush_yn("")
            settingInfo.setPush_dt(TimeUtil.now().toString())
            BookDao.getInstance().insertUserSetting(settingInfo)
        }
        SettingInfo.getInstance().setInfo(settingInfo)
        try {
            // A failure while updating book download status is logged and does not stop the login.
            BookDao.getInstance().updateBooksDownloadStatus()
        } catch (e: Exception) {
            AppLog.errorWithTrace(null, e)
        }
        PushSettingsManager.getInstance().initBelnoVex(this, settingInfo.getInkMemNo())
        Toast.makeText(context, "로그인 되었습니다.", Toast.LENGTH_SHORT).show()
        // The isLoggedIn and myroomYn extras are returned to the caller through finish.
        if (resultIntent == null) {
            resultIntent = Intent()
        }
        resultIntent!!.putExtra("isLoggedIn", true)
        resultIntent!!.putExtra("myroomYn", userInfo.myroomYn)
        // EINK builds also copy the access and refresh tokens from the store-server cookies into
        // preferences.
        if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            val eInkPref = AppPreferences.getInstance()
            eInkPref.accessToken = readAccessTokenCookie(DevSettings.storeServer)
            AppPreferences.getInstance().setRefreshToken(readRefreshTokenCookie(DevSettings.storeServer))
        }
        // A URL starting with the app scheme closes this screen; any other URL keeps it open and
        // informs MainActivity through a local actionLogin broadcast carrying the same extras.
        if (url.startsWith(AppConfig.schemeName)) {
            finish()
        } else {
            val intent = Intent(MainActivity.actionLogin)
            intent.putExtra("isLoggedIn", true)
            intent.putExtra("myroomYn", userInfo.myroomYn)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    /**
     * RefreshTokenManager syncs cookies for the URL before it loads; when getInstance returns
     * null, the URL is loaded without that step.
     */
    private fun loadUrlWithCache(webView: KWebview, url: String) {
        RefreshTokenManager.getInstance()?.syncCookieOnLoad(url)
        webView.loadUrl(url)
    }

    // 생체인증 관련 메서드
    private fun showBiometricDialog(callback: String) {
        // Authenticates only when biometrics are available and the key isn't invalidated;
        // otherwise the answer is "N" with an empty second value. A result gives four values:
        // status as Y/N, the device id, and "Y" only when resultCode equals
        // BiometricPrompt.ERROR_LOCKOUT_PERMANENT, so resultCode "9" gives "Y" and a null
        // resultCode gives "N".
        if (mBiometricUtil.canAuthenticate() && !mBiometricUtil.isKeyInvalidated()) {
            val title = getString(R.string.biometrics_key_name)
            mBiometricUtil.authenticate(title) { result ->
                AppLog.info5("biometrics is success? : ${result.status}, ${result.resultCode}")
                result.resultCode?.let {
                    this.storeHubViewModel.callbackToWeb(
                        callback,
                        BooleanUtil.toYesNo(result.status),
                        result.deviceId,
                        BooleanUtil.toYesNo(it.toInt() == BiometricPrompt.ERROR_LOCKOUT_PERMANENT)
                    )
                } ?: kotlin.run {
                    this.storeHubViewModel.callbackToWeb(
                        callback,
                        BooleanUtil.toYesNo(result.status),
                        result.deviceId,
                        BooleanUtil.toYesNo(false)
                    )
                }
            }
        } else {
            storeHubViewModel.callbackToWeb(
                callback,
                BooleanUtil.toYesNo(false),
                ""
            )
        }
    }

    /**
     * Hides the main view and shows the error layout with its two retry actions.
     */
    private fun showErrorView() {
        mBinding.viewHub.visibility = View.GONE
        mBinding.hubErrorLayout.visibility = View.VISIBLE
    }

    /**
     * Drives one purchase through the module's state callbacks, and every state is first sent to
     * the page as callBackIAPforAPI with the module's string array. Order: startConnection, then
     * CONNECTED queries the product, QUERY launches the billing flow, PURCHASED shows loading and
     * handles the purchase, and COMPLETED or ERROR_COMPLETED pass entries 3, 4 and 6 of the array
     * plus the purchase to requestPurchase. The loading dialog is dismissed in onBillingWorkInfo
     * when a billing WorkInfo finishes.
     */
    private fun startBilling(
        productType: String,
        inkMemNo: String,
        productId: String,
    ) {
        // Holds the pending notice built in the PENDING branch; no other branch uses it.
        var pendingNoticeDialog: MessageDialog? = null
        billingModule.setInkMemNo(inkMemNo)
            .setType(productType)
            .setOrderId(productId)
            .setListener {
                val result = billingModule.toStringArray(it)
                storeHubViewModel.callbackToWeb(
                    "callBackIAPforAPI",
                    *result
                )
                when(it.state) {
                    KBillingModule.BillingState.CONNECTED -> {
                        billingModule.queryProduct(productType, productId)
                    }

                    KBillingModule.BillingState.QUERY -> {
                        it.productDetails?.let { product ->
                            AppLog.logDebug("", "product details : $product")
                            billingModule.launchBillingFlow(this@KStoreHubActivity, product)
                        }
                    }

                    KBillingModule.BillingState.PURCHASED -> {
                        AppLog.logDebug("", "billing purchased")
                        it.purchase?.let { it1 ->
                            showLoading(true)
                            billingModule.handlePurchase(productType, it1)
                        }
                    }

                    KBillingModule.BillingState.COMPLETED -> {
                        AppLog.logDebug("", "billing completed")
                        it.purchase?.let { it1 ->
                            billingViewModel.requestPurchase(
                                result[3],
                                result[4],
                                result[6],
                                it1
                            )
                        }
                    }

                    KBillingModule.BillingState.ERROR_COMPLETED -> {
                        it.purchase?.let { purchase ->
                            billingViewModel.requestPurchase(
                                result[3],
                                result[4],
                                result[6],
                                purchase
                            )
                        }
                    }

                    KBillingModule.BillingState.ERROR_BILLING_AVAILABLE -> {
                        iapDialog(getString(R.string.billing_error))
                    }

                    KBillingModule.BillingState.PENDING -> {
                        // The pending notice is built and shown on the main dispatcher, since the
                        // thread the listener runs on is not set here.
                        CoroutineScope(Dispatchers.Main).launch {
                            pendingNoticeDialog = iapPendingDialog()
                            pendingNoticeDialog?.show()
                        }
                    }

                    KBillingModule.BillingState.ERROR_ALREADY_OWNED -> {
                        // An already-owned product is queried again with entry 6 of the array and
                        // the product type; the callback does nothing.
                        billingModule.queryPurchase(result[6], productType) { }
                    }

                    else -> {
                        AppLog.logDebug("", "pass")
                    }
                }
            }
            .startConnection()
    }

    /**
     * Granted permission requests the location; when permission is denied and can no longer be
     * requested, the page gets "0.0", "0.0"; in the remaining case the view model is still asked
     * for the location.
     */
    private fun getCurrentLocation(callback: String) {
        LocationPermissionUtil.requestLocationPermission(permissionManager).observe(this) {
            if (it.isAllGranted) {
                storeHubViewModel.requestLocation(callback)
            } else if (!LocationPermissionUtil.canRequestLocation(permissionManager)) {
                storeHubViewModel.callbackToWeb(callback, "0.0", "0.0")
            } else {
                storeHubViewModel.requestLocation(callback)
            }
        }
    }

    /**
     * Stores the flag, then rewrites the main view's user agent through
     * DeviceUtil.replaceAutoLogin, so later requests from that view carry the new value; popup
     * views keep their own user agent.
     */
    private fun applyAutoLogin(autoLogin: String) {
        val pref = AppPreferences.getInstance()
        pref.setAutoLogin(autoLogin)
        val userAgent = DeviceUtil.replaceAutoLogin(mBinding.viewHub.settings.userAgentString, pref.getAutoLogin())
        mBinding.viewHub.settings.userAgentString = userAgent
        AppLog.logDebug("KStoreHubActivity", "useragent : " + mBinding.viewHub.settings.userAgentString)
    }

    /**
     * "login" goes through googleAccessViewModel, so its result returns via
     * setGoogleAccessObserve; "revokeAccess" and "logout" answer the page directly with "Y" or "N"
     * and empty text; any other type does nothing.
     */
    private fun googleAccessProcess(accessType: String, callback: String) {
        when (accessType) {
            "login" -> googleAccessViewModel.signIn(callback)
            "revokeAccess" -> GoogleSignInUtil(this).revokeAccess { success ->
                storeHubViewModel.callbackToWeb(callback, if (success) "Y" else "N", "")
            }
            "logout" -> GoogleSignInUtil(this).signOut { success ->
                storeHubViewModel.callbackToWeb(callback, if (success) "Y" else "N", "")
            }
        }
    }

    /**
     * The dialog is created on first use through the lazy field.
     */
    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    private fun iapDialog(text: String) {
        MessageDialog(this)
            .setMessage(text)
            .setButtonTitle(getString(R.string.common_alertdialog_btn_ok))
            .setOnConfirmListener { }
            .show()
    }

    /**
     * Built but not shown, so the caller decides when and on which thread to show it.
     */
    private fun iapPendingDialog(): MessageDialog {
        return MessageDialog(this)
            .setMessage(getString(R.string.billing_pending))
            .setButtonTitle(getString(R.string.common_alertdialog_btn_ok))
            .setOnConfirmListener { }
    }

    /**
     * resultIntent takes priority; without it an IN_APP_REVIEW launch still returns RESULT_OK with
     * no data, and any other launch leaves the result unset.
     */
    override fun finish() {
        if(resultIntent !== null) {
            setResult(RESULT_OK, resultIntent)
        }
        else if(inAppReview) {
            setResult(RESULT_OK)
        }

        super.finish()
    }

    /**
     * Order: with the refresh layout in popup mode, close the top popup view; otherwise go back in
     * the top popup's history or close it; with no popups, go back in the main view and leave only
     * when it has no history.
     */
    override fun onBackPressed() {
        if (mBinding.refreshLayout.isPopupShown()) {
            if (mBinding.subLayout.childCount > 0) {
                (mBinding.subLayout.getChildAt(mBinding.subLayout.childCount - 1) as KWebview).closeWindow()
            }
        } else {
            if (mBinding.subLayout.childCount > 0) {
                val webView = mBinding.subLayout.getChildAt(mBinding.subLayout.childCount - 1) as KWebview
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    webView.closeWindow()
                }
            } else {
                if (mBinding.viewHub.canGoBack()) {
                    mBinding.viewHub.goBack()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * storeHubViewModel must exist before initLayout, which reads the lateinit; the orientation is
     * applied before the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.info5("SamsungHubActivity.onCreate Activity Create")
        storeHubViewModel = StoreHubViewModel(LocationUtil(context))
        ScreenOrientationHelper.applyOrientation(this)
        initLayout()
    }

    /**
     * Ends the noisy-audio subscription, unregisters the receiver registered in initLayout and
     * destroys the main web view before the base teardown.
     */
    override fun onDestroy() {
        disposables.dispose()
        unregisterReceiver(earphoneReceiver)
        mBinding.viewHub.destroy()
        super.onDestroy()
    }

    /**
     * The web view is paused before the base onPause and resumed after the base onResume.
     */
    override fun onPause() {
        mBinding.viewHub.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mBinding.viewHub.onResume()
        // Marks this activity as the current one on every resume.
        EBookCaseApplication.getInstance().setCurrentActivity(this)
    }

    companion object
}
