/*
 * Holds one cloud's credentials and endpoints plus the state of its latest request, and leaves
 * URLs, request methods, auth and reply parsing to subclasses. getFileInfo, deleteFile and
 * refreshToken all go through send, which adds the request to one RequestQueue shared by every
 * provider. fileId, errorCode and lastOperation are overwritten by each new request, so they
 * describe only the most recent one.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.net.URL;
import java.util.Map;

import unnamed.CloudErrorListener;
import unnamed.CloudRequest;
import unnamed.CloudSuccessListener;

/**
 * Base of the cloud providers. File info, delete and token refresh each set lastOperation and
 * queue one CloudRequest, whose reply reaches the manager through CloudSuccessListener or
 * CloudErrorListener. Operation codes: 1 file info, 2 download, 4 simple upload, 5 chunked upload,
 * 6 delete, 7 token refresh.
 */
public abstract class CloudProvider {
    static final int OPERATION_REFRESH_TOKEN = 7;

    /**
     * Static and created on the first send, then shared by all providers; with NoCache, every
     * reply comes from the network.
     */
    private static RequestQueue requestQueue;

    Context context;
    public CloudManager manager;
    /**
     * The cloud id passed to onTokenExpired and onCloudThrottle.
     */
    int type;
    int downloadMethod;
    Class responseClass;

    CloudTokens tokens;
    URL authUrl;
    URL tokenUrl;
    String callbackUrl;
    String baseUrl;
    String rootFolderId;

    /**
     * Set by getFileInfo, deleteFile and CloudManager.getDownloadUrl, and captured by the
     * listeners of the next request.
     */
    String fileId;
    long fileSize;
    /**
     * The last failure status, written by CloudManager.processFailResponseForOperation.
     */
    int errorCode;
    int lastOperation;

    public CloudProvider(Context context, CloudManager manager, int cloudProviderId, int downloadMethod, Class responseClass) {
        this.context = context;
        this.manager = manager;
        this.type = cloudProviderId;
        this.downloadMethod = downloadMethod;
        this.responseClass = responseClass;
    }

    /**
     * Static accessor that gives code outside the package the package-private lastOperation.
     */
    public static int getLastOperationOf(CloudProvider provider) {
        return provider.lastOperation;
    }

    void setup(CloudTokens tokens, URL authUrl, URL tokenUrl, String callbackUrl) {
        this.tokens = tokens;
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.callbackUrl = callbackUrl;
    }

    boolean isConfigured() {
        // All four OAuth values must be present, and token is not checked; for example, a cloud
        // with no refresh token gives false.
        return tokens.clientId != null && tokens.clientSecret != null && tokens.accessToken != null && tokens.refreshToken != null;
    }

    /**
     * operation is one of the codes in the class comment; a null URL makes send return false.
     */
    abstract String getOperationUrl(String fileName, int operation);

    /**
     * The Volley request method (Request.Method) of file info and of delete.
     */
    abstract int getFileInfoRequestMethod();

    abstract int getDeleteRequestMethod();

    public abstract long processResponseForOperation(int operation, String responseBody);

    public abstract Map<String, String> getAuthParams(String operation);

    public abstract Map<String, String> getAuthHeaders(String url, String operation);

    public abstract Map<String, String> getDownloadRequestHeader();

    public Map<String, String> getDownloadRequestBody() {
        return null;
    }

    /**
     * The default for providers without token refresh, so every refresh reply counts as failed.
     */
    public int processRefreshTokenResponse(String responseBody) {
        return OAuth2CloudProvider.REFRESH_TOKEN_FAILED;
    }

    public abstract boolean isAccessTokenExpired();

    /**
     * Sees every raw reply, successful or not, before it is parsed.
     */
    public void onNetworkResponse(NetworkResponse networkResponse) {
    }

    public abstract boolean uploadFile(String fileName, String localFilePath, String folderId, String extraFlag);

    public boolean isSkipFileInfo() {
        return false;
    }

    public abstract boolean isThrottleOccurred();

    public abstract boolean resolveCloudThrottle();

    boolean getFileInfo(String id) {
        // fileId is set before send so that the listeners built there capture it.
        fileId = id;
        return send(1, getFileInfoRequestMethod(), getOperationUrl(id, 1), "fileInfo");
    }

    boolean deleteFile(String id) {
        fileId = id;
        return send(6, getDeleteRequestMethod(), getOperationUrl(id, 6), "fileDelete");
    }

    /**
     * Only providers that download through their own SDK (download method 2) override this.
     */
    boolean downloadFile(String fileName, String localPath) {
        return false;
    }

    boolean refreshToken() {
        // Only with a token URL; the refresh is a POST to it labelled "refreshToken".
        return tokenUrl != null && send(OPERATION_REFRESH_TOKEN, Request.Method.POST, tokenUrl.toString(), "refreshToken");
    }

    private boolean send(int operation, int method, String url, String authParam) {
        // Nothing is recorded or queued for a missing URL, so lastOperation keeps its old value.
        if (url == null) {
            return false;
        }
        // Set before queueing so it is in place when the reply reaches a listener.
        lastOperation = operation;
        // Built once from NoCache, BasicNetwork and HurlStack and started here; this class never
        // stops it.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        // url goes in both as the request URL and as a later argument, and authParam is the
        // operation label such as "fileInfo".
        requestQueue.add(new CloudRequest(this, method, url, new CloudSuccessListener(this, url, fileId),
                new CloudErrorListener(this, context, url, fileId), url, authParam));
        // True means queued, not succeeded.
        return true;
    }
}
