/*
 * Gson target for a Drive file resource that gives the size to CloudResponseModel callers and also
 * exposes the file's download URL.
 */
package com.bradavex.securesnaps.clouds.response;

/**
 * Google Drive file resource. Drive sends fileSize as a numeric string, which Gson reads into the
 * long.
 */
public class GoogleDriveResponseModel extends CloudResponseModel {
    private long fileSize;
    private String downloadUrl;

    @Override
    public long getFileSize() {
        return fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
