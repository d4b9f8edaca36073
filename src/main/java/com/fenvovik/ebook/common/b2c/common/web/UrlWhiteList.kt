package com.fenvovik.ebook.common.b2c.common.web

import android.net.Uri
import com.fenvovik.ebook.common.b2c.common.DevSettings

/**
 * Which pages the store web view keeps to itself (CommonWebViewClient): hosts of the store's own
 * domains (those of the DevSettings servers) stay in the web view, other hosts open in the browser.
 * Entering the e-cash (payment) host turns the list off, so the payment's outside pages stay in the
 * web view until a store host is reached again.
 */
object UrlWhiteList {

    private fun hostOf(url: String): String = try {
        Uri.parse(url).host ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The store's domains: the last two labels of each server host (an IP address as it is). */
    private fun storeDomains(): List<String> =
        listOf(DevSettings.storeServer, DevSettings.apiServer, DevSettings.storeLoginUrl, DevSettings.ecashServer,
            DevSettings.samServer, DevSettings.ebookProductServer, DevSettings.onkServer)
            .map { hostOf(it) }
            .filter { it.isNotEmpty() }
            .map { host ->
                if (host.all { it.isDigit() || it == '.' }) host else host.split(".").takeLast(2).joinToString(".")
            }

    @JvmStatic
    fun isWhiteListed(host: String): Boolean =
        host.isNotEmpty() && storeDomains().any { host == it || host.endsWith(".$it") }

    @JvmStatic
    fun isBypassHost(host: String): Boolean =
        host.isNotEmpty() && host == hostOf(DevSettings.ecashServer)

    /** Play store links: the web view can't open them, the browser hands them to the store app. */
    @JvmStatic
    fun isExternalBrowserUrl(url: String): Boolean =
        url.startsWith("market://") || hostOf(url) == "play.google.com"
}
