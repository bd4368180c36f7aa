/*
 * Read-only holder for the AUTHORIZE reply data. Gson sets the three private fields, and the
 * getters return them unchanged, or null for any key the reply lacks.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * AUTHORIZE reply data: the user's encrypted signing key, the pre-login access token and the
 * username as the server stores it. Gson fills the fields by their JSON key names.
 */
public class AuthorizeModel {
    private String sign_priv;
    private String access_token;
    private String username;

    public String getSign_priv() {
        return sign_priv;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUsername() {
        return username;
    }
}
