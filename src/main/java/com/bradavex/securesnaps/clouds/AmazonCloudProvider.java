/*
 * Carries out uploads, downloads and deletes against an S3 bucket through the AWS SDK. uploadFile,
 * downloadFile and deleteFile start a background task and return at once. Each task calls
 * callUpload, callDownload or callDelete, which builds a fresh client, runs one blocking SDK call
 * and passes the outcome to postResult. postResult moves to the main thread, where it informs the
 * CloudManager or broadcasts the finished download. The last S3 error code is kept in
 * serviceErrorCode, and the token-expiry and throttle checks read it.
 */
package com.bradavex.securesnaps.clouds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.android.volley.Request;
import com.bradavex.securesnaps.cache.FileMemoryCache;

import java.io.File;
import java.util.Map;

import unnamed.AmazonDeleteTask;
import unnamed.AmazonUploadTask;
import unnamed.AmazonDownloadTask;

/**
 * Provider id 4 with download method 2: Amazon S3 through the AWS SDK, with the temporary
 * credentials the backend hands out (access key id, secret key and session token). The bucket is
 * the root folder id, the file id is the object key, and baseUrl is the S3 endpoint. The blocking
 * calls run on the threads of AmazonUploadTask, AmazonDownloadTask and AmazonDeleteTask and report
 * to the manager on the main thread.
 */
public class AmazonCloudProvider extends CloudProvider {

    /**
     * S3 error code of the last failed call, such as ExpiredToken or SlowDown.
     */
    private String serviceErrorCode;

    public AmazonCloudProvider(Context context, CloudTokens cloudTokens, CloudManager cloudManager) {
        super(context, cloudManager, 4, 2, null);

        super.setup(cloudTokens, null, null, null);
    }

    /**
     * Runs on the upload task's thread. It stores the local file in bucket rootFolderId under the
     * object key fileName and reports operation 4.
     */
    public static void callUpload(AmazonCloudProvider provider, String fileName, String localFilePath, String extraFlag) {
        AmazonS3Client client = provider.getClient();
        try {
            client.putObject(provider.rootFolderId, fileName, new File(localFilePath));
            provider.postResult(4, fileName, null);
        } catch (AmazonClientException e) {
            // AmazonServiceException extends AmazonClientException, so this one catch covers both
            // an error reply from S3 and a local or network failure.
            provider.postResult(4, fileName, e);
        } finally {
            // A new client is built for each call and always shut down here, whether the call
            // succeeded or not. This frees its connections, and each call also picks up the
            // current tokens.
            client.shutdown();
        }
    }

    public static void callDownload(AmazonCloudProvider provider, String fileName, String localFilePath) {
        AmazonS3Client client = provider.getClient();
        try {
            // Writes the object to localFilePath and reports operation 2, which postResult turns
            // into the download broadcast.
            client.getObject(new GetObjectRequest(provider.rootFolderId, fileName), new File(localFilePath));
            provider.postResult(2, fileName, null);
        } catch (AmazonClientException e) {
            provider.postResult(2, fileName, e);
        } finally {
            client.shutdown();
        }
    }

    /**
     * Deletes the object key from the bucket and reports operation 6, which reaches the manager
     * through the last branch of postResult.
     */
    public static void callDelete(AmazonCloudProvider provider, String key) {
        AmazonS3Client client = provider.getClient();
        try {
            client.deleteObject(provider.rootFolderId, key);
            provider.postResult(6, key, null);
        } catch (AmazonClientException e) {
            provider.postResult(6, key, e);
        } finally {
            client.shutdown();
        }
    }

    private AmazonS3Client getClient() {
        // The SDK's session credentials take the access key id, secret key and session token in
        // that order. So tokens.accessToken is the key id, tokens.refreshToken the secret key and
        // tokens.token the session token.
        AmazonS3Client client = new AmazonS3Client(new BasicSessionCredentials(tokens.accessToken, tokens.refreshToken, tokens.token));
        client.setEndpoint(baseUrl);
        // Path-style access puts the bucket in the path (baseUrl/bucket/key) rather than in the
        // host name, the same shape that getOperationUrl builds.
        client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        return client;
    }

