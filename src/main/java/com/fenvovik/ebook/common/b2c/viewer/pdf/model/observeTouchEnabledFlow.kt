package com.fenvovik.ebook.common.b2c.viewer.pdf.model

import logging.AppLog
import app.prefs.AppPreferences

/**
 * `touchEnabledFlow` 를 구독해 손가락 필기 허용 여부를 [AppPreferences] 에 영속화한다.
 */
internal suspend fun WriteViewModel.observeTouchEnabledFlow() {
    // Every emitted value is written to preferences. collect suspends until the flow ends or the
    // coroutine is cancelled.
    touchEnabledFlow.collect { isFingerWrite ->
        AppLog.logDebug("WriteViewModel", "isFingerWriteFlow ====================> $isFingerWrite")
        AppPreferences.getInstance().setPdfIsFingerWrite(isFingerWrite)
    }
}
