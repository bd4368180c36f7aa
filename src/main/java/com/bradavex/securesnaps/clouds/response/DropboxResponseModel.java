/*
 * Gson fills bytes from the Dropbox metadata reply, and getFileSize returns it unchanged.
 */
package com.bradavex.securesnaps.clouds.response;

/**
 * Dropbox metadata. The size comes from bytes, because size is a readable text such as "2.3 MB".
 */
public class DropboxResponseModel extends CloudResponseModel {
    private long bytes;

    @Override
    public long getFileSize() {
        return bytes;
    }
}
