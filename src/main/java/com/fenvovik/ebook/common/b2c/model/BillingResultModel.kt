package com.fenvovik.ebook.common.b2c.model

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.fenvovik.ebook.common.b2c.common.billing.KBillingModule

/** 결제 결과 **/
data class BillingResultModel(
    @Expose @SerializedName("listenerName")
    val listenerName: String,

    @Expose @SerializedName("responseCode")
    val responseCode: String, // 응답코드

    @Expose @SerializedName("responseMsg")
    val responseMsg: String, // 응답 메시지

    @Expose @SerializedName("responseToken")
    val responseToken: String, // 결제 토큰

    @Expose @SerializedName("inkMemNo")
    val inkMemNo: String, // 잉크ID

    @Expose @SerializedName("packageName")
    val packageName: String, // 패키지명

    @Expose @SerializedName("code")
    val code: String, // 코드

    @Expose @SerializedName("state")
    val state: KBillingModule.BillingState, // 결제 상태

    @Expose @SerializedName("productDetails")
    val productDetails: ProductDetails?, // 상품 상세

    @Expose @SerializedName("purchase")
    val purchase: Purchase? // 결제 상세
)
