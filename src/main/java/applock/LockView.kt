package applock

import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock

/**
 * The lock screen as its presenter sees it.
 */
interface LockView {
    var mode: KActivityAppLock.Mode
    var message: String?
    var dismissible: Boolean
    var usePassword: Boolean

    fun showMessage(messageId: Int)
    fun showWrongPasswordMessage()
    fun hideKeyboard()
    fun closeScreen()
    fun startActivityByClass(classType: Class<*>)
    fun clearPasswordInput()
    fun dismissDialog()
}
