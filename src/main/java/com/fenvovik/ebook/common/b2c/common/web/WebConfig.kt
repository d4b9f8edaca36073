package com.fenvovik.ebook.common.b2c.common.web

import app.prefs.AppPreferences

/**
 * Web settings of the store pages. The host prefix of the selected server: the development
 * server's hosts carry "ndev." (DevSettings.configureServerUrls, cheatServer 1), the others none.
 */
class WebConfig {
    companion object {
        fun getServerPrefix(): String {
            return if (AppPreferences.instance.getCheatServer() == 1) "ndev." else ""
        }
    }
}
