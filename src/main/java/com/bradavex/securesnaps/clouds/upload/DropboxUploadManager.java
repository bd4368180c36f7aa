/*
 * A process-wide singleton that picks the Dropbox upload task for an operation code. It also
 * records the destination path, which the tasks read back through getUploadPath. Each call
 * overwrites uploadPath, so the path always belongs to the upload started most recently.
 */
package com.bradavex.securesnaps.clouds.upload;

import android.content.Context;

import com.bradavex.securesnaps.clouds.CloudManager;

import unnamed.DropboxStartUploadTask;
import unnamed.DropboxUploadChunkTask;

/**
 * Starts Dropbox uploads: operation 4 in one request, 5 in chunks followed by a commit. The path
 * the file is written to is built here and becomes its cloud file id.
 */
public class DropboxUploadManager {
    /**
     * The context of the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    private static DropboxUploadManager instance = null;
    private Context context;
    private String uploadPath;

    private DropboxUploadManager(Context context) {
        this.context = context;
    }

    public static DropboxUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DropboxUploadManager(context);
        }
        return instance;
    }

    /**
     * Static accessors let the upload tasks read the private fields.
     */
    public static Context getContext(DropboxUploadManager manager) {
        return manager.context;
    }

    public static String getUploadPath(DropboxUploadManager manager) {
        return manager.uploadPath;
    }

    public void fileUpload(String localFilePath, String fileName, String url, int operation, String rootFolderId, CloudManager cloudManager) {
        // For example root "SecureSnaps" and file "abc" give "/SecureSnaps/abc".
        uploadPath = "/" + rootFolderId + "/" + fileName;
        // Any code other than 5 takes the single-request path.
        if (operation == 5) {
            new DropboxUploadChunkTask(this, cloudManager).execute(localFilePath, fileName, url, rootFolderId);
        } else {
            new DropboxStartUploadTask(this, cloudManager).execute(localFilePath, fileName, url, rootFolderId);
        }
    }
}
