package com.fenvovik.ebook.common.b2c.fcm

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * FCM service base of the app. fetchPushInfo hands over (success, FCM registration token); the
 * token is "" when FCM gives none.
 */
open class KFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        @JvmStatic
        fun fetchPushInfo(result: (Pair<Boolean, String>) -> Unit) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    result(Pair(true, task.result ?: ""))
                } else {
                    result(Pair(false, ""))
                }
            }
        }
    }
}
