/*
 * Wraps one shared preference store for the app and exposes each stored setting as a typed getter
 * and setter pair over the get and put helpers inherited from PrefsBase, with the single instance
 * created in the companion. Beyond plain reads and writes, it derives a device identifier from
 * DRM, Android ID or telephony values depending on OS level and permission. It encrypts the user
 * id, name, password and a second value through the application's encryptor before storing them,
 * and decides whether timed prompts are due by adding a fixed interval to a stored timestamp. Some
 * keys once lived in a preference file named after the key; the migrating readers copy such values
 * into the main store and clear the old file on first read. Two helpers report free storage as the
 * codes 0, 1 or 2.
 */
package app.prefs

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import androidx.core.content.ContextCompat
import com.fenvovik.ebook.common.b2c.EBookCaseApplication
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import com.fenvovik.ebook.common.b2c.util.StorageUtils
import com.fenvovik.ebook.common.b2c.util.TimeUtil
import logging.AppLog
import java.util.Date
import java.util.UUID

/**
 * Each accessor pairs a fixed key with a default, and the default is returned whenever that key
 * has never been written. Changing a default therefore changes behaviour for every user who never
 * saved the setting, and renaming a key leaves the value already stored under the old key unread.
 */
class AppPreferences(name: String) : PrefsBase(name) {
    companion object {
        /**
         * Created eagerly when the companion is initialised. getSetSortBy and getUserName pass the
         * same name string to getSharedPreferences directly, so changing one without the other
         * makes those readers open a different file from the one named here.
         */
        private var preferences: AppPreferences = AppPreferences("com.fenvovik.ebook.ebookcase")
        /**
         * Java and Kotlin callers both reach the single instance here; this class never reassigns
         * the field.
         */
        fun getInstance(): AppPreferences {
            return preferences
        }

        // Other names callers use for the same object: AppPreferences.instance (Kotlin),
        // AppPreferences.companion / AppPreferences.INSTANCE (Java).
        val instance: AppPreferences
            /**
             * Without the JvmName this getter would compile to getInstance() and clash with the
             * function above, so Java sees it as instanceValue().
             */
            @JvmName("instanceValue") get() = preferences
        /**
         * JvmField exposes the companion object itself as static fields, so Java code can reach
         * its members through AppPreferences.companion or AppPreferences.INSTANCE.
         */
        @JvmField val companion: Companion = this
        @JvmField val INSTANCE: Companion = this

        /**
         * DRM scheme identifier passed to both isDrmSupported and the MediaDrm constructor; both
         * must use the same value so that the support check matches the scheme that is then
         * opened.
         */
        private val UID = UUID(-1301668207276963122L, -6645017420763422227L)
    }

    /**
     * Asks the platform whether a MediaDrm plugin for the UID scheme exists, letting getDeviceUuid
     * pick the DRM path without constructing MediaDrm first.
     */
    private fun isDrmSupported(): Boolean {
        return android.media.MediaDrm.isCryptoSchemeSupported(UID)
    }

