/*
 * Holds the five credential strings that CloudManager copies from the backend's cloud record;
 * CloudProvider.isConfigured checks four of them.
 */
package com.bradavex.securesnaps.clouds;

/**
 * The credentials of one user cloud. For Amazon, accessToken and refreshToken hold the access key
 * id and the secret key, and token the session token.
 */
public class CloudTokens {
    String clientId;
    String clientSecret;
    String accessToken;
    String refreshToken;
    String token;

    CloudTokens(String clientId, String clientSecret, String accessToken, String refreshToken, String token) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.token = token;
    }
}
