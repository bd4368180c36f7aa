/*
 * Mutable holder filled screen by screen and read when the request is built. No setter checks,
 * hashes or copies its input, so every field is null until set and getPassword returns exactly
 * what was last stored, raw or hashed. The key pair object is held by reference, so changes made
 * to it after getPublicPrivateKeyPairDTO are seen here too.
 */
package com.bradavex.securesnaps.crypto;

/**
 * What the registration screens collect for the REGISTER request. The password is replaced by
 * its SHA-256 before sending; the passphrase stays raw and never leaves the device.
 */
public class RegisterData {

    private String username;
    private String email;
    private String password;
    private String passphrase;
    private PublicPrivateKeyPairDTO publicPrivateKeyPairDTO;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public PublicPrivateKeyPairDTO getPublicPrivateKeyPairDTO() {
        return publicPrivateKeyPairDTO;
    }

    public void setPublicPrivateKeyPairDTO(PublicPrivateKeyPairDTO publicPrivateKeyPairDTO) {
        this.publicPrivateKeyPairDTO = publicPrivateKeyPairDTO;
    }
}
