package com.fenvovik.ebook.common.b2c.model

import b9.c_2

/**
 * The annotated key "data" differs from the property name resultData; every field defaults to
 * null.
 */
data class ValidRefreshTokenModel(

	@field:c_2("data")
	val resultData: RefreshTokenData? = null,

	@field:c_2("resultCode")
	val resultCode: String? = null,

	@field:c_2("detailMessage")
	val detailMessage: String? = null,

	@field:c_2("resultMessage")
	val resultMessage: String? = null,

	@field:c_2("statusCode")
	val statusCode: Int? = null
)
