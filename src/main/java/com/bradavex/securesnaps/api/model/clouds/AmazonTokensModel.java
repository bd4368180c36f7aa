/*
 * Holds three token strings, token, c_access_token and c_refresh_token, each null until its setter
 * runs. The class only stores them and has no refresh or expiry logic.
 */
package com.bradavex.securesnaps.api.model.clouds;

public class AmazonTokensModel {
    private String token;
    private String c_access_token;
    private String c_refresh_token;

    public String getC_access_token() {
        return c_access_token;
    }

    public void setC_access_token(String c_access_token) {
        this.c_access_token = c_access_token;
    }

    public String getC_refresh_token() {
        return c_refresh_token;
    }

    public void setC_refresh_token(String c_refresh_token) {
        this.c_refresh_token = c_refresh_token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
