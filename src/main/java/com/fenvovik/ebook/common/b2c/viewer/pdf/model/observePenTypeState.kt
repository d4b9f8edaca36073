package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import logging.AppLog
import app.prefs.AppPreferences

/**
 * `penTypeState` 을 구독해 [PenType] 을 JSON 문자열로 변환한 뒤
 * `AppPreferences.setPdfWritePenType()` 에 저장한다.
 */
internal suspend fun WriteViewModel.observePenTypeState() {
    penTypeState.collect { penType ->
        AppLog.logDebug("WriteViewModel", "_selectPenType ====================> $penType")
        // Preferences hold the pen type as a JSON string, so the stored form follows
        // convertPenTypeToJson.
        val json = convertPenTypeToJson(penType)
        AppLog.logDebug("WriteViewModel", "convertPenTypeToJson ==> $json")
        AppPreferences.getInstance().setPdfWritePenType(json)
    }
}
