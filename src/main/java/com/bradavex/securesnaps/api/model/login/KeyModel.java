/*
 * Read-only pair of the encrypted key and secret, filled by Gson from the key object of a login
 * reply.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * The user's file key and IV, each encrypted under the passphrase on the device that registered.
 */
public class KeyModel {
    private String key;
    private String secret;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
