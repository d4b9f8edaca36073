/*
 * Builds one WorkManager request per purchase, tagged "billing". Its input data carries the token,
 * member number, code and the purchase's original JSON under fixed keys. Observers follow every
 * request with that tag through workInfos.
 */
package com.fenvovik.ebook.common.b2c.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.android.billingclient.api.Purchase
import com.fenvovik.ebook.common.b2c.manager.BillingWorker

/**
 * Hands a Play purchase to BillingWorker, which has the server verify it (or cancel it), and
 * reports the worker's state.
 */
class BillingViewModel(application: Application) : AndroidViewModel(application) {
    private val workManager = WorkManager.getInstance(application)

    /**
     * Covers all work carrying TAG, so earlier requests that WorkManager still keeps appear in the
     * list next to the newest one.
     */
    fun workInfos(): LiveData<List<WorkInfo>> = workManager.getWorkInfosByTagLiveData(TAG)

    fun requestPurchase(token: String, inkMemNo: String, code: String, purchase: Purchase) {
        val request = OneTimeWorkRequestBuilder<BillingWorker>()
            .addTag(TAG)
            .setInputData(workDataOf(
                "key_response_token" to token,
                "key_inkmem_no" to inkMemNo,
                "key_code" to code,
                "stlmInfm" to purchase.originalJson
            ))
            .build()
        // A plain enqueue, not unique work, so two calls for the same purchase queue two separate
        // requests.
        workManager.enqueue(request)
    }

    companion object {
        const val TAG = "billing"
    }
}

class BillingViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    /**
     * Builds a BillingViewModel whatever modelClass asks for; because the cast is unchecked,
     * asking for another ViewModel type fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = BillingViewModel(application) as T
}
