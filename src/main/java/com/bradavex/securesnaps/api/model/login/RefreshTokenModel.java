/*
 * Read-only holder that Gson fills from a REFRESH_TOKEN reply. Either token is null if the reply
 * omits it.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * REFRESH_TOKEN reply data: the new token pair.
 */
public class RefreshTokenModel {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