    /**
     * Returns a device identifier string, or null when none can be produced. The result depends on
     * OS level, DRM support and whether READ_PHONE_STATE is granted, so one device can yield
     * different values after an OS upgrade or a permission change.
     */
    fun getDeviceUuid(): String? {
        var deviceUuid: String? = null
        // From Android O on, the DRM unique id is preferred. The Android ID fallback is used only
        // when the scheme is unsupported and the phone-state permission is granted; otherwise
        // deviceUuid stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (isDrmSupported()) {
                    // Constructing MediaDrm can throw UnsupportedSchemeException, which is caught
                    // below so that the method returns null instead of failing.
                    val mMediaDrm = MediaDrm(UID)
                    try {
                        // Base64.DEFAULT appends a line break, which trim removes, and each '/'
                        // becomes '-'. For example, encoded text "ab/c" plus a newline comes out
                        // as "ab-c"; '+' and '=' are kept.
                        deviceUuid = Base64.encodeToString(
                            mMediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID),
                            Base64.DEFAULT
                        ).trim().replace("/".toRegex(), "-")
                    } finally {
                        // Released in finally so the DRM object is closed even when reading the
                        // property throws.
                        mMediaDrm.release()
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            EBookCaseApplication.Instance().applicationContext,
                            Manifest.permission.READ_PHONE_STATE
                        )
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Concatenating with an empty string turns a null result into the text
                        // "null", so the encoding below always receives a non-null string.
                        val androidId = "" + Settings.Secure.getString(
                            EBookCaseApplication.Instance().applicationContext
                                .getContentResolver(),
                            Settings.Secure.ANDROID_ID
                        )
                        // Encoded and cleaned the same way as the DRM value, so both branches
                        // return text drawn from the same character set.
                        deviceUuid = Base64.encodeToString(
                            androidId.toByteArray(),
                            Base64.DEFAULT
                        ).trim().replace("/".toRegex(), "-")
                    }
                }

            } catch (e: UnsupportedSchemeException) {
                // Only UnsupportedSchemeException is caught here. deviceUuid is still null at this
                // point, so the method prints the trace and returns null.
                e.printStackTrace()
            }
        } else {
            // Below Android O the identifier is built from telephony and Android ID values, and
            // only when READ_PHONE_STATE is granted; otherwise the method returns null.
            if (ContextCompat.checkSelfPermission(
                    EBookCaseApplication.Instance().applicationContext,
                    Manifest.permission.READ_PHONE_STATE
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                val tm: TelephonyManager =
                    EBookCaseApplication.Instance().applicationContext
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Each of the three inputs is prefixed with an empty string so that a null becomes
                // "null" before hashCode is taken.
                val tmDevice: String = "" + tm.getDeviceId()
                val tmSerial = "" + tm.getSimSerialNumber()
                val androidId =
                    "" + Settings.Secure.getString(
                        EBookCaseApplication.Instance().applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                // The Android ID hash fills the high 64 bits of the UUID. The low 64 bits hold the
                // device-id hash shifted into the upper 32 bits, ORed with the SIM serial hash,
                // and UUID.toString gives the 8-4-4-4-12 text form.
                deviceUuid =
                    UUID(androidId.hashCode().toLong(), tmDevice.hashCode().toLong() shl 32 or tmSerial.hashCode().toLong()).toString()
            }
        }
        // The identifier is written to the debug log on every call.
        AppLog.d("test", "DEVICE_UUID  : $deviceUuid")
        return deviceUuid
    }

    /**
     * Recomputes the identifier and stores it under device_id; a null result from getDeviceUuid is
     * passed straight to the deviceId setter.
     */
    fun updateDeviceId() {
        val uuid = getDeviceUuid()
        deviceId = uuid
        AppLog.d("test", "device_id  : $uuid")
    }

    /**
     * Returns a random UUID that is created once and then persisted, so later calls return the
     * same value. A stored empty string counts as missing and is replaced with a fresh UUID.
     */
    fun getOrCreateRandomUuid(): String {
        var randomUuid: String = getString("random_uuid_info", "")
        if (randomUuid.length == 0) {
            randomUuid = UUID.randomUUID().toString()
            putString("random_uuid_info", randomUuid)
        }
        return randomUuid
    }

    /**
     * Stored unencrypted; a non-empty ticket alone is enough for hasUserCredentials to return
     * true.
     */
    var userTicket: String
        get() = getString("user_ticket", "")
        set(ticket) = putString("user_ticket", ticket)

    /**
     * The value is only stored and returned by this class; it is 0 until something writes it.
     */
    fun getAclServerChanger() :Int {
        return getInt("acl_server_changer", 0)
    }

    fun setAclServerChanger(value: Int) {
        putInt("acl_server_changer", value)
    }

    fun getCheatServer(): Int {
        return getInt("cheat_server", 0)
    }

    fun setCheatServer(value: Int)
    {
        putInt("cheat_server", value)
    }

    /**
     * Empty string by default; this class does not validate the stored text.
     */
    fun getCustomIpServer(): String {
        return getString("custom_ip_server", "")
    }

    fun setCustomIpServer(input: String) {
        putString("custom_ip_server", input)
    }

    /**
     * Integer theme code, 0 until set; the class does not interpret it.
     */
    fun getTheme() : Int {
        return  getInt("theme", 0)
    }

    fun setTheme(value: Int)
    {
        putInt("theme", value)
    }

    /**
     * Off by default; the two transparency values below are stored independently of this switch.
     */
    fun isCustomHighlightTransparency(): Boolean {
        return getBoolean("custom_highlight_transparency", false)
    }
    fun setCustomHighlightTransparency(value: Boolean) {
        putBoolean("custom_highlight_transparency", value)
    }

    /**
     * Highlight transparency for the default look, 0.8 until saved. The dark variant below
     * defaults to 0.4, half this value.
     */
    val customDefaultHighlightTransparency: Float
        get() {
            val transparency = 0.8f
            return getFloat("custom_default_highlight_transparency", transparency)
        }

    fun setCustomDefaultHighlightTransparency(value: Float) {
        putFloat("custom_default_highlight_transparency", value)
    }

    val customDarkHighlightTransparency: Float
        get() {
            val transparency = 0.4f
            return getFloat("custom_dark_highlight_transparency", transparency)
        }

    fun setCustomDarkHighlightTransparency(value: Float) {
        putFloat("custom_dark_highlight_transparency", value)
    }

    /**
     * Stored under refresh_token; clearUserData resets it to an empty string.
     */
    fun setRefreshToken(refreshToken: String?) {
        putString("refresh_token", refreshToken)
    }

    /**
     * Empty until a package name is saved.
     */
    var appPackageName: String
        get() = getString("app_package_name", "")
        set(packageName) = putString("app_package_name", packageName)

    /**
     * Tap-region layouts for normal and reversed reading. The two defaults name the same regions
     * with previous and next swapped.
     */
    var regionType: String
        get() = getString("region_type", "LeftOrRight_PREV_NEXT")
        set(isRegionType) = putString("region_type", isRegionType)
    var reverseRegionType: String
        get() = getString("reverse_region_type", "LeftOrRight_NEXT_PREV")
        set(isReverseRegionType) = putString("reverse_region_type", isReverseRegionType)

    /**
     * Library list sort and filter default to access_date and all_book until the user chooses
     * otherwise.
     */
    fun setSortBy(input : String)
    {
        putString("sort_by", input)
    }

    fun getSortBy() : String
    {
        return getString("sort_by", "access_date")
    }

    fun setFilterBy(input : String)
    {
        putString("filter_by", input)
    }

    fun getFilterBy() : String
    {
        return getString("filter_by", "all_book")
    }

    /**
     * The default string is compared by callers as it stands, so its exact spelling must be kept
     * for stored values to keep matching.
     */
    fun getAlignViewType() : String
    {
        return getString("align_view_type", "aligh.view.type.thumbnail")
    }

    fun setAlignViewType(input : String)
    {
        putString("align_view_type", input)
    }

    /**
     * Series list sort order, first_episode until set.
     */
    fun getSeriesSortBy() : String
    {
        return getString("series_sort_by", "first_episode")
    }

    fun setSeriesSortBy(input : String)
    {
        putString( "series_sort_by", input)
    }

    fun getSetSortBy() : String?
    {
        // Bypasses the inherited getString and opens the store by the same name as the companion
        // instance. The result is then limited to three values; for example, a stored "date" comes
        // back as "set".
        val resultValue = EBookCaseApplication.Instance().getSharedPreferences("com.fenvovik.ebook.ebookcase", Context.MODE_PRIVATE).getString(
            "set_sort_by",
            "set"
        )
        // Only known sort orders are accepted; anything else falls back to "set"
        return if (resultValue == "author" || resultValue == "title" || resultValue == "set") resultValue else "set"
    }

    /**
     * Writes any string; getSetSortBy, not this setter, filters out unknown values on read.
     */
    fun setSetSortBy(input: String)
    {
        putString( "set_sort_by" ,input)
    }

    /**
     * Internal and external storage paths are kept as separate keys, each empty until set.
     */
    fun getInternalSd() : String
    {
        return getString( "internal_sd" , "")
    }

    fun setInternalSd(input : String)
    {
        putString( "internal_sd" ,input)
    }
    fun getExternalSd() : String
    {
        return getString("external_sd", "")
    }

    fun setExternalSd(input : String)
    {
        putString( "external_sd" ,input)
    }

    /**
     * Login refresh token and its expiry are both stored as plain strings, and clearUserData
     * empties both.
     */
    fun getLoginRefreshToken(): String {
        return getString("login_refresh_token" , "")
    }

    fun setLoginRefreshToken(loginToken : String) {
        putString("login_refresh_token", loginToken)
    }

    fun getLoginRefreshTokenExpires(): String {
        return getString("login_refresh_token_expires" , "")
    }
    fun setLoginRefreshTokenExpires(refreshExpires : String) {
        putString("login_refresh_token_expires", refreshExpires)
    }

    /**
     * Reading direction, "LTR" until set.
     */
    fun getPageReadType() : String{
        return getString( "page_read_type" ,"LTR")
    }
    fun setPageReadType(formatType: String){
        putString( "page_read_type" ,formatType)
    }

    /**
     * Member information stored as a single string, empty until saved.
     */
    var memberInfo: String
        get() = getString("member_info", "")
        set(data) = putString("member_info", data)

    /**
     * Type is inferred as Int from getInt, with default 2; brightness_response below is a separate
     * key with the same default.
     */
    var brightnessLevel
        get() = getInt("brightness_level", 2)
        set(value)= putInt("brightness_level", value)

    fun getBrightnessResponse() : Int {
        return getInt("brightness_response", 2)
    }

    fun setBrightnessResponse(value: Int){
        putInt("brightness_response", value)
    }

    /**
     * Defaults to 30 until a value is saved.
     */
    var brightnessAngle
        get() = getInt( "brightness_angle" ,30)
        set(value) = putInt("brightness_angle", value)
    /**
     * Nullable so updateDeviceId can pass a null identifier, but the getter itself supplies an
     * empty string as its default.
     */
    var deviceId:String?
        get() = getString("device_id", "")
        set(value) = putString("device_id", value)
    /**
     * Cleared to an empty string by clearUserData.
     */
    var accessToken: String?
        get() = getString("access_token", "")
        set(value) = putString("access_token", value)

    /**
     * The default is a fixed label string. Font name and path are kept under separate keys and are
     * not updated together by this class.
     */
    fun getSelectFont() : String {
        return getString("selectFont" ,"시스템글꼴")
    }
    fun setSelectFont(selectFont: String){
        putString("selectFont" ,selectFont)
    }
    fun getSelectFontPath() : String {
        return getString("select_font_path", "")
    }
    fun setSelectFontPath(selectFontPath: String)
    {
        putString("select_font_path", selectFontPath)
    }
    /**
     * Name and path of a user-supplied font, each empty until set.
     */
    fun getUserFontName() : String {
        return getString("userFontName", "")
    }
    fun setUserFontName(userFontPath: String)
    {
        putString("userFontName", userFontPath)
    }
    fun getUserFontPath() : String {
        return getString("userFontPath", "")
    }
    fun setUserFontPath(userFontPath: String) {
        putString("userFontPath", userFontPath)
    }

    /**
     * Both flags default to false and are stored only when a caller sets them.
     */
    fun isThemeChangeCheck(): Boolean {
        return getBoolean("theme_change_check", false)
    }

    fun setThemeChangeCheck(value: Boolean) {
        putBoolean("theme_change_check", value)
    }

    fun isContentsChange(): Boolean {
        return getBoolean("contents_change", false)
    }
    fun setContentsChange(changeYN : Boolean) {
        putBoolean("contents_change", changeYN)
    }

    /**
     * Returns the fixed default until updateCurrentVersion has stored the installed version name.
     */
    fun getCurrentVersion(): String {
        return getString("current_version", "1.5.1")
    }

    /**
     * Reads the installed package's versionName and stores it. A null versionName or a missing
     * package stores an empty string, which getCurrentVersion then returns in place of its
     * default.
     */
    fun updateCurrentVersion() {
        var versionName = ""
        try {
            val pInfo: PackageInfo =
                EBookCaseApplication.Instance().applicationContext.getPackageManager().getPackageInfo(
                    EBookCaseApplication.Instance().applicationContext.getPackageName(),
                    0
                )
            versionName = pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }
        putString("current_version", versionName)
    }

    /**
     * Magnifier height defaults to 120, zoom to 2 and distance to 60.
     */
    var magnifierHeight: Float
        get() = getFloat("magnifier_height", 120f)
        set(value: Float) = putFloat("magnifier_height", value)

    /**
     * The default is chosen on every read while nothing is stored: 30 when
     * AppConfig.isBiometricsAvailable() is true, else 50. Once a width is saved, the condition no
     * longer matters.
     */
    var magnifierWidth: Float
        get() = getFloat(
            "magnifier_width", if (AppConfig.isBiometricsAvailable()) 30f else 50f
        )
        set(value) = putFloat("magnifier_width", value)

    var magnifierZoom: Float
        get() = getFloat("magnifier_zoom", 2f)
        set(value) = putFloat("magnifier_zoom", value)

    var magnifierDistance: Int
        get() = getInt("magnifier_distance", 60)
        set(distance) = putInt("magnifier_distance", distance)

    /**
     * Memo and highlight colour selections default to 0, and the sort default is a fixed label
     * string.
     */
    fun getCommentMemoColorCheck(): Int {
        return getInt("comment_memo_color_check", 0)
    }

    fun getCommentHighlightColorCheck(): Int {
        return getInt("comment_highlight_color_check", 0)
    }

    fun getCommentSortCheck(): String {
        return getString("comment_sort_check", "등록순")
    }

    fun setCommentMemoColorCheck(value : Int) {
        putInt("comment_memo_color_check", value)
    }

    fun setCommentHighlightColorCheck(value : Int) {
        putInt("comment_highlight_color_check", value)
    }

    fun setCommentSortCheck(isSort: String) {
        putString("comment_sort_check", isSort)
    }

    /**
     * Defaults to 3 until set.
     */
    fun getEinkAppRefreshCount(): Int {
        return getInt("eink_app_refresh_count", 3)
    }

    fun setEinkAppRefreshCount(value: Int) {
        putInt("eink_app_refresh_count", value)
    }

    /**
     * Only written here; the flag is stored under app_update_ischeck.
     */
    fun setAppUpdateChecked(value:Boolean) {
        putBoolean("app_update_ischeck", value)
    }

    /**
     * Stores a time in milliseconds; appNotificationCheckDue compares it with
     * System.currentTimeMillis().
     */
    fun setAppNotificationUserCheck(value:Long) {
        putLong("app_notification_user_check", value)
    }

    fun getAppNotificationUserCheck():Long {
        return getLong("app_notification_user_check", 0)
    }

    /**
     * Reading this property has a side effect: when the check is due, it resets the stored time to
     * 0, so every later read also returns true until a caller stores a new time.
     */
    val appNotificationCheckDue:Boolean
    get() {
        val checkTime:Long = getAppNotificationUserCheck()
        val currentTime:Long = System.currentTimeMillis()

        // A zero time means never set or already reset, and counts as due.
        if(checkTime == 0L) return true

        val prevDate = Date(checkTime)
        // Due one day after the stored check time
        prevDate.setHours(prevDate.getHours() + 24)
        // Date normalises the overflowed hour. For example, a check at hour 22 plus 24 gives hour
        // 46, which becomes hour 22 on the next day. The hour is changed in local time, so a
        // daylight-saving switch can make the gap 23 or 25 real hours.
        val targetDate = prevDate.getTime()
        AppLog.d("test" , "isAppNotiOpenCheck checkDate : " + Date(checkTime))
        AppLog.d("test" , "isAppNotiOpenCheck targetDate : " + Date(targetDate))
        AppLog.d("test" , "isAppNotiOpenCheck currentDate : " + Date(currentTime))

        // The <= comparison makes the prompt due from exactly the target millisecond onward.
        return if(targetDate <= currentTime)
        {
            setAppNotificationUserCheck(0)
            true
        }
        else false
    }

    /**
     * Stores the time of the last update prompt, in milliseconds.
     */
    fun setAppUpdateUserCheck(value:Long) {
        putLong("app_update_user_check", value)
    }

    fun getAppUpdateUserCheck() : Long {
        return getLong("app_update_user_check", 0)
    }

    /**
     * Follows the same pattern as appNotificationCheckDue, including resetting the stored time to
     * 0 when due.
     */
    val appUpdateCheckDue:Boolean
        get() {
            val checkTime:Long = getAppUpdateUserCheck()
            val currentTime:Long = System.currentTimeMillis()
            if(checkTime == 0L) return true
            val prevDate = Date(checkTime)
            // Due seven days after the stored check time
            prevDate.setDate(prevDate.getDate() + 7)
            // setDate normalises overflow. For example, day 28 plus 7 is day 35, which Date turns
            // into the matching day of the following month with the wall-clock time unchanged.
            val targetDate = prevDate.getTime()
            AppLog.d("test", "date.getDate : " + prevDate.getDate())
            AppLog.d("test", "isAppUpdateOpenCheck checkDate : " + Date(checkTime))
            AppLog.d("test", "isAppUpdateOpenCheck targetDate : " + Date(targetDate))
            AppLog.d("test", "isAppUpdateOpenCheck currentDate : " + Date(currentTime))

            // Due from the target instant onward; the reset to 0 keeps later reads due until a new
            // time is stored.
            return if (targetDate <= currentTime) {
                setAppUpdateUserCheck(0)
                true
            } else false
        }

    /**
     * The JvmName gives Java the getter isStorageInternal(); the default of true selects internal
     * storage until the flag is changed.
     */
    @get:JvmName("isStorageInternal")
    var storageInternal
        get() = getBoolean("storage_internal", true)
        set(value)= putBoolean("storage_internal", value)

    /**
     * Only ever set to true, through markEpubBackgroundColorSeen.
     */
    val isEpubBackgroundColor : Boolean
        get() = getBoolean("epub_background_color", false)

    val isEpubLoadingCheck : Boolean
        get() = getBoolean("epub_loading_check", false)

    // Speech mode over the lock screen while reading aloud (ScreenReceiver)
    val isScreenLock : Boolean
        get() = getBoolean("screen_lock", true)

    /**
     * Both flags start false, and the mark functions below only ever set them to true.
     */
    val viewerEpubInfoSeen : Boolean
        get() = getBoolean("viewer_epub_info", false)

    val viewerPdfInfoSeen : Boolean
        get() = getBoolean("viewer_pdf_info", false)

    fun markViewerEpubInfoSeen() = putBoolean("viewer_epub_info", true)
    fun markViewerPdfInfoSeen() = putBoolean("viewer_pdf_info", true)

    fun markEpubBackgroundColorSeen() = putBoolean("epub_background_color", true)
    fun setEpubLoadingCheck(value: Boolean) = putBoolean("epub_loading_check", value)

    /**
     * Last EPUB screen sizes are kept separately for portrait and landscape, each 0 until
     * recorded.
     */
    fun getEpubLastScreenWidthPortrait(): Int
    {
        return getInt("epub_last_screen_width_portrait", 0)
    }
    fun setEpubLastScreenWidthPortrait(value: Int) {
        putInt("epub_last_screen_width_portrait", value)
    }

    fun getEpubLastScreenHeightPortrait(): Int
    {
        return getInt("epub_last_screen_height_portrait", 0)
    }
    fun setEpubLastScreenHeightPortrait(value: Int) {
        putInt("epub_last_screen_height_portrait", value)
    }

    fun getEpubLastScreenWidthLandscape(): Int
    {
        return getInt("epub_last_screen_width_landscape", 0)
    }
    fun setEpubLastScreenWidthLandscape(value: Int) {
        putInt("epub_last_screen_width_landscape", value)
    }

    fun getEpubLastScreenHeightLandscape(): Int
    {
        return getInt("epub_last_screen_height_landscape", 0)
    }
    fun setEpubLastScreenHeightLandscape(value: Int) {
        putInt("epub_last_screen_height_landscape", value)
    }

    /**
     * The JvmName gives Java isRecentReadBook(); the book id below defaults to -1 until one is
     * stored.
     */
    @get:JvmName("isRecentReadBook")
    var recentReadBook:Boolean
        get() = getBoolean("recent_read_book" , false)
        set(value) = putBoolean("recent_read_book" , value)

    var recentReadBookId:Long
        get() = getLong("RECENT_READ_BOOK_OID" , -1L)
        set(value) = putLong("RECENT_READ_BOOK_OID" , value)

    var isReadBracketType: Boolean
        get() = getBoolean("read_bracket_type", false)
        set(value) = putBoolean("read_bracket_type", value)

    var isReadChineseCharType: Boolean
        get() = getBoolean("read_chinese_char_type", false)
        set(value) = putBoolean("read_chinese_char_type", value)

    var isReadExceptionalTagType: Boolean
        get() = getBoolean("read_exceptional_tag_type", false)
        set(value) = putBoolean("read_exceptional_tag_type", value)

    /**
     * Integer flag, 0 until set.
     */
    var usePdf:Int
        get() = getInt("use_pdf", 0)
        set(value) = putInt("use_pdf", value)

    var useLastBook:Long
        get() = getLong("last_book", 0L)
        set(value) = putLong("last_book", value)

    /**
     * Defaults to -1 until a margin is saved.
     */
    var contentMarginTop: Int
        get() = getInt("content_margin_top", -1)
        set(value) = putInt("content_margin_top", value)

        /**
         * The history setters write to the main store, while the getters go through
         * getStringMigrating. A value still in the old per-key file therefore wins on the first
         * read and overwrites anything set here.
         */
        fun setHistoryFirstTier(first : String)
        {
            putString("history_first_tier" , first)
        }
        fun getHistoryFirstTier() : String
        {
            return getStringMigrating("history_first_tier")
        }

        fun setHistorySecondTier(second : String)
        {
            putString("history_second_tier" , second)
        }

        fun getHistorySecondTier() : String
        {
            return getStringMigrating("history_second_tier")
        }

        fun setHistoryThirdTier(third : String)
        {
            putString("history_third_tier" , third)
        }

        fun getHistoryThirdTier() : String
        {
            return getStringMigrating("history_third_tier")
        }

        /**
         * The history user id follows the same migrating read as the tiers.
         */
        fun setHistoryUserId(userId : String)
        {
            putString("history_user_id" , userId)
        }

        fun getHistoryUserId() : String
        {
            return getStringMigrating("history_user_id")
        }

    /**
     * Stores the trimmed id, encrypted, under dieffect. An empty id or an encryption failure
     * stores an empty string, which is how clearUserData clears it. The hashed id is cut to its
     * first 36 characters and sent as the UserId user property; a failure there is only logged and
     * does not stop the encrypted id from being saved.
     */
    fun setUserId(id: String) {
        var encId = ""

        try {
            if (id.isNotEmpty()) {
                encId = EBookCaseApplication.getEncryptor().encrypt(id.trim())
                try {
                    EBookCaseApplication.Instance().setFirebaseUserProperty(
                        "UserId",
                        EBookCaseApplication.Instance().hashSha256(id)
                            .substring(0, 36))
                } catch (e: Exception) {
                    AppLog.errorWithTrace(null, e)
                }
            }
        } catch (e: Exception) {
            AppLog.errorWithTrace(null, e)
        }
        setDieffect(encId)
    }

    /**
     * Encrypts the trimmed name into user_name. A null or empty name, or an encryption failure,
     * stores an empty string, and a null result from encrypt is stored as an empty string too.
     */
    fun setUserName(userName: String?) {
        var encName: String? = ""

        try {
            if (!userName.isNullOrEmpty()) {
                encName = EBookCaseApplication.getEncryptor().encrypt(userName.trim())
            }
        } catch (e: Exception) {
            AppLog.errorWithTrace(null, e)
        }
        putString("user_name", encName ?: "")
    }

    /**
     * Decrypts user_name read directly from the store. If decryption throws, the stored text is
     * returned as it is, so callers get the raw value rather than an exception.
     */
    fun getUserName(): String? {
        val sharedPreferences = EBookCaseApplication.Instance()
            .getSharedPreferences("com.fenvovik.ebook.ebookcase", Context.MODE_PRIVATE)
        var encName: String?

        try {
            encName = EBookCaseApplication.getEncryptor().decrypt(
                sharedPreferences.getString(
                    "user_name",
                    ""
                )
            )
            encName = encName ?: ""
            encName = encName.trim()
        } catch (e: Exception) {
            encName = sharedPreferences.getString("user_name", "")
            AppLog.errorWithTrace(null, e)
        }

        return encName
    }

    /**
     * True when either the decrypted id or the ticket is non-empty. Because decryptedDieffect
     * returns an empty string on errors, an id that cannot be decrypted counts as absent.
     */
    fun hasUserCredentials(): Boolean {
        return "" != decryptedDieffect || "" != userTicket
    }

    /**
     * Resets every login-related value to an empty string. The encrypting setters store an empty
     * string for empty input, so hasUserCredentials returns false afterwards.
     */
    fun clearUserData()
    {
        setUserId("")
        setEncryptedPassword("")
        userTicket = ""
        accessToken = ""
        setRefreshToken("")
        setLoginRefreshToken("")
        setLoginRefreshTokenExpires("")
        setUserName("")
        setEncryptedDieffect2("")
    }

    /**
     * Read through the migrating helper with default true, while setPermissionShowYn writes only
     * the main store.
     */
    val isPermissionShowYn : Boolean
        get() = getBooleanMigrating("permission_show_yn" , true)

    fun setComicFormatType(formatType: String){
        putString("comic_format_type" ,formatType)
    }

    /**
     * "N" until a format type is saved.
     */
    val comicFormatType : String
        get() = getString("comic_format_type" ,"N")

    fun setHubpageYn(yn: String) {
        putString("hubpage_yn" ,yn)
    }

    fun getHubpageYn() : String {
        return getString("hubpage_yn" ,"N")
    }

    /**
     * Same due-and-reset pattern as the notification check, using the hub page check time.
     */
    val isHubPageCheckDue:Boolean
        get() {
            val checkTime:Long = getHubpageUserCheck()
            val currentTime:Long = System.currentTimeMillis()

            if(checkTime == 0L) return true
            val curDate = Date(checkTime)
            // Due one day (one week for the Samsung build) after the stored check time
            curDate.hours =
                curDate.hours + (if (EBookCaseApplication.Instance()
                        .isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)
                ) 24 * 7 else 24)
            // With the 24-hour step, a check at hour 9 is due from hour 9 on the next day; the
            // other project type adds 168 hours.
            val targetDate = curDate.time

            AppLog.d("test", "isHubPageOpenCheck checkDate : " + Date(checkTime))
            AppLog.d("test", "isHubPageOpenCheck targetDate : " + Date(targetDate))
            AppLog.d("test", "isHubPageOpenCheck currentDate : " + Date(currentTime))

            return if (targetDate <= currentTime) {
                setHubpageUserCheck(0)
                true
            } else false

        }

    /**
     * A value of 0 makes isHubPageCheckDue return true on its next read.
     */
    fun setHubpageUserCheck(value:Long) {
        putLong("hubpage_user_check", value)
    }

    fun getHubpageUserCheck() : Long {
        return getLong("hubpage_user_check", 0)
    }

    fun setServerNewVersion(new_server_version: String)
    {
        putString("server_new_version", new_server_version)
    }

    /**
     * Until a server version is stored, the default is the app's own version from DeviceUtil,
     * computed again on each read.
     */
    val serverNewVersion: String
        get() = getString("server_new_version", DeviceUtil.getAppVersion())

    fun setServerDownErrorYn(value : Boolean)
    {
        putBoolean("server_down_error_yn",value)
    }

    val isServerDownErrorYn : Boolean
        get() = getBoolean("server_down_error_yn",false)

    /**
     * Defaults to "Y" until saved.
     */
    var lteYn: String
        get() = getString("lte_yn", "Y")
        set(lte_yn) = putString("lte_yn", lte_yn)

    /**
     * Reverse force-finish, force-finish and app-launch are plain boolean flags, each false until
     * set.
     */
    fun setReverseForceFinish(value: Boolean)
    {
        putBoolean("reverse_force_finish",value)
    }

    val reverseForceFinish: Boolean
        get() = getBoolean("reverse_force_finish",false)

    fun setForceFinish(value: Boolean)
    {
        putBoolean("force_finish",value)
    }

    val forceFinish: Boolean
        get() = getBoolean("force_finish",false)

    fun setAppLaunch(value : Boolean)
    {
        putBoolean("app_launch",value)
    }

    val appLaunch: Boolean
        get() = getBoolean("app_launch",false)

    fun setContentMigrationYn(value : Boolean)
    {
        putBoolean("content_migration_yn",value)
    }

    /**
     * Read through the migrating helper, so an old per-key value is moved into the main store on
     * first read.
     */
    fun getContentMigrationYn() :Boolean {
        return getBooleanMigrating("content_migration_yn", false)
    }

    /**
     * Default false, set through setDrmPropertyMigration.
     */
    val isDrmPropertyMigrationDone: Boolean
        get() = getBoolean("drm_property_migration", false)

    fun setDrmPropertyMigration(value: Boolean) {
        putBoolean("drm_property_migration", value)
    }

    /**
     * Popup banner defaults to "Y" and the no-question popup to "N".
     */
    fun getPopupBanner() :String{
        return getString("popup_banner" , "Y")
    }

    fun getPopupNoQuestion() :String{
        return getString("popup_no_question" , "N")
    }

    fun setPopupBanner(popup_banner:String) {
        putString("popup_banner" , popup_banner)
    }

    fun setPopupNoQuestion(popupNoQuestion:String){
        putString("popup_no_question", popupNoQuestion)
    }

    /**
     * Sync defaults to "Y" and sync expiration to "N".
     */
    fun setSyncYn(sync_yn: String) {
        putString("sync_yn", sync_yn)
    }

    fun getSyncYn() :String{
        return getString("sync_yn" , "Y")
    }

    fun setSyncExpirationYn(expirationYn: String) {
        putString("sync_expiration_yn", expirationYn)
    }

    fun getSyncExpirationYn() :String{
        return getString("sync_expiration_yn" , "N")
    }

    fun getImageShareGalleryImage() : String
    {
        return getString("image_share_gallery_image", "")
    }

    fun setImageShareGalleryImage(uriString: String)
    {
        putString("image_share_gallery_image", uriString)
    }

    /**
     * Image-share defaults: preview 1, align 1, font colour off, font size 2, line on, ratio off.
     */
    fun getImageSharePreviewImage(): Int
    {
        return getInt("image_share_preview_image", 1)
    }

    fun setImageSharePreviewImage(value: Int)
    {
        putInt("image_share_preview_image", value)
    }

    fun getImageShareAlign(): Int
    {
        return getInt("image_share_align", 1)
    }

    fun setImageShareAlign(value: Int)
    {
        putInt("image_share_align", value)
    }

    fun isImageShareFontColor():Boolean
    {
        return getBoolean("image_share_font_color", false)
    }

    fun setImageShareFontColor(value: Boolean)
    {
        putBoolean("image_share_font_color", value)
    }

    fun getImageShareFontSize(): Int
    {
        return getInt("image_share_font_size", 2)
    }

    fun setImageShareFontSize(value: Int)
    {
        putInt("image_share_font_size", value)
    }

    fun isImageShareLine(): Boolean
    {
        return getBoolean("image_share_line", true)
    }

    fun setImageShareLine(value: Boolean) {
        putBoolean("image_share_line", value)
    }

    fun isImageShareRatio(): Boolean
    {
        return getBoolean("image_share_ratio", false)
    }

    fun setImageShareRatio(value: Boolean) {
        putBoolean("image_share_ratio", value)
    }

    fun getImageViewerPath(): String{
        return getString("image_viewer_path","")
    }

    fun setImageViewerPath(imgPath: String){
        putString("image_viewer_path", imgPath)
    }

    /**
     * Stores TimeUtil.now() as the review time; getInAppReviewDate returns 0 until this has run
     * once.
     */
    fun updateInAppReviewDate() {
        putLong("in_app_review_date", TimeUtil.now())
    }

    fun getInAppReviewDate(): Long {
        return getLong("in_app_review_date", 0L)
    }

    fun isWebviewHeaderCanary(): Boolean
    {
        return getBoolean("webview_header_canary" , false)
    }

    fun setWebviewHeaderCanary(value: Boolean)
    {
        putBoolean("webview_header_canary" , value)
    }

    fun getEpubViewerWebkitVersion() : String
    {
        return getString("epub_viewer_webkit_version", "")
    }

    fun setEpubViewerWebkitVersion(version : String)
    {
        putString("epub_viewer_webkit_version", version)
    }

    fun getComicCopyPath() : String
    {
        return getString("comic_copy_path", "")
    }

    /**
     * The getter migrates while the setter writes the main store. The key must keep its exact
     * spelling for existing values to be read.
     */
    var isTutorialShowYn: Boolean
        get() = getBooleanMigrating("toturial_show_yn" , true)
        set(value) = putBoolean("toturial_show_yn" , value)

    fun setPdfIsFingerWrite(value: Boolean) {
        putBoolean("pdf_is_finger_write" , value)
    }

    /**
     * Finger writing in PDFs is on until it is turned off.
     */
    fun getPdfIsFingerWrite():Boolean {
        return getBoolean("pdf_is_finger_write" , true)
    }

    /**
     * Copy status, copy folder and target folder are plain strings.
     */
    fun setStorageCopyStatus(status: String) {
        putString("storage_copy_status" , status)
    }

    fun getStorageCopyStatus() : String {
        return getString("storage_copy_status" , "")
    }

    fun setStorageCopyFolder(status: String) {
        putString("storage_copy_folder" , status)
    }

    fun setStorageTargetFolder(status: String) {
        putString("storage_target_folder" , status)
    }

    fun setAppMigrate(value : Boolean)
    {
        putBoolean("app_migrate", value)
    }

    fun isAppMigrate() : Boolean
    {
        return getBoolean("app_migrate", false)
    }

    fun setAppUpdateLtrBook(value : Boolean)
    {
        putBoolean("app_update_ltr_book", value)
    }

    fun isAppUpdateLtrBook(): Boolean
    {
        return getBoolean("app_update_ltr_book", false)
    }

    fun setAppUpdateRtlBook(value : Boolean)
    {
        putBoolean("app_update_rtl_book", value)
    }

    fun isAppUpdateRtlBook(): Boolean
    {
        return getBoolean("app_update_rtl_book", false)
    }

    fun setPermissionShowYn(value : Boolean)
    {
        putBoolean("permission_show_yn", value)
    }

    fun setDisplayCutoutSize(value : Int) {
        putInt("display_cutout_size", value)
    }

    /**
     * True until setMigratePageTurnEffectOff runs; no method here sets it back to true.
     */
    fun getIsmigratePageTurnEffect() : Boolean
    {

        return getBoolean("migrate_page_turn_effect", true)
    }

    fun setMigratePageTurnEffectOff()
    {
        putBoolean("migrate_page_turn_effect", false)
    }

    /**
     * The hyphenated key stands as it is; the value defaults to "Y".
     */
    fun setAutoLogin(autoLogin : String)
    {
        putString("auto-login", autoLogin)
    }

    fun getAutoLogin() : String
    {
        return getString( "auto-login", "Y")
    }

    fun isMenuCoachPopupShow() : Boolean
    {
        return getBoolean( "menu_coach_popup_show", false)
    }

    // Older versions kept some values in a preference file named after the key itself;
    // such values are moved into the main preferences on first read.
    private fun getBooleanMigrating(PrefKey:String, defaultValue:Boolean): Boolean {
        val booleanValue: Boolean
        // The old file is opened with the key as its file name. Only when it still holds the key
        // is its value taken; migrateBooleanPref then copies it into the main store and clears
        // that file, so later reads take the else branch.
        if (EBookCaseApplication.Instance().getSharedPreferences(PrefKey, Context.MODE_PRIVATE).contains(PrefKey))
        {
            booleanValue = EBookCaseApplication.Instance().getSharedPreferences(PrefKey, Context.MODE_PRIVATE)
                .getBoolean(PrefKey, defaultValue)
            migrateBooleanPref(PrefKey , booleanValue)
        } else {
            // Once migrated, or if the key never existed in the old file, the main store and the
            // given default decide the result.
            booleanValue = getBoolean(PrefKey, defaultValue)
        }

        return booleanValue
    }

    private fun getStringMigrating(PrefKey:String): String{
        val stringValue: String
        // Same flow as getBooleanMigrating for strings, with an empty string as the only default.
        if (EBookCaseApplication.Instance().getSharedPreferences(PrefKey, Context.MODE_PRIVATE).contains(
                PrefKey
            )) {
            stringValue = EBookCaseApplication.Instance().getSharedPreferences(PrefKey, Context.MODE_PRIVATE)
                .getString(PrefKey, "")!!
            migrateStringPref(PrefKey, stringValue)
        } else {
            stringValue = getString(PrefKey, "")
        }
        return stringValue
    }

    /**
     * Writes the value into the main store before clearing the per-key file. clear() empties that
     * whole file, not just this key, and apply() commits asynchronously.
     */
    private fun migrateStringPref(PrefKey:String, value:String) {
        putString(PrefKey, value)
        EBookCaseApplication.Instance().getSharedPreferences( PrefKey, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Boolean counterpart of migrateStringPref, in the same order: copy first, then clear.
     */
    private fun migrateBooleanPref(PrefKey: String, value: Boolean)
    {
        putBoolean(PrefKey, value)
        EBookCaseApplication.Instance().getSharedPreferences(PrefKey, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun setDvcDvcd(input : String)
    {
        putString("dvc_dvcd", input)
    }

    /**
     * False until setPdfIsFirstClick stores a value.
     */
    val isFisrtPdfClick: Boolean
        get() = getBoolean("pdf_is_first_click", false)

    fun setPdfIsFirstClick(value : Boolean)
    {
        putBoolean("pdf_is_first_click", value)
    }

    fun setPdfSelectHighlightColor(value : Int)
    {
        putInt("pdf_selectHighlightColor" , value)
    }

    fun getPdfSelectHighlightColor() : Int
    {
        // The default comes from Color.parseColor on a six-digit hex string, which yields a fully
        // opaque ARGB int.
        return getInt("pdf_selectHighlightColor", Color.parseColor("#F3E894"))
    }

    /**
     * Marker and pen settings and the pen type are stored as strings, each empty until set.
     */
    fun setPdfWriteMarkerInfo(value : String)
    {
        putString("pdf_write_marker_info", value)
    }

    fun getPdfWriteMarkerInfo() : String
    {
        return getString("pdf_write_marker_info", "")
    }

    fun setPdfWritePenInfo(value : String)
    {
        putString("pdf_write_pen_info", value)
    }

    fun getPdfWritePenInfo() : String
    {
        return getString("pdf_write_pen_info", "")
    }

    fun setPdfWritePenType(value : String)
    {
        putString("pdf_write_pen_type",value)
    }

    fun getPdfWritePenType() : String
    {
        return getString("pdf_write_pen_type", "")
    }

    /**
     * Defaults to "N".
     */
    fun setExecExprYsno(input: String) {
        putString("exec_expr_ysno", input)
    }

    fun getExecExprYsno(): String {
        return getString("exec_expr_ysno", "N")
    }

    fun setCsUiActive(value: Boolean)
    {
        putBoolean("cs_ui_active" , value)
    }

    val isCsUiActive:Boolean
    get(){
        return getBoolean("cs_ui_active" , false)
    }

    /**
     * Coach-mark flags are only ever set to true here, and each one reads false until its setter
     * has run.
     */
    fun setViewerCoachMarkInfo1Seen() = putBoolean("viewer_coach_mark_info1" , true)
    fun setViewerCoachMarkInfo2Seen() = putBoolean("viewer_coach_mark_info2" , true)
    fun setViewerCoachMarkInfo3Seen() = putBoolean("viewer_coach_mark_info3" , true)
    fun setViewerCoachMarkInfo4Seen() = putBoolean("viewer_coach_mark_info4" , true)

    fun isViewerCoachMarkInfo1() : Boolean = getBoolean("viewer_coach_mark_info1" , false)
    fun isViewerCoachMarkInfo2() : Boolean = getBoolean("viewer_coach_mark_info2" , false)
    fun isViewerCoachMarkInfo3() : Boolean = getBoolean("viewer_coach_mark_info3" , false)
    fun isViewerCoachMarkInfo4() : Boolean = getBoolean("viewer_coach_mark_info4" , false)

    fun setEpubNavigatorCoachMarkInfo1Seen() = putBoolean("viewer_epub_navigator_coach_info1" , true)
    fun setEpubNavigatorCoachMarkInfo2Seen() = putBoolean("viewer_epub_navigator_coach_info2" , true)
    fun setEpubNavigatorCoachMarkInfo3Seen() = putBoolean("viewer_epub_navigator_coach_info3" , true)

    fun isEpubNavigatorCoachMarkInfo1() : Boolean = getBoolean("viewer_epub_navigator_coach_info1" , false)
    fun isEpubNavigatorCoachMarkInfo2() : Boolean = getBoolean("viewer_epub_navigator_coach_info2" , false)
    fun isEpubNavigatorCoachMarkInfo3() : Boolean = getBoolean("viewer_epub_navigator_coach_info3" , false)

    fun setEpubSelectionCoachMarkInfoSeen() = putBoolean("viewer_epub_selection_coach_info", true)
    fun isEpubSelectionCoachMarkInfo() : Boolean = getBoolean("viewer_epub_selection_coach_info", false)

    fun setFreeBookOpenCount(value : Int)
    {
        putInt("free_book_open_count", value)
    }

    /**
     * Defaults to 0 until a count is saved.
     */
    val freeBookOpenCount : Int
        get() = getInt("free_book_open_count", 0)

    fun setReportLogActive(value: Boolean)
    {
        putBoolean("report_log_active", value)
    }

    fun isReportLogActive() : Boolean
    {
        return getBoolean("report_log_active", false)
    }

    fun setScreenshotYn(value: Boolean)
    {
        putBoolean("screenshot_yn", value)
    }

    fun isScreenshotYn() : Boolean
    {
        return getBoolean("screenshot_yn", false)
    }

    fun setTtsSpeed(value:Int) {
        putInt("tts_speed" , value)
    }

    /**
     * TTS defaults: speed 100, version check 0, voice 4, and last position "0" stored as a string.
     */
    fun getTtsSpeed() : Int {
        return getInt("tts_speed" , 100)
    }

    fun setTtsVerCheck(value:Int) {
        putInt("tts_ver_check" , value)
    }

    fun getTtsVerCheck() : Int {
        return getInt("tts_ver_check" , 0)
    }

    fun setTtsVoice(value: Int) {
        putInt("tts_voice" , value)
    }

    fun getTtsVoice() : Int {
        return getInt("tts_voice", 4)
    }

    fun setTtsLast(last : String){
        putString("tts_last" , last)
    }

    fun getTtsLast() : String {
        return getString("tts_last" , "0")
    }

    fun setChkDownloadBookId(input: String) {
        putString("chk_download_book_id", input)
    }

    fun setUserAttend(attend: String) {
        putString("user_attend", attend)
    }

    fun getUserAttend(): String = getString("user_attend", "")

    /** Library free-book list source: the product check list when set, else the free list. */
    fun isProductEbookCheckListEnabled(): Boolean = getBoolean("product_ebook_check_list", false)

    /**
     * Brightness mode of the viewers: 2 follows the system, other values are a level set there.
     */
    fun getBrightness(): Int = getInt("brightness", 2)
    fun setBrightness(value: Int) = putInt("brightness", value)

    fun setLastBookshelfKey(key: String) = putString("last_bookshelf_key", key)
    fun setRefreshCheck(value: Boolean) = putBoolean("refresh_check", value)
    fun setRegistrationId(id: String?) = putString("registration_id", id)
    fun setUserAgent(userAgent: String) = putString("user_agent", userAgent)

    /** Returns 0 when enough space is free, 1 when there is too little, 2 when storage is unavailable. */
    fun checkSdCardSpace(targetSizeByte: Long): Int {
        // Storage must report MEDIA_MOUNTED before the size is asked for; any other state leaves
        // result at 2.
        val mounted = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        var result = 2
        if (mounted) {
            try {
                // Space is measured at the application's SD card path, not at a path the caller
                // gives. With 100 MB free and a 200 MB target, the early return gives 1; with 300
                // MB free, the method reaches result = 0.
                val availableBytes = StorageUtils.getAvailableSize(EBookCaseApplication.Instance().getSdCardPath())
                AppLog.d("test", "~! SDCard availableBytes: $availableBytes bytes ... targetSizeByte: $targetSizeByte")
                if (availableBytes < targetSizeByte) {
                    return 1
                }
                result = 0
            } catch (e: Exception) {
                // Space could not be determined; reported as unavailable
            }
        }
        return result
    }

    /** Returns 0 when at least 50 MB are free at [path], 1 when less, 2 when storage is unavailable. */
    fun checkPathSpace(path: String): Int {
        val mounted = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        var result = 2
        if (mounted) {
            try {
                // 52428800 is 50 × 1024 × 1024. Because the comparison is <, a path with exactly
                // that many bytes free returns 0.
                if (StorageUtils.getAvailableSize(path) < 52428800L) {
                    return 1
                }
                result = 0
            } catch (e: Exception) {
                // On an exception, result stays 2, the same code as unmounted storage.
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Both getters return the stored encrypted text unchanged; use the decrypting accessors below
     * for the plain value.
     */
    fun getDieffect2() = getString("dieffect2", "")

    fun getDieffect() = getString("dieffect", "")
    /**
     * Decrypts dieffect2. An empty stored value skips the encryptor, and any error is logged and
     * yields an empty string, so callers cannot tell a failure from an absent value.
     */
    fun getDecryptedDieffect2(): String {
        var decryptedDieffect2 = ""

        try {
            val dieffect2: String = getDieffect2()

            if (dieffect2.length > 0) {
                decryptedDieffect2 = EBookCaseApplication.getEncryptor().decrypt(dieffect2)
            }

            decryptedDieffect2 = decryptedDieffect2.trim()
        } catch (e: Exception) {
            AppLog.errorWithTrace(null, e)
        }

        return decryptedDieffect2
    }

    /**
     * Reads back the encrypted id that setUserId writes; errors and empty storage both give an
     * empty string.
     */
    val decryptedDieffect: String
        get() {
            var decryptedDieffect = ""

            try {
                val dieffect: String = getDieffect()

                if (dieffect.length > 0) {
                    decryptedDieffect = EBookCaseApplication.getEncryptor().decrypt(dieffect)
                }

                decryptedDieffect = decryptedDieffect.trim()
            } catch (e: Exception) {
                AppLog.errorWithTrace(null, e)
            }

            return decryptedDieffect
        }

    fun getUseLogging(): Boolean = getBoolean("use_logging", false)
    fun setVerDate(date: String) = putString("ver_date", date)

    fun getSystemBrightnessCheck(): Boolean = getBoolean("system_brightness_check", true)
    fun setSystemBrightnessCheck(value: Boolean) = putBoolean("system_brightness_check", value)
    /**
     * Stores the text unchanged. setUserId and setEncryptedDieffect2 pass already-encrypted text,
     * which is what the decrypting accessors read back.
     */
    fun setDieffect(dieffect: String) = putString("dieffect", dieffect)
    fun setDieffect2(dieffect2:String) = putString("dieffect2", dieffect2)
    fun setWpEffect(wpEffect:String) = putString("wpeffect", wpEffect)
    fun getWpEffect(): String = getString("wpeffect", "")

    /**
     * Encrypts the trimmed input into dieffect2. Empty input or an encryption error stores an
     * empty string, which clearUserData relies on.
     */
    fun setEncryptedDieffect2(id: String)
    {
        var cv = ""
        try {
            if (id.isNotEmpty())
            {
                cv = EBookCaseApplication.getEncryptor().encrypt(id.trim())
            }
        } catch (e: java.lang.Exception) {
            AppLog.errorWithTrace(null, e)
        }
        setDieffect2(cv)
    }

    /**
     * Same pattern for the password, stored under wpeffect; getWpEffect returns the encrypted
     * text.
     */
    fun setEncryptedPassword(pw: String)
    {
        var cv = ""
        try {
            if (pw.isNotEmpty()) {
                cv = EBookCaseApplication.getEncryptor().encrypt(pw.trim())
            }
        } catch (e: java.lang.Exception) {
            AppLog.errorWithTrace(null, e)
        }
        setWpEffect(cv)
    }
}
