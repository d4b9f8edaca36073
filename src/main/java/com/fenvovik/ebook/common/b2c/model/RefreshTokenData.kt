/*
 * Holds one token's value, type and expiry as strings, each null when its JSON key is absent.
 */
package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenData(

	@field:SerializedName("expires")
	val expires: String? = null,

	@field:SerializedName("type")
	val type: String? = null,

	@field:SerializedName("token")
	val token: String? = null
)
