/*
 * Handles the outcome of a login request: on success it loads the login cookie for the URL given
 * at construction, otherwise it clears saved user data and closes the activity.
 */
package com.fenvovik.ebook.common.b2c.ui.main

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.prefs.AppPreferences

internal class RequestLoginResult(
    private val activity: KStoreHubActivity,
    private val url: String,
) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        when (activityResult.resultCode) {
            Activity.RESULT_OK -> {
                val binding = KStoreHubActivity.getBinding(activity)!!
                binding.webView.url
                KStoreHubActivity.loadLoginCookieFor(activity, url)
            }
            else -> {
                AppPreferences.getInstance().clearUserData()
                activity.finish()
            }
        }
    }
}
