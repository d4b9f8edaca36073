package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/** 결제완료 후 유효성 확인 요청 **/
data class BillingVerifyReqModel (
    @SerializedName("mmbrNum")
    var mmbrNum: String?, // 사용자의 회원번호

    @SerializedName("afcnCmdtid")
    var afcnCmdtid: String?, // 날아온 영수증의 상품코드

    @SerializedName("packageName")
    var packageName: String?, // 날아온 영수증의 결제 패키지

    @SerializedName("ecsStlmMthdCode")
    var ecsStlmMthdCode: String? = "502", // 결제수단 코드 (기본값 502)

    @SerializedName("iapTknWrth")
    var iapTknWrth: String?, // 날아온 영수증의 토큰 정보

    @SerializedName("stlmInfm")
    var stlmInfm: String?, // 결제 정보

    @SerializedName("rgsrRmrk")
    var rgsrRmrk: String // 비고사유
)
