package com.fenvovik.ebook.common.b2c.viewer.pdf.model

/**
 * `markerInfoState` 을 구독해 [markerInfoCollector] 로 전달한다.
 */
internal suspend fun WriteViewModel.observeMarkerInfoState() {
    // collect suspends the caller until the flow completes or the coroutine is cancelled.
    markerInfoState.collect(markerInfoCollector())
}
