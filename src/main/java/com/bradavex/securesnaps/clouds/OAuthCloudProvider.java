/*
 * Base for providers that sign download requests per request. The download header is built from
 * the download URL (operation 2) for fileId together with the operation name fileDownload, and the
 * download body comes from getAuthParams. Access-token expiry is never reported.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;

import java.util.Map;

public abstract class OAuthCloudProvider extends CloudProvider {
    static final String LOG_TAG = "SecureSnaps:" + OAuthCloudProvider.class.getSimpleName();

    public OAuthCloudProvider(Context context, CloudManager manager, int cloudProviderId, int downloadMethod, Class responseClass) {
        super(context, manager, cloudProviderId, downloadMethod, responseClass);
    }

    @Override
    public Map<String, String> getDownloadRequestHeader() {
        return getAuthHeaders(getOperationUrl(fileId, 2), "fileDownload");
    }

    @Override
    public Map<String, String> getDownloadRequestBody() {
        return getAuthParams("fileDownload");
    }

    @Override
    public boolean isAccessTokenExpired() {
        return false;
    }
}
