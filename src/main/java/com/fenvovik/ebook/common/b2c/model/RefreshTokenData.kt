package com.fenvovik.ebook.common.b2c.model

import b9.c_2

/**
 * Every field may be null; expires stays a raw string, never parsed here.
 */
data class RefreshTokenData(

	@field:c_2("expires")
	val expires: String? = null,

	@field:c_2("type")
	val type: String? = null,

	@field:c_2("token")
	val token: String? = null
)
