package com.fenvovik.ebook.common.b2c.ui.main

import androidx.activity.result.ActivityResult
import androidx.lifecycle.Observer
import com.fenvovik.ebook.common.b2c.common.web.bridge.model.Bridge

internal class JsBridgeResult(
    private val activity: KStoreHubActivity,
    private val bridgeModel: Bridge,
) : (ActivityResult) -> Unit {
    override fun invoke(it: ActivityResult) {
        val model = KStoreHubActivity.getStoreHubViewModel(activity)!!
        val data = model.callbackResult
        val lifecycleOwner = activity
        val bridge = bridgeModel
        // The activity is the lifecycle owner, so values are delivered only while it is at least
        // started. A value already held is skipped, and the observer is dropped after the next
        // value or when the activity is destroyed.
        var skipCurrent = data.value != null
        data.observe(lifecycleOwner, object : Observer<String> {
            override fun onChanged(s: String) {
                if (skipCurrent) {
                    skipCurrent = false
                    return
                }
                data.removeObserver(this)
                handleCallback(lifecycleOwner, bridge, s)
            }
        })
    }

    companion object {
        private fun handleCallback(
            activity: KStoreHubActivity,
            bridge: Bridge,
            s: String
        ) {
            val model = KStoreHubActivity.getStoreHubViewModel(activity)!!
            // Replies to the bridge's callback name with the observed value.
            model.sendCallback(bridge.callback, s)
        }
    }
}
