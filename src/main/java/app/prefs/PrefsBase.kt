package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.fenvovik.ebook.common.b2c.EBookCaseApplication

/**
 * Typed reads and writes on one named SharedPreferences file of the application. The file is
 * opened on each access, so the application must have started before the first use.
 */
open class PrefsBase(private val name: String) {

    protected fun prefs(): SharedPreferences =
        EBookCaseApplication.Instance().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String): String = prefs().getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String?) = prefs().edit().putString(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = prefs().getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = prefs().getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs().edit().putLong(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs().getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    fun getFloat(key: String, defaultValue: Float): Float = prefs().getFloat(key, defaultValue)

    fun putFloat(key: String, value: Float) = prefs().edit().putFloat(key, value).apply()
}
