package jsbridge

import android.app.Activity
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.common.web.bridge.model.Bridge
import logging.AppLog
import org.json.JSONObject
import java.io.File

/**
 * The page's "window.<AppConfig.platformName>" object. The page sends each command as JSON
 * {"method": ..., "params": {...}, "callback": ...} through postMessage; the screen observes
 * bridgeEvent. JavaScript calls arrive on a background thread, so values are posted.
 */
class AndroidBridge {
    private val bridgeLiveData = MutableLiveData<Bridge>()
    private val finishLiveData = MutableLiveData<Boolean>()
    private var activity: Activity? = null

    fun bridgeEvent(): LiveData<Bridge> = bridgeLiveData

    fun finishEvent(): LiveData<Boolean> = finishLiveData

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        try {
            val json = JSONObject(message)
            val params = json.optJSONObject("params")?.let { p ->
                p.keys().asSequence().associateWith { key -> if (p.isNull(key)) null else p.get(key).toString() }
            }
            bridgeLiveData.postValue(Bridge(json.optString("method"), params,
                if (json.has("callback")) json.optString("callback") else null))
        } catch (e: Exception) {
            AppLog.errorTagged("AndroidBridge", "postMessage : $e")
        }
    }

    /** The back button of the store login page closes the screen. */
    @JavascriptInterface
    fun clickBackButton() {
        finishLiveData.postValue(true)
    }

    /** Receives a blob the page read as a data URL (see blobDownloadScript) and saves it. */
    @JavascriptInterface
    fun saveBlob(dataUrl: String, fileName: String) {
        val context = activity ?: return
        try {
            val bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT)
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            File(dir, File(fileName).name).writeBytes(bytes)
        } catch (e: Exception) {
            AppLog.errorTagged("AndroidBridge", "saveBlob : $e")
        }
    }

    /** Script that reads a blob: URL and hands it to saveBlob. */
    fun blobDownloadScript(url: String): String {
        val name = "download_" + System.currentTimeMillis()
        return "(function(){var x=new XMLHttpRequest();x.open('GET','" + url + "',true);x.responseType='blob';" +
                "x.onload=function(){var r=new FileReader();r.onloadend=function(){window." + AppConfig.platformName +
                ".saveBlob(r.result,'" + name + "');};r.readAsDataURL(x.response);};x.send();})();"
    }
}
