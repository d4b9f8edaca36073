package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/** 결제완료 후 유효성 확인 결과 **/
data class BillingVerifyResModel (
    @SerializedName("resultCode")
    var resultCode: String?, // 응답코드

    @SerializedName("resultMsg")
    var resultMsg: String?, // 응답 메시지
)