    /**
     * A finished upload stores the key as the uploaded file id, and a finished download sends the
     * customDownloadCompleted broadcast that the download task waits for.
     */
    private void postResult(final int operation, final String key, final AmazonClientException error) {
        // The manager and the broadcast are always reached on the main thread, never on the task
        // thread that called postResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    // Only an S3 service error carries a code and an HTTP status. A client-side
                    // failure leaves the code null and reports status -1. Example: an expired
                    // session gives the code ExpiredToken, so isAccessTokenExpired then returns
                    // true.
                    serviceErrorCode = error instanceof AmazonServiceException ? ((AmazonServiceException) error).getErrorCode() : null;
                    int status = error instanceof AmazonServiceException ? ((AmazonServiceException) error).getStatusCode() : -1;
                    manager.processFailResponseForOperation(status, null, key);
                } else if (operation == 4) {
                    FileMemoryCache.getInstance().setUploadFileId(key);
                    // Reports a fixed 200, since the SDK upload call gives no HTTP status here.
                    manager.processUploadResponse(200);
                } else if (operation == 2) {
                    context.sendBroadcast(new Intent("customDownloadCompleted").putExtra("fileId", key));
                } else {
                    // Reached only for operation 6, the delete. It passes the key, with empty
                    // strings and null for the other arguments.
                    manager.processResponseForOperation(operation, "", null, key, "");
                }
            }
        });
    }

    @Override
    boolean isConfigured() {
        // All three credential parts and the bucket must be present. A null in any of them means a
        // client could not be built from them.
        return tokens.accessToken != null && tokens.refreshToken != null && tokens.token != null && rootFolderId != null;
    }

    @Override
    String getOperationUrl(String fileName, int operation) {
        // The operation is ignored, so every operation on a file maps to the same object URL.
        // Example: baseUrl E, bucket B and file F give E/B/F.
        return baseUrl + "/" + rootFolderId + "/" + fileName;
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
        // The response body is not parsed. The size already held in fileSize is returned
        // unchanged.
        return fileSize;
    }

    @Override
    public Map<String, String> getAuthParams(String operation) {
        // Returns no auth parameters, and the next two methods return no headers either, because
        // the SDK signs each request itself from the session credentials.
        return null;
    }

    @Override
    public Map<String, String> getAuthHeaders(String url, String operation) {
        return null;
    }

    @Override
    public Map<String, String> getDownloadRequestHeader() {
        return null;
    }

    @Override
    public boolean isAccessTokenExpired() {
        // True only when the last failure carried S3's ExpiredToken code. A client-side failure
        // sets the code to null, which makes this false.
        return "ExpiredToken".equals(serviceErrorCode);
    }

    @Override
    public boolean uploadFile(String fileName, String localFilePath, String folderId, String extraFlag) {
        // Returns true as soon as the task is started. The real outcome arrives later through
        // postResult.
        new AmazonUploadTask(this).execute(fileName, localFilePath, extraFlag);
        return true;
    }

    @Override
    boolean deleteFile(String id) {
        // Records the id in the inherited fileId before the delete task is started.
        fileId = id;
        new AmazonDeleteTask(this).execute(id);
        return true;
    }

    @Override
    boolean downloadFile(String fileName, String localFilePath) {
        new AmazonDownloadTask(this).execute(fileName, localFilePath);
        return true;
    }

    /**
     * File size is not asked for; the object is fetched whole.
     */
    @Override
    public boolean isSkipFileInfo() {
        return true;
    }

    @Override
    public boolean isThrottleOccurred() {
        // True only when the last failure carried S3's SlowDown code, its request-rate limit
        // error.
        return "SlowDown".equals(serviceErrorCode);
    }

    @Override
    public boolean resolveCloudThrottle() {
        return true;
    }
}
