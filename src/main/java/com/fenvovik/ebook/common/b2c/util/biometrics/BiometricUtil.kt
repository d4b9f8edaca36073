/*
 * Runs a biometric prompt that, when the device allows it, ties a successful scan to a keystore
 * cipher and the device id. authenticate asks for weak authenticators if the device reports face
 * or iris hardware and strong ones otherwise. It then builds a decrypt cipher from saved
 * ciphertext, or an encrypt cipher when nothing is stored or the key is unusable. The inner
 * callback reads the shared cryptoMode and cryptoSupported fields that authenticate set: on
 * success it either encrypts and saves the device id or decrypts the saved one, and hands the
 * result to the caller's lambda. If setting up the crypto prompt throws IllegalArgumentException
 * once, authenticate retries with a plain weak prompt and the device id is returned unencrypted.
 */
package com.fenvovik.ebook.common.b2c.util.biometrics

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyPermanentlyInvalidatedException
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.fenvovik.ebook.common.b2c.R
import com.fenvovik.ebook.common.b2c.common.AppConfig
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import biometric.AuthResult
import biometric.BiometricCipherHelper
import biometric.BiometricCipherHelperFactory
import biometric.EncryptedData
import logging.AppLog
import java.util.concurrent.Executor

@TargetApi(Build.VERSION_CODES.M)
class BiometricUtil(private val activity: AppCompatActivity) {
    /**
     * Only FACE and IRIS change which authenticators authenticate requests; FINGERPRINT is
     * reported but never tested on its own.
     */
    enum class BiometricType {
        FINGERPRINT,
        FACE,
        IRIS
    }
    /**
     * Assigned on each authenticate call; the callback never reads them.
     */
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Handles key use, ciphers, encryption and the saved ciphertext; this one helper serves both
     * authenticate and the callback.
     */
    private val cipherHelper: BiometricCipherHelper = BiometricCipherHelperFactory.create()

    /**
     * Set in authenticate and read in onAuthenticationSucceeded to decide whether the returned
     * cipher encrypts a new device id or decrypts the saved one; NONE is only the starting value.
     */
    enum class BiometricsCryptoMode {
        NONE, ENCRYPTION, DECRYPTION
    }
    private var cryptoMode = BiometricsCryptoMode.NONE
    /**
     * cryptoSupported false makes the next prompt weak-only and without a cipher; failureCount
     * limits that fallback to one retry; resetState restores both.
     */
    private var cryptoSupported: Boolean = true
    private var failureCount: Int = 0

    /**
     * A device with hardware but no enrollment still counts as usable here; any other status, such
     * as missing hardware, gives false.
     */
    fun canAuthenticate(): Boolean {
        val canAuthResult = BiometricManager.from(activity).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        )
        if (canAuthResult == BiometricManager.BIOMETRIC_SUCCESS ||
            canAuthResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            return true
        }

