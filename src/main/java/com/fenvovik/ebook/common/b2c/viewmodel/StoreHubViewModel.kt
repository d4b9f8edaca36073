package com.fenvovik.ebook.common.b2c.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.prefs.AppPreferences
import com.fenvovik.ebook.common.b2c.common.DevSettings
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import com.fenvovik.ebook.common.b2c.util.LocationUtil
import org.json.JSONObject

/**
 * State of the store hub screen: the url to load, the page title, and the answers to the page's
 * bridge commands. Each answer becomes a script "callback(values...)" on jsCommand, which the
 * screen evaluates in its web view.
 */
class StoreHubViewModel(private val locationUtil: LocationUtil) : ViewModel() {
    private val urlLiveData = MutableLiveData<String>()
    private val titleLiveData = MutableLiveData<String>()
    private val jsCommandLiveData = MutableLiveData<String>()

    fun url(): LiveData<String> = urlLiveData

    fun title(): LiveData<String> = titleLiveData

    fun jsCommand(): LiveData<String> = jsCommandLiveData

    /** The page to open comes with the "URL" extra; without one the store's main page opens. */
    fun init(intent: Intent, activity: Activity) {
        urlLiveData.value = intent.getStringExtra("URL") ?: DevSettings.storeServer
    }

    fun callbackToWeb(callback: String?, vararg values: String) {
        if (callback.isNullOrEmpty()) {
            return
        }
        val args = values.joinToString(",") { JSONObject.quote(it) }
        Handler(Looper.getMainLooper()).post { jsCommandLiveData.value = "javascript:$callback($args)" }
    }

    fun setMemberInfo(data: String) {
        AppPreferences.getInstance().memberInfo = data
    }

    fun memberInfo(): LiveData<String> = MutableLiveData(AppPreferences.getInstance().memberInfo)

    fun deviceInfo(): LiveData<String> {
        val result = MutableLiveData<String>()
        DeviceUtil.fetchDeviceInfo { result.postValue(it) }
        return result
    }

    fun locationEnabled(): LiveData<String> =
        MutableLiveData(if (locationUtil.isLocationEnabled()) "Y" else "N")

    fun requestLocation(callback: String) {
        locationUtil.setOnLocation { lat, lng -> callbackToWeb(callback, lat.toString(), lng.toString()) }
        locationUtil.requestLocation()
    }
}
