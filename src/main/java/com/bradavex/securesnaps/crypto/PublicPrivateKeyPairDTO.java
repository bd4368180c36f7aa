/*
 * Plain holder of the two key strings; nothing here encodes, checks or encrypts them, so the
 * getters return exactly what was last set, and unset fields stay null.
 */
package com.bradavex.securesnaps.crypto;

/**
 * The user's signing key pair as text: the public key goes to the server as is, the private key
 * is replaced by its encrypted form before it leaves the device.
 */
public class PublicPrivateKeyPairDTO {

    private String publicKey;
    private String privateKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
