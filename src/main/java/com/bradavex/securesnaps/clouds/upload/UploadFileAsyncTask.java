/*
 * Runs one HTTPS upload request off the main thread and lets subclasses shape it through the
 * request method, the content type and hooks around the body. doInBackground opens or continues
 * the shared file stream and reads the part to send. It sets the provider's download headers as
 * auth, writes the hooks and the data, and forwards the status and headers to
 * CloudManager.onNetworkResponse. onPostExecute then runs on the main thread: 2xx and 308 go to
 * the subclass, and anything else, including -1, goes to the cloud manager.
 */
package com.bradavex.securesnaps.clouds.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.storage.LogManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base of the upload requests. Params are: 0 local file path (null continues the file that the
 * previous task of the same upload opened), 1 file name, 2 URL, 3 folder path. A PUT sends the
 * next chunk of the file, any other method the rest of it (nothing once all chunks are sent). The
 * result is the HTTP status, or -1 when the request could not be made.
 */
public abstract class UploadFileAsyncTask extends AsyncTask<String, Integer, Integer> {
    private final static String LOG_TAG = "SecureSnaps:" + UploadFileAsyncTask.class.getSimpleName();

    /**
     * 1 MiB, a multiple of the 256 KiB that resumable Drive uploads require.
     */
    private static final int CHUNK_SIZE = 4 * 262144;

    /**
     * Uploads run one at a time, so the open file and its position are shared by the chained
     * tasks of the current upload.
     */
    protected static InputStream fileStream;
    protected static long fileOffset;
    protected static long fileLength;

    /**
     * Multipart framing pieces, offered to subclasses that write form-data in writeBeforeBody and
     * writeAfterBody.
     */
    protected final String lineEnd = "\r\n";
    protected final String twoHyphens = "--";
    protected final String boundary = "SecureSnapsUploadBoundary";

    protected String fileName;
    protected String folderPath;
    protected String uploadUrl;
    /**
     * The number of valid bytes in buffer, set by readChunk; only this many are written.
     */
    protected int bytesRead;
    protected CloudManager cloudManager;

    private Context context;
    /**
     * Starts empty and is replaced on every readChunk.
     */
    private byte[] buffer = new byte[0];

    public UploadFileAsyncTask(Context context, CloudManager cloudManager) {
        this.context = context;
        this.cloudManager = cloudManager;
    }

    protected abstract String getRequestMethod();

    /**
     * An empty type sets no Content-Type header.
     */
    protected abstract String getContentType();

    protected abstract void onUploadSuccess(Integer httpCode);

    protected void configureConnection(HttpsURLConnection connection) {
    }

    protected void configureHeaders(HttpsURLConnection connection) {
    }

    protected void writeBeforeBody(DataOutputStream outputStream) {
    }

    protected void writeAfterBody(DataOutputStream outputStream) {
    }

    /**
     * Reads the part of the file this request sends; bytesRead is its length.
     */
    protected void readChunk() throws IOException {
        long left = fileLength - fileOffset;
        // For example, a 2.5 MiB file read by PUT from offset 0 has left = 2621440, so the buffer
        // is min(1048576, 2621440) = 1048576 bytes; any other method sizes it to everything that
        // is left.
        buffer = new byte[(int) ("PUT".equals(getRequestMethod()) ? Math.min(CHUNK_SIZE, left) : left)];
        bytesRead = 0;
        int count;
        // read may return fewer bytes than asked for, so this loops until the buffer is full or
        // read returns -1 at end of file, which leaves bytesRead short. An empty buffer skips the
        // loop.
        while (bytesRead < buffer.length && (count = fileStream.read(buffer, bytesRead, buffer.length - bytesRead)) > 0) {
            bytesRead += count;
        }
    }

    /**
     * Runs in the background once the status is known.
     */
    protected void onResponseReceived(HttpsURLConnection connection) {
    }

    /**
     * Hands the final status of the upload to the cloud manager: 2xx is success.
     */
    protected void reportUploadError(int httpCode, Context context) {
        cloudManager.processUploadResponse(httpCode);
    }

    @Override
    protected Integer doInBackground(String... params) {
        fileName = params[1];
        uploadUrl = params[2];
        folderPath = params[3];
        HttpsURLConnection connection = null;
        try {
            // A new path first closes any stream left from an earlier upload; a null path skips
            // this and continues from wherever the last read stopped.
            if (params[0] != null) {
                if (fileStream != null) {
                    fileStream.close();
                }
                File file = new File(params[0]);
                fileStream = new FileInputStream(file);
                fileLength = file.length();
                fileOffset = 0;
            }
            // Read before connecting, so a read error fails the task with -1 before any request is
            // made.
            readChunk();
            connection = (HttpsURLConnection) new URL(uploadUrl).openConnection();
            connection.setRequestMethod(getRequestMethod());
            connection.setDoOutput(true);
            // The provider's download headers are reused as the upload's auth headers.
            Map<String, String> headers = cloudManager.getDownloadRequestHeader();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // getContentType must not return null; an empty string skips the header.
            if (!getContentType().isEmpty()) {
                connection.setRequestProperty("Content-Type", getContentType());
            }
            // The subclass hooks run after the common headers, so setRequestProperty there
            // replaces a header of the same name.
            configureConnection(connection);
            configureHeaders(connection);
            // Opening the output stream starts the request, so every header has to be set above.
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            writeBeforeBody(outputStream);
            // Only bytesRead bytes go out, so a short read at end of file sends just what was
            // read.
            outputStream.write(buffer, 0, bytesRead);
            writeAfterBody(outputStream);
            outputStream.close();
            // Reading the status completes the request; HttpsURLConnection returns error statuses
            // here instead of throwing.
            int httpCode = connection.getResponseCode();
            // The provider sees the reply's status and headers, as it does a Volley request's
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null key
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        responseHeaders.add(new Header(field.getKey(), value));
                    }
                }
            }
            // The body is left empty, so the provider gets only the status and headers.
            cloudManager.onNetworkResponse(new NetworkResponse(httpCode, new byte[0], false, 0, responseHeaders));
            // Called before disconnect runs in finally, so subclasses can still read the reply
            // body.
            onResponseReceived(connection);
            return httpCode;
        } catch (Exception e) {
            LogManager.add(LOG_TAG, e.getMessage(), e, false, null);
            return -1;
        } finally {
            // Runs on every path after the return value is computed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 308 is the reply to a resumable Drive chunk that is not the last one.
     */
    @Override
    protected void onPostExecute(Integer httpCode) {
        // 4xx, 5xx and -1 go to reportUploadError; a 308 counts as progress and goes to
        // onUploadSuccess.
        if ((httpCode >= 200 && httpCode < 300) || httpCode == 308) {
            onUploadSuccess(httpCode);
        } else {
            reportUploadError(httpCode, context);
        }
    }
}
