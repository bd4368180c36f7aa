/*
 * Read-only holder for a login reply, filled by Gson. Nested objects and lists become the model
 * classes named by the field types.
 */
package com.bradavex.securesnaps.api.model.login;

import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;

import java.util.List;

/**
 * Login reply data. signature is the HMAC of access_token + expires_in + refresh_token +
 * issued_at; the rest is the session's user state.
 */
public class LoginDataModel {
    private String access_token;
    /**
     * Parsed as an int; a missing key leaves 0.
     */
    private int expires_in;
    private String refresh_token;
    private String issued_at;
    private String signature;
    private UserProfileModel user_profile;
    private KeyModel key;
    /**
     * When the reply omits a list or object, Gson leaves it null, not empty, so callers must check
     * for null.
     */
    private List<QuestionsModel> questions;
    private List<UserCloudsModel> user_clouds;
    private SystemFolders sys_folders;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getIssued_at() {
        return issued_at;
    }

    public String getSignature() {
        return signature;
    }

    public UserProfileModel getUser_profile() {
        return user_profile;
    }

    public KeyModel getKey() {
        return key;
    }

    public List<QuestionsModel> getQuestions() {
        return questions;
    }

    public List<UserCloudsModel> getUser_clouds() {
        return user_clouds;
    }

    public SystemFolders getSys_folders() {
        return sys_folders;
    }
}
