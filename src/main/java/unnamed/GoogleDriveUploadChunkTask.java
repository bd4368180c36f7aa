/*
 * Sends one PUT chunk to a Google Drive resumable session. While the stream still has bytes, it
 * starts a new task for the next chunk with the same session URL. Every reply goes to
 * GoogleDriveUploadManager.handleUploadResponse, and the result code reaches reportUploadError
 * only after the last chunk.
 */
package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.upload.GoogleDriveUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

public class GoogleDriveUploadChunkTask extends UploadFileAsyncTask {
    final GoogleDriveUploadManager manager;

    GoogleDriveUploadChunkTask(GoogleDriveUploadManager manager, CloudManager cloudManager) {
        super(GoogleDriveUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getRequestMethod() {
        return "PUT";
    }

    @Override
    protected String getContentType() {
        return "image/jpeg";
    }

    @Override
    protected void configureHeaders(HttpsURLConnection urlConnection) {
        urlConnection.setRequestProperty("Content-Length", String.valueOf(this.bytesRead));
        // Content-Range uses inclusive byte positions. For example, at offset 0 with 4096 bytes
        // read of a 10000-byte file, it reads "bytes 0-4095/10000".
        urlConnection.setRequestProperty("Content-Range", "bytes " + String.valueOf(this.fileOffset) + "-" + String.valueOf((this.fileOffset + this.bytesRead) - 1) + "/" + String.valueOf(this.fileLength));
    }

    @Override
    protected void onUploadSuccess(Integer success) {
        try {
            long remainingBytes = GoogleDriveUploadChunkTask.this.fileStream.available();
            // fileOffset moves forward only here, after this chunk's headers were already built
            // from the old value.
            GoogleDriveUploadChunkTask.this.fileOffset += GoogleDriveUploadChunkTask.this.bytesRead;
            if (remainingBytes > 0) {
                // Progress is the percent of the file already read from the stream, with the same
                // sum as in the Dropbox chunk task.
                publishProgress((int) (((GoogleDriveUploadChunkTask.this.fileLength - remainingBytes) * 100) / GoogleDriveUploadChunkTask.this.fileLength));
                new GoogleDriveUploadChunkTask(GoogleDriveUploadChunkTask.this.manager, GoogleDriveUploadChunkTask.this.cloudManager).execute(new String[]{null, GoogleDriveUploadChunkTask.this.fileName, GoogleDriveUploadChunkTask.this.uploadUrl, GoogleDriveUploadChunkTask.this.folderPath});
                return;
            }
            reportUploadError(success.intValue(), GoogleDriveUploadManager.getContext(GoogleDriveUploadChunkTask.this.manager));
        } catch (IOException e) {
        }
    }

    @Override
    protected void onResponseReceived(HttpsURLConnection connection) {
        GoogleDriveUploadManager.handleUploadResponse(this.manager, connection);
    }
}
