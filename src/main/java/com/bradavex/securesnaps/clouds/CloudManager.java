/*
 * Wraps one CloudProvider, chosen from a backend cloud record, and relays what it reports to an
 * OnCloudResponse listener. setProvider must run first, because every other method except
 * resolveCloudThrottle and refreshServerTokens uses provider without a null check. Requests the
 * provider queues come back through processResponseForOperation or
 * processFailResponseForOperation. Uploads run outside Volley and end in onNetworkResponse
 * followed by processUploadResponse. Failures are sorted in a fixed order: a failed token refresh
 * first, then an expired token, then a throttle, then a plain error.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.bradavex.securesnaps.api.model.clouds.UserCloudsModel;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Drives the provider of one user cloud for a single owner (a file task, the throttle manager or
 * the token refresh) and reports every outcome to its listener.
 */
public class CloudManager {

    private Context context;
    private OnCloudResponse listener;
    private CloudProvider provider;
    /**
     * Given with the upload and handed back with its success, so the task can match the step.
     */
    private String extraFlag;

    public CloudManager(Context context, OnCloudResponse listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds the provider for the cloud's id (1 Dropbox, 2 Google Drive, 3 OneDrive, 4 Amazon)
     * from the client keys, tokens and URLs the backend sent with it. False for a null model, an
     * unknown id, a bad URL or missing credentials.
     */
    public boolean setProvider(Context context, UserCloudsModel cloud) {
        // Cleared first so a failed call leaves no provider from an earlier cloud; the null checks
        // in resolveCloudThrottle and refreshServerTokens rely on this.
        provider = null;
        if (cloud == null) {
            return false;
        }
        CloudTokens tokens = new CloudTokens(cloud.getClient_id(), cloud.getClient_secret(), cloud.getAccess_token(),
                cloud.getRefresh_token(), cloud.getToken());
        try {
            // A missing URL stays null instead of failing; only a present but malformed URL
            // reaches the catch below. A null tokenUrl later makes refreshToken return false.
            URL authUrl = cloud.getAuth_url() != null ? new URL(cloud.getAuth_url()) : null;
            URL tokenUrl = cloud.getToken_url() != null ? new URL(cloud.getToken_url()) : null;
            switch (cloud.getId()) {
                case 1:
                    provider = new DropboxCloudProvider(context, tokens, authUrl, tokenUrl, cloud.getCallback_url(), this);
                    break;
                case 2:
                    provider = new GoogleDriveCloudProvider(context, tokens, authUrl, tokenUrl, cloud.getCallback_url(), this);
                    break;
                case 3:
                    provider = new OneDriveCloudProvider(context, tokens, authUrl, tokenUrl, cloud.getCallback_url(), this);
                    break;
                case 4:
                    // Amazon gets no auth, token or callback URL here.
                    provider = new AmazonCloudProvider(context, tokens, this);
                    break;
                default:
                    return false;
            }
        } catch (MalformedURLException e) {
            return false;
        }
        // Set after construction, so a provider constructor cannot rely on baseUrl or rootFolderId
        // yet.
        provider.baseUrl = cloud.getBase_url();
        provider.rootFolderId = cloud.getRoot_bss_folder_id();
        // The provider is kept even when this returns false.
        return provider.isConfigured();
    }

    /**
     * True while the throttle is still active and the caller must back off.
     */
    public boolean resolveCloudThrottle() {
        return provider != null && provider.resolveCloudThrottle();
    }

    /**
     * An upload's raw reply, handed to the provider before its status is processed.
     */
    public void onNetworkResponse(NetworkResponse networkResponse) {
        provider.onNetworkResponse(networkResponse);
    }

    public boolean uploadFile(String fileName, String localFilePath, String extraFlag) {
        this.extraFlag = extraFlag;
        // The stored copy lets processUploadResponse hand the flag back once the asynchronous
        // upload ends; starting another upload before then overwrites it.
        return provider.uploadFile(fileName, localFilePath, provider.rootFolderId, extraFlag);
    }

    public boolean deleteFile(String cloudFileId) {
        return provider.deleteFile(cloudFileId);
    }

    public boolean isSkipFileInfo() {
        return provider.isSkipFileInfo();
    }

    /**
     * The size arrives later through onOperationSuccess.
     */
    public boolean getSizeForFileId(String fileId, int cloudId) {
        // Queues a file-info request (operation 1); true only means the request was queued.
        return provider.getFileInfo(fileId);
    }

    public int getDownloadMethod() {
        return provider.downloadMethod;
    }

    public boolean downloadFile(String fileName, String localPath) {
        return provider.downloadFile(fileName, localPath);
    }

    public String getDownloadUrl(String fileId) {
        // fileId is stored on the provider before building the URL; 2 is the download operation
        // code.
        provider.fileId = fileId;
        return provider.getOperationUrl(fileId, 2);
    }

    public Map<String, String> getDownloadRequestHeader() {
        return provider.getDownloadRequestHeader();
    }

    /**
     * The provider's body parameters, form-encoded, or null when it has none.
     */
    public String getDownloadRequestBody() {
        Map<String, String> params = provider.getDownloadRequestBody();
        if (params == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes before every pair but the first, in the map's iteration
                // order; for example {a=1, b="x y"} gives "a=1&b=x+y", because URLEncoder turns a
                // space into a plus.
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this branch does not occur in practice.
            return null;
        }
        return body.toString();
    }

    /**
     * Refreshes the access token with the provider. A refresh that cannot be sent fails at once.
     */
    public void refreshServerTokens(String oldSyncId) {
        // Fails at once with -1 when there is no provider or nothing was queued, such as with a
        // null token URL; otherwise the outcome arrives later through processResponseForOperation
        // or processFailResponseForOperation.
        if (provider == null || !provider.refreshToken()) {
            listener.onOperationFailed(-1);
        }
    }

    public void processResponseForOperation(int operation, String responseBody, String path, String fileName, String extra) {
        if (operation == CloudProvider.OPERATION_REFRESH_TOKEN) {
            // Only a stored new token counts as success; anything else ends the refresh as failed.
            int result = provider.processRefreshTokenResponse(responseBody);
            if (result == OAuth2CloudProvider.REFRESH_TOKEN_SUCCESS) {
                listener.onOperationSuccess(result, extra);
            } else {
                listener.onOperationFailed(result);
            }
        } else {
            // Every other operation counts as success, and the provider's parsed value, such as a
            // file size, is passed on as the id.
            listener.onOperationSuccess(provider.processResponseForOperation(operation, responseBody), extra);
        }
    }

    /**
     * state is the HTTP status, or -1 without a reply. A failed token refresh is a plain failure.
     */
    public void processFailResponseForOperation(int state, String path, String fileName) {
        // Stored before the checks below, so the provider's expiry and throttle tests can read the
        // status.
        provider.errorCode = state;
        if (provider.lastOperation == CloudProvider.OPERATION_REFRESH_TOKEN) {
            listener.onOperationFailed(state);
        } else if (provider.isAccessTokenExpired()) {
            listener.onTokenExpired(provider.type);
        } else if (provider.isThrottleOccurred()) {
            listener.onCloudThrottle(provider.type);
        } else {
            listener.onOperationFailed(state);
        }
    }

    /**
     * Final HTTP status of an upload: success hands back the upload's extraFlag.
     */
    public void processUploadResponse(int httpCode) {
        // For example 201 succeeds, while -1 from a request that could not be made goes on as
        // state -1.
        if (httpCode >= 200 && httpCode < 300) {
            listener.onOperationSuccess(httpCode, extraFlag);
        } else {
            processFailResponseForOperation(httpCode, null, null);
        }
    }

    /**
     * In onOperationSuccess, id is an HTTP status, a parsed value or the refresh result, and
     * result is the extra or extraFlag that was passed in.
     */
    public interface OnCloudResponse {
        void onOperationSuccess(long id, String result);

        void onOperationFailed(int errorCode);

        void onTokenExpired(int cloudId);

        void onCloudThrottle(int cloudId);
    }
}
