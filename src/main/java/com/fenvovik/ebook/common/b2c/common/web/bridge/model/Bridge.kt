package com.fenvovik.ebook.common.b2c.common.web.bridge.model

/**
 * One command the store page sends through the JS bridge: the method name (a [BridgeMethod]
 * value), its parameters and the name of the page's callback function.
 */
data class Bridge(
    val method: String?,
    val params: Map<String, Any?>?,
    val callback: String?
)
