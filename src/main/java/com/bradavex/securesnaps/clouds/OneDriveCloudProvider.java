/*
 * Adapts the OAuth 2 provider to the Live Connect version 5.0 API. Operation codes map to
 * endpoints under baseUrl or apis.live.net, file-info JSON is parsed into a size, and the
 * refresh-token grant parameters include a fixed desktop redirect URI. Every upload, whatever its
 * size, goes to OneDriveUploadManager with the chunked-upload URL. HTTP 420 counts as throttling,
 * which this cloud resolves.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.android.volley.Request;
import com.bradavex.securesnaps.clouds.response.CloudResponseModel;
import com.bradavex.securesnaps.clouds.response.OneDriveResponseModel;
import com.bradavex.securesnaps.clouds.upload.OneDriveUploadManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OneDriveCloudProvider extends OAuth2CloudProvider {

    public OneDriveCloudProvider(Context context, CloudTokens cloudTokens, URL authUrl, URL tokenUrl, String callbackUrl, CloudManager cloudManager) {
        // Provider id 3 and download method 1 go to the base constructor.
        super(context, cloudManager, 3, 1, OneDriveResponseModel.class);

        super.setup(cloudTokens, authUrl, tokenUrl, callbackUrl);
    }

    @Override
    String getOperationUrl(String fileName, int operation) {
        String url = null;

        switch (operation) {
            case 4: // simple upload
            case 5: // chunked upload
                // Cases 4 and 5 share one URL, and without a root folder id it falls back to the
                // me/skydrive/files path.
                if (rootFolderId != null)
                    url = "https://apis.live.net/v5.0/" + rootFolderId + "/files";
                else
                    url = "https://apis.live.net/v5.0/me/skydrive/files";
                break;
            case 6: // delete
                try {
                    // Only delete encodes the name, so "a b" becomes a+b; if encoding throws, the
                    // URL stays null.
                    url = baseUrl + "/" + URLEncoder.encode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                break;
            case 1: // file info
                url = baseUrl + "/" + fileName;
                break;
            case 2: // download
                // For example, name abc gives baseUrl/abc/content?download=true.
                url = baseUrl + "/" + fileName + "/content?download=true";
                break;
            default:
                break;
        }

        return url;
    }

    @Override
    public boolean uploadFile(String fileName, String localFilePath, String folderId, String extraFlag) {
        // Operation 5 is always used to pick the URL, and unlike the other providers no operation
        // code is passed to the manager; the result is always true.
        OneDriveUploadManager.getInstance(context).fileUpload(localFilePath, fileName, getOperationUrl(fileName, 5),
                rootFolderId, manager);

        return true;
    }

    @Override
    int getFileInfoRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    int getDeleteRequestMethod() {
        return Request.Method.DELETE;
    }

    @Override
    public long processResponseForOperation(int operation, String responseBody) {
        switch (operation) {
            case 1:
                CloudResponseModel oneDriveResponseModel = null;
                try {
                    Gson gson = new Gson();
                    // A parse failure leaves the model null, so the size becomes -1.
                    oneDriveResponseModel = (CloudResponseModel) gson.fromJson(responseBody, responseClass);
                } catch (JsonSyntaxException e) {
                }

                if (oneDriveResponseModel != null) {
                    fileSize = oneDriveResponseModel.getFileSize();
                } else {
                    fileSize = -1;
                }

                break;
            default:
                break;
        }

        // For operations other than 1, the stored fileSize from earlier calls is returned.
        return fileSize;
    }

    @Override
    public Map<String, String> getAuthParams(String operation) {
        Map<String, String> authParams;

        try {
            // The operation argument is ignored. Compared with Google Drive, the grant also
            // carries a redirect_uri, and an encoding failure falls through to return null.
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String clientSecret = URLEncoder.encode(tokens.clientSecret, "UTF-8");
            String refreshToken = tokens.refreshToken;

            authParams = new HashMap<String, String>();
            authParams.put("client_id", clientId);
            authParams.put("client_secret", clientSecret);
            authParams.put("refresh_token", refreshToken);
            authParams.put("grant_type", "refresh_token");
            authParams.put("redirect_uri","https://login.live.com/oauth20_desktop.srf");

            return authParams;
        } catch (UnsupportedEncodingException e) {

        }

        return null;
    }

    @Override
    public boolean isThrottleOccurred() {
        // HTTP 420 alone is read as throttling.
        return errorCode == 420;
    }

    @Override
    public boolean resolveCloudThrottle() {
        return true;
    }
}
