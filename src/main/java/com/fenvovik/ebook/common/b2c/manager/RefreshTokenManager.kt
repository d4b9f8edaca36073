/*
 * Restores the refreshToken and autoLogin cookies in the WebView cookie store from values kept in
 * AppPreferences when the store has lost them. Both sync methods convert the stored expiry with
 * toCookieExpires and check hasRefreshTokenCookie. They write only when the cookie is missing and
 * both the token and the expiry are non-empty. Each restore is flushed to storage and reported to
 * Crashlytics as a RefreshTokenEmptyException. setBeforePage and setAfterPage record page URLs
 * that only the report from syncRefreshCookie carries, and getInstance hands out one lazily
 * created shared instance.
 */
package com.fenvovik.ebook.common.b2c.manager

import android.net.Uri
import android.webkit.CookieManager
import app.prefs.AppPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenvovik.ebook.common.b2c.exception.RefreshTokenEmptyException
import logging.AppLog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class RefreshTokenManager {
    private var afterPage = ""
    private var beforePage = ""

    // Converts an ISO-8601 UTC timestamp into the cookie "Expires" format; unparsable input is returned unchanged.
    private fun toCookieExpires(expiresUtc: String): String {
        // An empty expiry stays empty, and the callers then skip writing any cookie.
        if (expiresUtc.isEmpty()) return ""
        return try {
            val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val output = SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("GMT")
            }
            // A parse that returns null, or input such as text without milliseconds, returns the
            // input unchanged and skips the logging below; only a thrown ParseException is logged.
            input.parse(expiresUtc)?.let(output::format) ?: expiresUtc
        } catch (t: Exception) {
            AppLog.logError("FileUtil", t.toString())
            expiresUtc
        }
    }

    // Checks whether the WebView cookie store still holds a refreshToken cookie for the given URL.
    private fun hasRefreshTokenCookie(url: String): Boolean {
        val cookieHeader = CookieManager.getInstance().getCookie(url)
        if (!cookieHeader.isNullOrEmpty()) {
            // A header such as "a=b; c=d" becomes "a=b" and " c=d"; trim below removes the leading
            // space.
            val pairs = cookieHeader.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (pair in pairs) {
                val kv = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // A pair whose value holds '=' splits into more than two parts and is skipped. So
                // is "name=" with an empty value, which drops to a single part.
                if (kv.size != 2) continue
                val cookieName = kv[0].trim()
                @Suppress("UNUSED_VARIABLE") val cookieValue = kv[1].trim()
                if (cookieName == "refreshToken") {
                    return true
                }
            }
        }
        return false
    }

    fun syncRefreshCookie(fullUrl: String, uri: Uri?) {
        val host = uri?.host ?: ""
        // Only hosts under the shop domain are handled, and logout URLs are excluded, so a logout
        // never gets the cookie written back.
        if (!host.endsWith(".shop.example") || fullUrl.contains("/sso/logout")) return

        val preferences = AppPreferences.getInstance()
        val refreshTokenValue = preferences.getLoginRefreshToken()
        val refreshTokenExpiresValue = preferences.getLoginRefreshTokenExpires()
        val autoLoginValue = preferences.getAutoLogin()
        val refreshTokenExpires = toCookieExpires(refreshTokenExpiresValue)

        if (!hasRefreshTokenCookie(fullUrl)
            && refreshTokenValue.isNotEmpty()
            && refreshTokenExpires.isNotEmpty()
        ) {
            val cookieManager = CookieManager.getInstance()
            // The leading-dot domain serves as both the cookie URL and the Domain attribute, so
            // the cookie is sent to every subdomain.
            val domain = ".shop.example"

            cookieManager.setCookie(
                domain,
                "refreshToken=$refreshTokenValue; Domain=$domain; Path=/; Expires=$refreshTokenExpires;"
            )
            cookieManager.setCookie(
                domain,
                "autoLogin=$autoLoginValue; Domain=$domain; Path=/; Expires=$refreshTokenExpires;"
            )
            cookieManager.flush()
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenEmptyException("beforePage : $beforePage, afterPage : $afterPage"))
        }
    }


    companion object {
        private var instance: RefreshTokenManager? = null

        fun getInstance(): RefreshTokenManager? {

            if (instance == null) {
                instance = RefreshTokenManager()
            }
            return instance
        }
    }

    fun setBeforePage(url: String) {
        this.beforePage = url.toString()
    }

    fun setAfterPage(url: String) {
        this.afterPage = url
    }

    fun syncCookieOnLoad(uri: String) {
        // Unlike syncRefreshCookie, this matches the domain anywhere in the string and does not
        // exclude logout URLs.
        if(uri.contains(".shop.example")) {
            val preferences           = AppPreferences.getInstance()
            val refreshTokenValue     = preferences.getLoginRefreshToken()
            val refreshTokenExpires   = toCookieExpires(preferences.getLoginRefreshTokenExpires())
            val autoLoginValue        = preferences.getAutoLogin()

            if (!hasRefreshTokenCookie(uri) && refreshTokenValue.isNotEmpty() && refreshTokenExpires.isNotEmpty()) {
                val cookieManager = CookieManager.getInstance()

                val domain = ".shop.example"
                cookieManager.setCookie(domain, "refreshToken=$refreshTokenValue; Domain=$domain; Path=/; Expires=$refreshTokenExpires;")
                cookieManager.setCookie(domain, "autoLogin=$autoLoginValue; Domain=$domain; Path=/; Expires=$refreshTokenExpires;")
                cookieManager.flush()
                FirebaseCrashlytics.getInstance().recordException(RefreshTokenEmptyException("최초 loadUrl 에서 RefreshToken 삭제됨.!!!"))

            }
        }
    }
}
