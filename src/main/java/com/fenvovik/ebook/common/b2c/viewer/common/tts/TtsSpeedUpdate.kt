package com.fenvovik.ebook.common.b2c.viewer.common.tts

import kotlinx.coroutines.delay
import logging.AppLog

/** Applies the layout's current speed to the TTS manager after a short delay. */
internal suspend fun applyTtsSpeed(layout: TTSSettingLayout) {
    delay(500L)
    AppLog.logError(TTSSettingLayout.tag(layout), "TTS voiceRunnable setSpeed")
    // Speed is read after the wait, so the value applied is whatever the layout holds 500 ms
    // later.
    TTSSettingLayout.ttsManager(layout).setSpeed(TTSSettingLayout.speed(layout))
}
