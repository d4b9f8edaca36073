package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** 결제 취소(환불) 결과 **/
data class BillingCancelResModel (
    @Expose
    @SerializedName("resultCode")
    var resultCode: String?, // 응답코드

    @Expose
    @SerializedName("resultMsg")
    var resultMsg: String?, // 응답 메시지
)
