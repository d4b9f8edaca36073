package com.fenvovik.ebook.common.b2c.exception

/**
 * Reported (non-fatal) when the web view's cookie store had lost the refresh token and
 * RefreshTokenManager wrote it back from preferences; the message names the pages involved.
 */
class RefreshTokenEmptyException(message: String) : Exception(message)