        return false
    }
    /**
     * Null when nothing has been saved under the configured preference file and entry; a non-null
     * result is what makes authenticate choose decryption.
     */
    private fun loadEncryptedData(): EncryptedData? {
        val context = activity.applicationContext
        return cipherHelper.load(context, AppConfig.biometricsPrefName, Context.MODE_PRIVATE, AppConfig.biometricsCiphertextWrapperName)
    }

    /**
     * Reads package features, not enrollment. Example: on Android 10 with face and fingerprint
     * features the result is [FACE, FINGERPRINT]; below Android 10 only FINGERPRINT can appear,
     * since face and iris are checked from Q on.
     */
    private fun getSupportedBiometrics(): List<BiometricType> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return emptyList()
        }
        val pm = activity.packageManager!!
        val list: MutableList<BiometricType> = mutableListOf()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val face = pm.hasSystemFeature(PackageManager.FEATURE_FACE)
            if (face) {
                list.add(BiometricType.FACE)
            }
            val iris = pm.hasSystemFeature(PackageManager.FEATURE_IRIS)
            if (iris) {
                list.add(BiometricType.IRIS)
            }
            if (!pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return list
            }
        } else {
            if (!pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                return list
            }
        }
        list.add(BiometricType.FINGERPRINT)
        return list
    }

    private fun hasStrongBiometrics(): Boolean {
        val result = getSupportedBiometrics()
        AppLog.info5("support biometrics : $result")
        // True only when face or iris hardware is present; a fingerprint-only device gives false
        // and is then asked for BIOMETRIC_STRONG.
        return (result.isNotEmpty() && (result.contains(BiometricType.FACE) || result.contains(BiometricType.IRIS)))
    }

    private fun resetState() {
        cryptoSupported = true
        failureCount = 0
    }
    /**
     * Once cryptoSupported is false the requested authenticators are replaced with BIOMETRIC_WEAK,
     * so the retry in authenticate builds a prompt that needs no crypto object.
     */
    fun createPromptInfo(title: String, negativeButtonText: String, authenticators: Int, confirmationRequired: Boolean): BiometricPrompt.PromptInfo {
        AppLog.info5("support type : ${getSupportedBiometrics()}")
        return BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(title)
            setNegativeButtonText(negativeButtonText)
            setAllowedAuthenticators(authenticators)
            setConfirmationRequired(confirmationRequired)
        }.let {
            if (!cryptoSupported) {
                AppLog.info5("crypto not supported")
                it.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            }
            it.build()
        }
    }

    /**
     * Checks enrollment for the same authenticator class authenticate will request: weak when face
     * or iris exists, strong otherwise.
     */
    fun hasNoBiometricsEnrolled(): Boolean {
        var error = false
        if (hasStrongBiometrics()) {
            error = (BiometricManager.from(activity).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            ) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        }
        else {
            error = (BiometricManager.from(activity).canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            ) == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        }
        return error
    }

    /**
     * Setup failures are reported to authResult here; prompt outcomes arrive later through
     * BiometricAuthCallback on the main executor.
     */
    fun authenticate(
        keyName: String,
        authResult: (AuthResult) -> Unit
    ) {
        try {
            executor = ContextCompat.getMainExecutor(activity)
            promptInfo = if (hasStrongBiometrics()) {
                createPromptInfo(
                    title = activity.getString(R.string.biometric_title),
                    negativeButtonText = activity.getString(R.string.biometric_cancel),
                    authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK,
                    confirmationRequired = true
                )
            }
            else {
                createPromptInfo(
                    title = activity.getString(R.string.biometric_title),
                    negativeButtonText = activity.getString(R.string.biometric_cancel),
                    authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG,
                    confirmationRequired = true
                )
            }

            val biometricPromptAuthCallback = BiometricAuthCallback(authResult)

            biometricPrompt = BiometricPrompt(
                activity,
                executor,
                biometricPromptAuthCallback
            )

            // In the fallback retry no cipher is attached, so a success returns the plain device
            // id.
            if (!cryptoSupported) {
                biometricPrompt.authenticate(promptInfo)
                return
            }

            val data = loadEncryptedData()
            // Each helper call returns a cipher and whether the key could be used; var lets the
            // cipher be replaced below.
            var (cipher, encryptionKeyAvailable) = if (data != null) {
                cryptoMode = BiometricsCryptoMode.DECRYPTION
                cipherHelper.createDecryptCipher(keyName, data.iv)
            } else {
                cryptoMode = BiometricsCryptoMode.ENCRYPTION
                cipherHelper.createEncryptCipher(keyName)
            }
            // With the key unusable the saved ciphertext cannot be decrypted, so a fresh encrypt
            // cipher is made and a successful scan overwrites the stored device id.
            if (!encryptionKeyAvailable) {
                cryptoMode = BiometricsCryptoMode.ENCRYPTION
                cipher = cipherHelper.createEncryptCipher(keyName).first
            }

            // The scan unlocks this cipher, which comes back in the callback as
            // result.cryptoObject.
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))

        } catch (kaex: KeyPermanentlyInvalidatedException) {
            // An invalidated key ends the attempt without a retry; an empty deviceId with a null
            // resultCode marks a failure that did not come from the prompt.
            AppLog.error2(kaex.message.toString())
            resetState()
            authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = null))
        } catch (ex: IllegalArgumentException) {
            AppLog.error2(ex.message.toString())
            // On the first IllegalArgumentException crypto is dropped and authenticate runs again,
            // now building a weak prompt without a cipher; a second one ends in failure and clears
            // the state.
            if (failureCount == 0) {
                cryptoSupported = false
                failureCount++
                authenticate(keyName, authResult)
            } else {
                resetState()
                authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = null))
            }
        } catch (ex: Exception) {
            AppLog.error2(ex.message.toString())
            resetState()
            authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = null))
        }
    }

    /**
     * Inner so it reads cryptoMode and cryptoSupported as they stand when the prompt finishes, and
     * shares the outer cipherHelper.
     */
    private inner class BiometricAuthCallback(private val authResult: (AuthResult) -> Unit) :
        BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errCode, errString)

            AppLog.info5("errCode is $errCode and errString is: $errString")

            // Passing errCode lets the caller tell prompt errors such as cancellation or lockout
            // apart from setup failures, which pass null.
            authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = errCode))
            resetState()
        }

        /**
         * Does not call authResult: the prompt stays open for another try, and only success or
         * error ends it.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // 사용자가 지문을 제대로 갖다대지 않았거나 등록되어 있지 않은 경우
            AppLog.info5("User biometric rejected.")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            AppLog.info5("Authentication was successful")
            AppLog.info5("mode : $cryptoMode")

            // No cipher was attached, so the device id is read directly and nothing is stored.
            if (!cryptoSupported) {
                val deviceId = DeviceUtil.getDeviceId()
                resetState()
                authResult.invoke(AuthResult(status = true, deviceId = deviceId, resultCode = null))
                return
            }

            val cipher = result.cryptoObject?.cipher
            // A crypto prompt that returns no cipher is treated as a failure.
            if (cipher == null) {
                AppLog.error2("cipher is null")
                resetState()
                authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = null))
                return
            }

            when (cryptoMode) {
                BiometricsCryptoMode.ENCRYPTION -> {
                    val deviceId = DeviceUtil.getDeviceId()
                    // The new ciphertext is saved under the same preference file and entry that
                    // loadEncryptedData reads, so the next authenticate takes the decryption path.
                    val encryptedData = cipherHelper.encrypt(deviceId, cipher)

                    cipherHelper.save(
                        encryptedData,
                        activity.applicationContext,
                        AppConfig.biometricsPrefName,
                        Context.MODE_PRIVATE,
                        AppConfig.biometricsCiphertextWrapperName
                    )
                    authResult.invoke(AuthResult(status = true, deviceId = deviceId, resultCode = null))
                    return
                }

                BiometricsCryptoMode.DECRYPTION -> {
                    // The cipher already holds the saved IV; the ciphertext is loaded again here
                    // so it can be decrypted.
                    val data = loadEncryptedData()
                    data?.let {
                        val deviceId = cipherHelper.decrypt(data.cipherText, cipher)
                        authResult.invoke(AuthResult(status = true, deviceId = deviceId, resultCode = null))
                    }
                    return
                }

                else -> {
                    // NONE is reported as failure, since no cipher direction was chosen.
                    authResult.invoke(AuthResult(status = false, deviceId = "", resultCode = null))
                }
            }
        }
    }
    companion object
    /**
     * True when a device id was stored by an earlier biometric success but its key can no longer be
     * used (a new enrollment invalidated it); the store page then asks for a fresh registration.
     */
    fun isKeyInvalidated(): Boolean {
        val data = loadEncryptedData() ?: return false
        return try {
            // The key name comes from a string resource, so the answer matches authenticate only
            // when callers pass that same name; any exception while building the cipher counts as
            // invalidated.
            !cipherHelper.createDecryptCipher(activity.getString(R.string.biometrics_key_name), data.iv).second
        } catch (e: Exception) {
            AppLog.error2(e.message.toString())
            true
        }
    }
}
