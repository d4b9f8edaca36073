package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/** 결제 취소(환불) 요청 파라미터 **/
data class BillingCancelReqModel(
    @SerializedName("productId")
    var productId: String?, // 인앱 상품 아이디
    @SerializedName("purchaseToken")
    var purchaseToken: String?, // 구매 토큰
    @SerializedName("packageName")
    var packageName: String?, // 패키지명
)
