/*
 * Gathers device, app and session values from Build, PackageManager, TelephonyManager and
 * AppPreferences, and turns them into HTTP request headers, a User-Agent suffix and a device-info
 * JSON. buildHeaders assembles a new map on each call from the individual getters, and
 * applyHeaders copies that map onto an HttpURLConnection; logHeaders prints a masked subset of the
 * same values. Device identity comes in two forms: getDeviceId feeds the JSON built by
 * fetchDeviceInfo, and getTicketDeviceId, padded with a fixed constant, feeds the DEVICE_ID
 * header. Everything lives in the companion object and shares the application context captured
 * when that object is first used.
 */
package com.fenvovik.ebook.common.b2c.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.fcm.KFirebaseMessagingService
import com.fenvovik.ebook.common.b2c.model.DeviceInfoModel
import java.net.HttpURLConnection
import logging.AppLog
import app.prefs.AppPreferences

class DeviceUtil {

    companion object {

        // Application context static
        @SuppressLint("StaticFieldLeak")
        private val appContext = EBookCaseApplication.getInstance().applicationContext

        // build default header map
        fun buildHeaders(): MutableMap<String, String> {
            // A fresh map on every call keeps REQ_TIME current; HashMap does not fix the order in
            // which the entries are later iterated.
            val headers = HashMap<String, String>()
            headers.put("Content-Type", "application/json; charset=UTF-8")
            headers.put("Accept", "application/json; charset=UTF-8")

            // Yields a 17-digit timestamp down to milliseconds.
            val pattern = "yyyyMMddHHmmssSSS"
            val timeString = TimeUtil.formatCurrentTime(pattern)
            headers.put("REQ_TIME", timeString)

            val deviceType = AppConfig.getProjectCode()
            headers.put("DEVICE_TYPE", deviceType)
            // TICKET and AUTH_TOKEN below both carry the same user ticket, and DEVICE_Model and
            // DEVICE_Name both carry Build.MODEL.
            headers.put("TICKET", AppPreferences.getInstance().userTicket)
            headers.put("DEVICE_Model", getDeviceModel())
            headers.put("DEVICE_Name", getDeviceModel())
            headers.put("DEVICE_Brand", getDeviceBrand())
            headers.put("DEVICE_OS", getOsType())
            headers.put("DEVICE_OS_Version", getOsVersion())
            headers.put("DEVICE_App", getAppName())
            headers.put("DEVICE_App_Version", getAppVersion())
            headers.put("DEVICE_App_Package", getAppPackage())
            headers.put("DEVICE_MNC", getNetworkOperator())
            // Can create and store a device id as a side effect; see getTicketDeviceId.
            headers.put("DEVICE_ID", getTicketDeviceId()) // ticket deviceId

            // User-Agent
            headers.put("User_Agent", getUserAgent())

            // additional headers, canary header only when enabled
            headers.put("DRM_VERSION", "5")
            headers.put("AUTH_TOKEN", AppPreferences.getInstance().userTicket)
            headers.put("RANGE", "bytes")

            if(AppPreferences.getInstance().isWebviewHeaderCanary())
                headers.put("kb_canary", "samplebook")

            return headers
        }

        // fetch device information
        fun fetchDeviceInfo(result: (String) -> Unit) {
            try {
                // deviceId
                val deviceId = getDeviceId()
                // model
                val model = getDeviceModel()

                // Only the second component of the push info, the token, is used; result is called
                // from inside this callback, so it is not necessarily called before
                // fetchDeviceInfo returns.
                KFirebaseMessagingService.fetchPushInfo { (_, token) ->
                    val jsonString = Gson().toJson(
                        DeviceInfoModel(
                            deviceId,
                            token,
                            model
                        ),
                        DeviceInfoModel::class.java
                    )

                    result(jsonString)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // The catch covers only getDeviceId, getDeviceModel and the fetchPushInfo call
                // itself; on such a failure the caller receives an empty string instead of JSON.
                result("")
            }
        }

        // get deviceId
        // Android OS 9(Pie) 이하까지 사용 가능
        @SuppressLint("MissingPermission", "HardwareIds")
        fun getDeviceId(): String {
            // Starts from ANDROID_ID, which is kept only on API levels above 28.
            var deviceId = Settings.Secure.getString(EBookCaseApplication.getInstance().applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID)

            // up to Android OS 9(Pie)
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                // On API 28 and below, deviceId is replaced by the telephony device id even when
                // that lookup comes back empty, so ANDROID_ID is not used as a fallback there.
                var telephonyDeviceId = ""
                try {
                    val telephonyManager = EBookCaseApplication.getInstance().applicationContext
                        .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    telephonyDeviceId = telephonyManager?.deviceId ?: ""
                } catch (e: Exception) {
                    // A SecurityException, for instance when READ_PHONE_STATE is not granted,
                    // lands here and leaves telephonyDeviceId empty.
                    AppLog.error2(e.message.toString())
                }
                deviceId = telephonyDeviceId
            }
            // if deviceId is empty
            if (deviceId.count() == 0) {
                AppLog.logDebug("DeviceUtil","getDeviceId: deviceId is empty ===>")
                // An empty id falls back to a random UUID obtained from AppPreferences.
                deviceId = AppPreferences.getInstance().getOrCreateRandomUuid()
                AppLog.logDebug("DeviceUtil","getRandomUUID deviceId ==>  "+deviceId)
            }

            return deviceId
        }

        // get device Brand
        fun getDeviceBrand(): String {
            val Brand: String? = Build.BRAND
            return  Brand ?: ""
        }

        // get Application Name
        fun getAppName():String {
            var ApplicationName = AppConfig.deviceApplicationName
            return ApplicationName
        }

        // get Application package name
        fun getAppPackage(): String {
            if(appContext != null)
            {
                try {
                    val packageInfo = appContext.packageManager
                        .getPackageInfo(appContext.packageName, PackageManager.GET_META_DATA)

                    return packageInfo.packageName
                } catch (e: Exception) {
                    AppLog.errorWithTrace(null, e);
                }
            }
            return ""
        }

        // get Application version
        fun getAppVersion():String {
            if(appContext != null)
            {
                try {
                    val packageInfo = appContext.packageManager
                        .getPackageInfo(appContext.packageName, PackageManager.GET_META_DATA)

                    // versionName can be null, and that case gives an empty string.
                    return packageInfo.versionName ?: ""
                } catch (e: Exception) {
                    AppLog.errorWithTrace(null, e);
                }
            }
            return ""
        }

        // merge the stored device id with the fixed base id
        fun getTicketDeviceId():String {

            // An empty stored id makes updateDeviceId run before the merge below.
            if(AppPreferences.getInstance().deviceId.orEmpty().length == 0 || AppPreferences.getInstance().deviceId.orEmpty() == "") {
                //create deviceId
                AppPreferences.getInstance().updateDeviceId()
            }

            val baseDeviceId = "34905834-05934-0598340394583049588-30958-359834-059834-0593845908359083-40593824-5903845-90385-390583-0958345908324-5908"
            // Pads the stored id to the base constant's length: a 36-character id of a base N
            // characters long gives the id followed by the first N−36 base characters; a stored id
            // longer than the base makes the end index negative, and substring throws.
            val mergeDeviceId: (Boolean) -> String = {
                if (it)
                    AppPreferences.getInstance().deviceId.orEmpty() + baseDeviceId.substring(
                        0, baseDeviceId.length - AppPreferences.getInstance().deviceId.orEmpty().length)
                else
                    baseDeviceId
            }

            // If updateDeviceId still left the id empty, the bare base constant is returned.
            val isEnoughLength = AppPreferences.getInstance().deviceId.orEmpty().length > 0
            return mergeDeviceId(isEnoughLength)
        }

        // get network operator
        fun getNetworkOperator():String{
            if(appContext != null)
            {
                try {
                    // A null service fails the cast and is caught like any other exception, and
                    // the method then returns an empty string.
                    val telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val networkOperator = telephonyManager.networkOperatorName ?: ""
                    return networkOperator
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return ""
        }

        // get device model
        fun getDeviceModel(): String {
            val Model: String? = Build.MODEL
            return  Model ?: ""
        }

        // get os type
        fun getOsType():String {
            return "android"
        }

        // get os version
        fun getOsVersion(): String {
            val osVersion : String? = Build.VERSION.RELEASE
            return osVersion ?: ""
        }

        fun applyHeaders(httpURLConnection: HttpURLConnection): HttpURLConnection {
            val headers = buildHeaders()
            // setRequestProperty replaces any property of the same name; the connection must not
            // be connected yet, or HttpURLConnection throws IllegalStateException.
            for (entry in headers) {
                httpURLConnection.setRequestProperty(entry.key, entry.value)
            }
            return httpURLConnection
        }

        // get User-Agent (brand_model)
        fun getUserAgent(): String {
            val userAgent = Build.BRAND + "_" + Build.MODEL
            // If only one of BRAND or MODEL is null, the text "null" appears in its place.
            return if (Build.BRAND == null && Build.MODEL == null) "" else userAgent
        }

        fun buildUserAgent(userAgent :String): String{
            // Project types are checked in the order SAMSUNG, B2C, ONESTORE, and any other type
            // falls through to the last code.
            var postFixAgent = "; x-mok-app:" + if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
                "sampleebooksam"
            } else {
                if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.B2C)) {
                    "sampleebookapp"
                } else {
                    if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.ONESTORE)) {
                        "sampleebookone"
                    } else {
                        "sampleebookeink"
                    }
                }
            }
            postFixAgent += "; x-mok-app-version:" + getAppVersion()
            postFixAgent += "; x-mok-app-os-type:" + getOsType()
            postFixAgent += "; x-mok-app-os-version:" + getOsVersion()
            postFixAgent += "; mmbr-chnl-code:" + AppConfig.getLoginChannelCode()
            postFixAgent += "; auto-login:" + AppPreferences.getInstance().getAutoLogin()
            // Example: an agent "X" in a B2C build becomes "X; x-mok-app:sampleebookapp;
            // x-mok-app-version:…", followed by the remaining fields in the order they are
            // appended above, ending with auto-login.
            return StringBuilder(userAgent).append(postFixAgent).toString()
        }

        //debug header
        fun logHeaders(tag: String) {
            AppLog.logDebug(tag, "################## HADER ######################")
            AppLog.logDebug(tag, "DEVICE_TYPE:" + AppConfig.getProjectCode())
            // A ticket that is present is shown as four asterisks; REQ_TIME, AUTH_TOKEN and the
            // other extra headers from buildHeaders are not logged.
            AppLog.logDebug(tag, "TICKET:" + if (AppPreferences.getInstance().userTicket.isNullOrEmpty()) "" else "****")
            AppLog.logDebug(tag, "DEVICE_Model:" + getDeviceModel())
            AppLog.logDebug(tag, "DEVICE_Name:" + getDeviceModel())
            AppLog.logDebug(tag, "DEVICE_Brand:" + getDeviceBrand())
            AppLog.logDebug(tag, "DEVICE_OS:" + getOsType())
            AppLog.logDebug(tag, "DEVICE_OS_Version:" + getOsVersion())
            AppLog.logDebug(tag, "DEVICE_App:" + getAppName())
            AppLog.logDebug(tag, "DEVICE_App_Version:" + getAppVersion())
            AppLog.logDebug(tag, "DEVICE_App_Package:" + getAppPackage())
            AppLog.logDebug(tag, "DEVICE_MNC:" + getNetworkOperator())
            // This can create a device id, so logging has the same side effect as building the
            // headers.
            AppLog.logDebug(tag, "DEVICE_ID:" + getTicketDeviceId()) // ticket deviceId
            // User-Agent
            AppLog.logDebug(tag, "User_Agent:" + getUserAgent())
            AppLog.debug("############################################")
        }

        // replace or append the auto-login value
        fun replaceAutoLogin(userAgentString: String, newValue: String): String {
            if (userAgentString.contains("auto-login:")) {
                // auto-login: is exist so change it
                return userAgentString.replace(Regex("(auto-login:)(\\w+)"), "$1${newValue}")
            } else {
                // auto-login: not exist so add it
                return "$userAgentString; auto-login:${newValue}"
            }

        }
    }


}
