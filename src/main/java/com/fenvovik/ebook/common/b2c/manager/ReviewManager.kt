/*
 * Shows the Play in-app review dialog, at most once per year as counted from the date stored in
 * AppPreferences. requestReview compares the stored date with now through TimeUtil.yearsBetween
 * and records a new date. It then requests a ReviewInfo and hands it to launchReviewFlow, which
 * tells the listener when the flow ends.
 */
package com.fenvovik.ebook.common.b2c.manager

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import app.prefs.AppPreferences
import com.fenvovik.ebook.common.b2c.util.TimeUtil
import logging.AppLog

class ReviewManager (context: Context) {
    private val tag = "ReviewManager"
    private val reviewManager: com.google.android.play.core.review.ReviewManager
    private val context: Context
    private var listener: ReviewCompleteListener? = null

    interface ReviewCompleteListener {
        fun onComplete()
    }

    init {
        reviewManager = ReviewManagerFactory.create(context)
        this.context = context
    }

    private fun launchReviewFlow(reviewInfo: ReviewInfo) {
        // The context given to the constructor must be an Activity; any other Context makes this
        // cast throw.
        val flow = reviewManager.launchReviewFlow(context as Activity, reviewInfo)
        // addOnCompleteListener fires on success and on failure, so the listener is called in both
        // cases as well as the failure log.
        flow.addOnCompleteListener {
                AppLog.debugTagged(tag, "launchReviewFlow Complete")
                listener?.onComplete()
            }
            .addOnFailureListener { ex ->
                AppLog.errorTagged(tag, "launchReviewFlow Failure: $ex")
            }
    }

    fun requestReview() {
        val preferences = AppPreferences.getInstance()
        if ((TimeUtil.yearsBetween(preferences.getInAppReviewDate(), TimeUtil.now())) < 1) return
        // The date is stored before the request, so a request that fails still waits a full year
        // before the next try.
        preferences.updateInAppReviewDate()

        reviewManager.requestReviewFlow()
            .addOnCompleteListener {task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    AppLog.debugTagged(tag, "reviewInfo: $reviewInfo")

                    launchReviewFlow(reviewInfo)
                } else {
                    val reviewException = task.exception as ReviewException
                    val reviewErrorCode = reviewException.errorCode
                    AppLog.errorTagged(tag, "reviewErrorCode: $reviewErrorCode")
                }
            }
            .addOnFailureListener { ex ->
                AppLog.errorTagged(tag, "reviewInfo Failure: $ex")
            }
    }
}
