/*
 * A process-wide singleton that picks the Drive upload task for an operation code. After a
 * request, handleUploadResponse takes the finished connection, reads its body as UTF-8 and, when
 * the JSON has an id, stores it in FileMemoryCache. It has to run before the connection is
 * disconnected, because it reads the reply body.
 */
package com.bradavex.securesnaps.clouds.upload;

import android.content.Context;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.clouds.CloudManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import unnamed.GoogleDriveCreateFileTask;
import unnamed.GoogleDriveMultipartTask;

/**
 * Starts Google Drive uploads: operation 4 as one multipart request, 5 as a resumable session
 * sent in chunks.
 */
public class GoogleDriveUploadManager {
    private static GoogleDriveUploadManager instance = null;
    private Context context;

    private GoogleDriveUploadManager(Context context) {
        this.context = context;
    }

    public static GoogleDriveUploadManager getInstance(Context context) {
        // The context of the first call is kept, and later contexts are ignored.
        if (instance == null) {
            instance = new GoogleDriveUploadManager(context);
        }
        return instance;
    }

    public static Context getContext(GoogleDriveUploadManager manager) {
        return manager.context;
    }

    /**
     * The id of the created file, from a reply that carries the file resource, becomes the
     * uploaded file id. Other replies, such as the empty one to an intermediate chunk, are
     * skipped.
     */
    public static void handleUploadResponse(GoogleDriveUploadManager manager, HttpsURLConnection connection) {
        try {
            // getInputStream throws for an error status, and that ends in the catch, so a failed
            // request never changes the cached id.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            // new JSONObject throws on an empty body, which is how the empty chunk reply ends up
            // skipped.
            JSONObject file = new JSONObject(builder.toString());
            if (file.has("id")) {
                FileMemoryCache.getInstance().setUploadFileId(file.getString("id"));
            }
        } catch (Exception e) {
        }
    }

    public void fileUpload(String localFilePath, String fileName, String url, int operation, String rootFolderId, CloudManager cloudManager) {
        // Operation 5 first creates the resumable session; every other code sends one multipart
        // request.
        if (operation == 5) {
            new GoogleDriveCreateFileTask(this, cloudManager).execute(localFilePath, fileName, url, rootFolderId);
        } else {
            new GoogleDriveMultipartTask(this, cloudManager).execute(localFilePath, fileName, url, rootFolderId);
        }
    }
}
