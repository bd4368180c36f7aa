/*
 * Holds the behaviour shared by OAuth 2 providers. Every request is authorised with a Bearer
 * header built from the current access token, and a 401 status marks that token as expired. A
 * refresh-token response is parsed and the new tokens are stored on the cached cloud record for
 * this provider type. Of the three REFRESH_TOKEN_ results, this class itself returns only FAILED
 * or SUCCESS.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;
import com.bradavex.securesnaps.cache.ServerDataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAuth2CloudProvider extends CloudProvider {
    static final String LOG_TAG = "SecureSnaps:" + OAuth2CloudProvider.class.getSimpleName();

    public final static int REFRESH_TOKEN_FAILED = 0;
    public final static int REFRESH_TOKEN_IN_PROGRESS = 1;
    public final static int REFRESH_TOKEN_SUCCESS = 2;

    public OAuth2CloudProvider(Context context, CloudManager manager, int cloudProviderId, int downloadMethod, Class responseClass) {
        super(context, manager, cloudProviderId, downloadMethod, responseClass);
    }

    @Override
    public Map<String, String> getDownloadRequestHeader() {
        // Downloads reuse the same Bearer header; getAuthHeaders here does not use its url or
        // operation arguments.
        return getAuthHeaders(null, null);
    }

    @Override
    public int processRefreshTokenResponse(String responseBody) {
        int result = REFRESH_TOKEN_FAILED;
        JSONObject jObject = null;

        try {
            // Invalid JSON throws JSONException, which is swallowed so the result stays
            // REFRESH_TOKEN_FAILED; a body without access_token also fails.
            jObject = new JSONObject(responseBody);
            // check response
            if (jObject.has("access_token")) {
                // The new tokens are written to the UserCloudsModel that ServerDataCache holds for
                // this type, not to the tokens field.
                UserCloudsModel userCloudsModel = ServerDataCache.getInstance().getUserCloudById(type);
                userCloudsModel.setAccess_token(jObject.getString("access_token"));
                if (jObject.has("refresh_token")) {
                    // some clouds return new refresh token, other don't
                    userCloudsModel.setRefresh_token(jObject.getString("refresh_token"));
                }

                result = REFRESH_TOKEN_SUCCESS;
            }
        } catch (JSONException ex) {
        }

        return result;
    }

    @Override
    public boolean isAccessTokenExpired() {
        // HTTP 401 is the only status read as an expired access token.
        return errorCode == 401;
    }

    @Override
    public Map<String, String> getAuthHeaders(String url, String operation) {
        Map authHeaders = new HashMap();

        // The token goes as the cloud issued it: a bearer token may hold +, / and =.
        authHeaders.put("Authorization", "Bearer " + tokens.accessToken);

        return authHeaders;
    }

}
