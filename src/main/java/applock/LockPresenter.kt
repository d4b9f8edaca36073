package applock

import android.content.Context

/**
 * Checks and stores the 4-digit app lock password for a [LockView].
 */
interface LockPresenter {
    fun onPasswordEntered(password: String, usePassword: Boolean)
    fun logout(context: Context)
    fun isBiometricEnabled(): Boolean
}
