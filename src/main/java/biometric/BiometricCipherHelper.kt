package biometric

import android.content.Context
import javax.crypto.Cipher

/**
 * Ciphers bound to a biometric-protected key, and the stored ciphertext they unlock.
 * The Boolean of each pair tells whether the key could be used.
 */
interface BiometricCipherHelper {
    fun createEncryptCipher(keyName: String): Pair<Cipher, Boolean>
    fun createDecryptCipher(keyName: String, iv: ByteArray): Pair<Cipher, Boolean>
    fun encrypt(plainText: String, cipher: Cipher): EncryptedData
    fun decrypt(cipherText: ByteArray, cipher: Cipher): String
    fun save(data: EncryptedData, context: Context, prefName: String, mode: Int, key: String)
    fun load(context: Context, prefName: String, mode: Int, key: String): EncryptedData?
}
