/*
 * Holds a Google sign-in profile and token as seven string fields, each mapped by Gson to a JSON
 * key of the same name.
 */
package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/**
 * Types are non-null, yet Gson can leave a field null when its key is absent.
 */
data class GoogleLoginModel(
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("email")
    var email: String,
    @field:SerializedName("id")
    var id: String,
    @field:SerializedName("token")
    var token: String,
    @field:SerializedName("photoUrl")
    var photoUrl: String,
    @field:SerializedName("birth")
    var birth: String,
    @field:SerializedName("gender")
    var gender: String
)
