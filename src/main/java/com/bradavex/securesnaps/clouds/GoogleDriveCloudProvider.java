/*
 * Adapts the OAuth 2 provider to the Google Drive version 2 REST API. It maps operation codes to
 * Drive endpoints and HTTP methods, builds refresh-token grant parameters, and parses file-info
 * JSON into a size and a download link. The download URL does not come from the file name. It is
 * kept from the last successful file-info parse, so a file-info call (operation 1) must run before
 * getOperationUrl is asked for a download (operation 2). Uploads go to GoogleDriveUploadManager as
 * multipart or resumable uploads depending on file length, and HTTP 403 counts as throttling.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.android.volley.Request;
import com.bradavex.securesnaps.clouds.response.GoogleDriveResponseModel;
import com.bradavex.securesnaps.clouds.upload.GoogleDriveUploadManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GoogleDriveCloudProvider extends OAuth2CloudProvider {
    /**
     * Set only by processResponseForOperation for operation 1. It stays null until then and keeps
     * its previous value if a later parse fails.
     */
    private String downloadUrl;

    public GoogleDriveCloudProvider(Context context, CloudTokens cloudTokens, URL authUrl, URL tokenUrl, String callbackUrl, CloudManager cloudManager) {
        // Provider id 2 and download method 1 go to the base; the response class decides how
        // file-info JSON is parsed.
        super(context, cloudManager, 2, 1, GoogleDriveResponseModel.class);

        super.setup(cloudTokens, authUrl, tokenUrl, callbackUrl);
    }

    @Override
    String getOperationUrl(String fileName, int operation) {
        String url = null;

        switch (operation) {
            case 4: // simple upload
                // Neither upload URL includes the file name or rootFolderId; both are passed
                // separately to the upload manager.
                url = "https://www.googleapis.com/upload/drive/v2/files?uploadType=multipart";
                break;
            case 5: // chunked upload
                url = "https://www.googleapis.com/upload/drive/v2/files?uploadType=resumable";
                break;
            case 6: // delete
                url = "https://www.googleapis.com/drive/v2/files/" + fileName;
                break;
            case 1: // file info
                url = baseUrl + "/files/" + fileName;
                break;
            case 2: // download
                // Returns whatever the last file-info response supplied, which may still be null.
                url = downloadUrl;
                break;
            default:
                break;
        }

        return url;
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
    public Map<String, String> getAuthParams(String operation) {
        Map<String, String> authParams;

        try {
            authParams = null;
            // The client id and secret are form-encoded while the refresh token goes in as is. The
            // operation argument is ignored, so every call builds the same refresh-token grant.
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String clientSecret = URLEncoder.encode(tokens.clientSecret, "UTF-8");
            String refreshToken = tokens.refreshToken;

            authParams = new HashMap<String, String>();
            authParams.put("client_id", clientId);
            authParams.put("client_secret", clientSecret);
            authParams.put("refresh_token", refreshToken);
            authParams.put("grant_type", "refresh_token");
        } catch (UnsupportedEncodingException e) {
            authParams = null;
        }

        return authParams;
    }

    @Override
    public boolean uploadFile(String fileName, String localFilePath, String folderId, String extraFlag) {
        int operation;

        File file = new File(localFilePath);
        // file size greater than 4MB?
        if (file.length() > 4194304) {
            operation = 5;
        } else {
            operation = 4;
        }

        // True is returned whatever fileUpload does with the request.
        GoogleDriveUploadManager.getInstance(context).fileUpload(localFilePath, fileName, getOperationUrl(fileName, operation),
                operation, rootFolderId, manager);

        return true;
    }


    @Override
    public long processResponseForOperation(int operation, String responseBody) {
        switch (operation) {
            case 1:
                GoogleDriveResponseModel googleDriveResponseModel = null;
                try {
                    Gson gson = new Gson();
                    // A parse failure leaves the model null, which gives size -1 and leaves
                    // downloadUrl as it was.
                    googleDriveResponseModel = (GoogleDriveResponseModel) gson.fromJson(responseBody, responseClass);
                } catch (JsonSyntaxException e) {
                }

                if (googleDriveResponseModel != null) {
                    fileSize = googleDriveResponseModel.getFileSize();
                    downloadUrl = googleDriveResponseModel.getDownloadUrl();
                } else {
                    fileSize = -1;
                }

                break;
            default:
                break;
        }

        // For operations other than 1, the previously stored fileSize is returned.
        return fileSize;
    }

    @Override
    public boolean isThrottleOccurred() {
        // HTTP 403 is read as throttling, and resolveCloudThrottle reports true for this cloud.
        return errorCode == 403;
    }

    @Override
    public boolean resolveCloudThrottle() {
        return true;
    }
}
