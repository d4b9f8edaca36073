/*
 * Builds and starts intents that open system settings screens, all through companion helpers.
 */
package com.fenvovik.ebook.common.b2c.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import logging.AppLog

class SettingsNavigator {
    companion object {

        /**
         * Returns the intent without starting it; the caller launches it.
         */
        fun createLocationSettingsIntent(): Intent {
            return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        }

        fun createSecuritySettingsIntent(): Intent {
            return Intent(Settings.ACTION_SECURITY_SETTINGS)
        }

        fun openSecuritySettings(context: Context) {
            try {
                context.startActivity(createSecuritySettingsIntent())
            } catch (e: ActivityNotFoundException) {
                // A missing settings screen is only logged, and the caller is not told.
                AppLog.error2(e.message.toString())
            }
        }

        fun openSettingsUri(context: Context, uri: Uri) {
            // Unlike openSecuritySettings, this catches no exception, so an
            // ActivityNotFoundException from startActivity reaches the caller.
            context.startActivity(StoreLauncher.createViewIntent(context, uri))
        }
    }
}
