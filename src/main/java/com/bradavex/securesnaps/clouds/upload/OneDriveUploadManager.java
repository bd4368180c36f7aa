/*
 * A process-wide singleton that hands every OneDrive upload to a new OneDriveUploadTask with the
 * file path, name, URL and folder; unlike the other upload managers it takes no operation code.
 */
package com.bradavex.securesnaps.clouds.upload;

import android.content.Context;

import com.bradavex.securesnaps.clouds.CloudManager;

import unnamed.OneDriveUploadTask;

/**
 * Starts OneDrive uploads, always one multipart/form-data request with the whole file.
 */
public class OneDriveUploadManager {
    private static OneDriveUploadManager instance = null;
    private Context context;

    private OneDriveUploadManager(Context context) {
        this.context = context;
    }

    public static OneDriveUploadManager getInstance(Context context) {
        // The context of the first call is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new OneDriveUploadManager(context);
        }
        return instance;
    }

    public static Context getContext(OneDriveUploadManager manager) {
        return manager.context;
    }

    public void fileUpload(String localFilePath, String fileName, String url, String rootFolderId, CloudManager cloudManager) {
        new OneDriveUploadTask(this, cloudManager).execute(localFilePath, fileName, url, rootFolderId);
    }
}
