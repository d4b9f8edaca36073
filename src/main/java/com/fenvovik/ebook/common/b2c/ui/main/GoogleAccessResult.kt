/*
 * Forwards an activity result's intent data, with the callback string given at construction, to
 * the activity's Google access view model.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.result.ActivityResult

internal class GoogleAccessResult(
    private val activity: KStoreHubActivity,
    private val callback: String,
) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        KStoreHubActivity.getGoogleAccessViewModel(activity).handleActivityResult(activityResult.data, callback)
    }
}
