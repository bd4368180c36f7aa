/*
 * Adapts the shared OAuth 2 cloud provider to Dropbox's version 1 HTTP API. It maps numeric
 * operation codes to endpoint URLs and HTTP methods, turns file-info JSON into a file size, and
 * builds the form parameters for a delete. Uploads go to DropboxUploadManager with a URL and an
 * operation code chosen from the local file's length. A Retry-After header on any network response
 * sets a pause on the shared CloudThrottleManager, and only HTTP 429 counts as throttling, which
 * this provider does not resolve itself. Fields such as tokens, rootFolderId, baseUrl, fileId,
 * fileSize and errorCode are inherited.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.bradavex.securesnaps.clouds.response.CloudResponseModel;
import com.bradavex.securesnaps.clouds.response.DropboxResponseModel;
import com.bradavex.securesnaps.clouds.upload.DropboxUploadManager;
import com.bradavex.securesnaps.manager.CloudThrottleManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DropboxCloudProvider extends OAuth2CloudProvider {

    public DropboxCloudProvider(Context context, CloudTokens cloudTokens, URL authUrl, URL tokenUrl, String callbackUrl, CloudManager cloudManager) {
        // Provider id 1, download method 1 and the Gson model class go to the base constructor;
        // the tokens and OAuth endpoints are handed over separately through setup.
        super(context, cloudManager, 1, 1, DropboxResponseModel.class);

        super.setup(cloudTokens, authUrl, tokenUrl, callbackUrl);
    }

    @Override
    boolean isConfigured() {
        // A refresh token is not required here: only the client id, client secret and access token
        // are checked, and a null in any of them makes the provider unconfigured.
        if (tokens.clientId == null || tokens.clientSecret == null || tokens.accessToken == null) {
            return false;
        }

        return true;
    }

    @Override
    String getOperationUrl(String fileName, int operation) {
        String url = null;

        switch (operation) {
            case 4: // simple upload
                // The file goes under rootFolderId, so name a.jpg with root folder Photos gives
                // .../files_put/auto/Photos/a.jpg.
                url = "https://api-content.dropbox.com/1/files_put/auto/" + rootFolderId + "/" +
                        fileName;
                break;
            case 6: // delete
                // Delete uses a fixed URL; the path to remove travels in the form parameters from
                // getAuthParams("fileDelete").
                url = "https://api.dropbox.com/1/fileops/delete";
                break;
            case 1: // file info
                // File info is the only operation built on baseUrl; the others use full literal
                // hosts.
                url = baseUrl + "/metadata/auto/" + fileName;
                break;
            case 2: // download
                url = "https://api-content.dropbox.com/1/files/auto/" + fileName;
                break;
            case 5: // chunked upload
                url = "https://api-content.dropbox.com/1/chunked_upload";
                break;
            // An unknown operation code gives a null URL.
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
        return Request.Method.POST;
    }

    @Override
    public long processResponseForOperation(int operation, String responseBody) {
        switch (operation) {
            case 1:
                CloudResponseModel dropboxResponseModel = null;
                try {
                    Gson gson = new Gson();
                    // A malformed body throws JsonSyntaxException, which is swallowed so that the
                    // model stays null and the size falls to -1.
                    dropboxResponseModel = (CloudResponseModel) gson.fromJson(responseBody, responseClass);
                } catch (JsonSyntaxException e) {
                }

                if (dropboxResponseModel != null) {
                    fileSize = dropboxResponseModel.getFileSize();
                } else {
                    fileSize = -1;
                }

                break;
            default:
                break;
        }

        // For any operation other than 1, the fileSize field is returned unchanged from earlier
        // calls.
        return fileSize;
    }

    @Override
    public Map<String, String> getAuthParams(String operation) {
        Map<String, String> authParams = null;

        // Only fileDelete gets parameters; any other operation name yields null. The path is the
        // fileId field rather than an argument, so fileId must hold the target before this is
        // called.
        if (operation.equals("fileDelete")) {
            authParams = new HashMap<String, String>();
            authParams.put("root", "auto");
            authParams.put("path", fileId);
        }

        return authParams;
    }

    @Override
    public void onNetworkResponse(NetworkResponse networkResponse) {
        Map<String, String> headers = networkResponse.headers;

        // A throttling pause is set only when the response has a Retry-After header. Its value,
        // in seconds, must parse as a long.
        if (headers != null && !headers.isEmpty()) {
            if (headers.containsKey("Retry-After")) {
                String retryAfter = headers.get("Retry-After");
                // Seconds are scaled to milliseconds, so Retry-After 30 gives a pause of 30000.
                CloudThrottleManager.getInstance(context).setMiliSecPause(Long.parseLong(retryAfter) * 1000);
            }
        }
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

        // The return value is always true and reflects no outcome from fileUpload.
        DropboxUploadManager.getInstance(context).fileUpload(localFilePath, fileName, getOperationUrl(fileName, operation),
                operation, rootFolderId, manager);

        return true;
    }

    @Override
    public boolean isSkipFileInfo() {
        return true;
    }

    @Override
    public boolean isThrottleOccurred() {
        // HTTP 429 is the only status treated as throttling here.
        return errorCode == 429;
    }

    @Override
    public boolean resolveCloudThrottle() {
        return false;
    }
}
