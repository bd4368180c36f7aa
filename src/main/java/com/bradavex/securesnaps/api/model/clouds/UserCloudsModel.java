/*
 * Plain data holder for one linked cloud account as the backend describes it. Gson fills it from
 * JSON keys that match the field names.
 */
package com.bradavex.securesnaps.api.model.clouds;

/**
 * A cloud account linked to the user (id: 1 Dropbox, 2 Google Drive, 3 OneDrive, 4 Amazon), with
 * its tokens and what the provider needs to reach it: client id and secret and the URLs. Gson
 * fills the fields by their JSON key names.
 */
public class UserCloudsModel {
    /**
     * The fields keep the JSON key spelling, underscores included, because Gson matches keys to
     * fields by name. Renaming a field stops it from being filled.
     */
    private int id;
    private String name;
    private int is_primary;
    private String access_token;
    private String refresh_token;
    private String token;
    private String root_bss_folder_id;
    private String client_id;
    private String client_secret;
    private String base_url;
    private String auth_url;
    private String token_url;
    private String callback_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIs_primary() {
        return is_primary;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Only the three token fields have setters, so they can be replaced in place. Every other
     * field keeps the value parsed from the reply.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRoot_bss_folder_id() {
        return root_bss_folder_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getBase_url() {
        return base_url;
    }

    public String getAuth_url() {
        return auth_url;
    }

    public String getToken_url() {
        return token_url;
    }

    public String getCallback_url() {
        return callback_url;
    }
}
