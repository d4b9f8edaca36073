package biometric

/**
 * Outcome of one biometric prompt: resultCode is the prompt's error code, when there is one.
 */
data class AuthResult(val status: Boolean, val deviceId: String, val resultCode: Int?)
