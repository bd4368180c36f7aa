/*
 * Gson target whose size field supplies the OneDrive file size.
 */
package com.bradavex.securesnaps.clouds.response;

/**
 * OneDrive file object.
 */
public class OneDriveResponseModel extends CloudResponseModel {
    private long size;

    @Override
    public long getFileSize() {
        return size;
    }
}
