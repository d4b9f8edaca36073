package biometric

/**
 * Ciphertext and the IV it was made with.
 */
class EncryptedData(val cipherText: ByteArray, val iv: ByteArray)
