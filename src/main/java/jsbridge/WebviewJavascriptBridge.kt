package jsbridge

import android.webkit.JavascriptInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The page's "window.<AppConfig.bridgeName>" object for in-app purchases: the page asks for one
 * product as (productId, productType, inkMemNo).
 */
class WebviewJavascriptBridge {
    private val billingLiveData = MutableLiveData<Triple<String, String, String>>()

    fun billingRequest(): LiveData<Triple<String, String, String>> = billingLiveData

    @JavascriptInterface
    fun inAppBilling(productId: String, productType: String, inkMemNo: String) {
        billingLiveData.postValue(Triple(productId, productType, inkMemNo))
    }
}
