/*
 * Outcome of a permission check or request, with its Gson JSON keys fixed by SerializedName.
 */
package com.fenvovik.ebook.common.b2c.util

import com.google.gson.annotations.SerializedName

data class PermissionModel(
    @SerializedName("isAllGranted")
    val isAllGranted: Boolean,
    @SerializedName("isRationale")
    val isRationale: Boolean,
    @SerializedName("deniedPermission")
    val deniedPermission: String,
)
