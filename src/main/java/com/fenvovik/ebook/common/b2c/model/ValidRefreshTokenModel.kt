/*
 * Maps a token response envelope: the token object under the JSON key data, plus result code,
 * messages and numeric status.
 */
package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so partial responses still parse.
 */
data class ValidRefreshTokenModel(

	@field:SerializedName("data")
	val resultData: RefreshTokenData? = null,

	@field:SerializedName("resultCode")
	val resultCode: String? = null,

	@field:SerializedName("detailMessage")
	val detailMessage: String? = null,

	@field:SerializedName("resultMessage")
	val resultMessage: String? = null,

	@field:SerializedName("statusCode")
	val statusCode: Int? = null
)
