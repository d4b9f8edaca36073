package applock

import android.content.Context
import app.db.BookDao
import app.prefs.AppPreferences
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.model.SettingInfo
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock
import com.fenvovik.ebook.common.b2c.ui.settings.LockSettingActivity
import logging.AppLog

/**
 * LOCK and CHANGE take the new password twice; only a matching second entry is saved, with
 * lock_yn "Y". UNLOCK and UNLOCK_ALL compare with the saved lock_pw. A wrong entry clears the
 * digits and shows the wrong-password text.
 */
class LockPresenterImpl(private val view: LockView, private val settingInfo: SettingInfo) : LockPresenter {
    private var firstPassword: String? = null

    override fun onPasswordEntered(password: String, usePassword: Boolean) {
        when (view.mode) {
            KActivityAppLock.Mode.LOCK, KActivityAppLock.Mode.CHANGE -> {
                val first = firstPassword
                if (first == null) {
                    firstPassword = password
                    view.clearPasswordInput()
                    view.showMessage(R.string.app_lock_input_password_confirm_msg)
                } else if (first == password) {
                    settingInfo.lock_pw = password
                    settingInfo.lock_yn = "Y"
                    BookDao.getInstance().updateUserSetting(settingInfo)
                    AppLog.info("app lock password saved, mode : ${view.mode}")
                    view.hideKeyboard()
                    if (view.mode == KActivityAppLock.Mode.LOCK) {
                        view.startActivityByClass(LockSettingActivity::class.java)
                    }
                    view.closeScreen()
                } else {
                    firstPassword = null
                    view.clearPasswordInput()
                    view.showWrongPasswordMessage()
                }
            }
            KActivityAppLock.Mode.UNLOCK, KActivityAppLock.Mode.UNLOCK_ALL -> {
                if (password == settingInfo.lock_pw) {
                    view.hideKeyboard()
                    if (view.mode == KActivityAppLock.Mode.UNLOCK) {
                        view.startActivityByClass(LockSettingActivity::class.java)
                    }
                    view.closeScreen()
                } else {
                    view.clearPasswordInput()
                    view.showWrongPasswordMessage()
                }
            }
        }
    }

    /**
     * Forgotten password: the user is logged out and the app lock is reset; downloaded books stay.
     */
    override fun logout(context: Context) {
        AppPreferences.getInstance().clearUserData()
        settingInfo.lock_yn = "N"
        settingInfo.bio_yn = "N"
        settingInfo.lock_pw = ""
        BookDao.getInstance().updateUserSetting(settingInfo)
        view.dismissDialog()
        view.closeScreen()
    }

    override fun isBiometricEnabled(): Boolean {
        return settingInfo.lock_yn == "Y" && settingInfo.bio_yn == "Y"
    }
}
