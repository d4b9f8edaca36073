package com.fenvovik.ebook.common.b2c.model

import com.google.gson.annotations.SerializedName

/** 디바이스 정보 **/
data class DeviceInfoModel(
    @SerializedName("deviceId")
    val deviceId: String?, // 디바이스ID

    @SerializedName("deviceToken")
    val deviceToken: String?, // 디바이스토큰

    @SerializedName("modelName")
    val modelName: String?, // 디바이스 모델명
)
