/*
 * Abstract string cipher that holds a SecretKey for its subclasses. DefaultCipher makes its key
 * from a fixed string through CryptoUtil.createKey, ignores the uuid argument, and passes
 * encryption and decryption on to CryptoUtil. encrypt stores the key in the field, so getKeyString
 * returns hex only after an encrypt call. decrypt uses a local key and leaves the field unchanged.
 */
package com.fenvovik.ebook.common.b2c.util;

import javax.crypto.SecretKey;

import logging.AppLog;

public abstract class SecretCipher {
    private static final String TAG = "k";
    SecretKey key = null;

    public SecretCipher() {
    }

    public abstract String encrypt(String plainText);

    public abstract String decrypt(String cipherText);

    String getKeyString() {
        // Returns null until a subclass has assigned key.
        return this.key == null ? null : CryptoUtil.toHexString(this.key.getEncoded());
    }

    public static class DefaultCipher extends SecretCipher {
        public DefaultCipher() {
        }

        public SecretKey generateKey(byte[] uuid) {
            return CryptoUtil.createKey("PLACEHOLDER_KEY");
        }

        @Override
        public String encrypt(String plainText) {
            this.key = this.generateKey(null);
            AppLog.logDebug(TAG, "Generated key");
            return CryptoUtil.encrypt(plainText, this.key, null);
        }

        @Override
        public String decrypt(String cipherText) {
            SecretKey key = this.generateKey(null);
            return CryptoUtil.decrypt(cipherText, key);
        }
    }
}
