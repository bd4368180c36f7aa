/*
 * Wraps a hex key string in the fixed begin and end markers that mark a key as correctly
 * decrypted.
 */
package com.bradavex.securesnaps.crypto;

/**
 * Helpers around the user's key strings.
 */
public class CryptoUtils {

    /**
     * Frames a hex key as "beginkey--" + hex + "--endkey", the markers that
     * ServerDataCache.isDecryptedKeysValid looks for after decryption.
     */
    public static String padKey(String hex) {
        return "beginkey--" + hex + "--endkey";
    }
}
