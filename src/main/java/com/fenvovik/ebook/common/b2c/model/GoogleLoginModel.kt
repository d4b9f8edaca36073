package com.fenvovik.ebook.common.b2c.model

import b9.c_2

/**
 * All fields are non-null, so callers must supply a string even when a value is absent.
 */
data class GoogleLoginModel(
    @field:c_2("name")
    var name: String,
    @field:c_2("email")
    var email: String,
    @field:c_2("id")
    var id: String,
    @field:c_2("token")
    var token: String,
    @field:c_2("photoUrl")
    var photoUrl: String,
    @field:c_2("birth")
    var birth: String,
    @field:c_2("gender")
    var gender: String
)
