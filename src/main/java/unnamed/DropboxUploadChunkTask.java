/*
 * Sends one PUT chunk of a Dropbox chunked upload, then chains either another chunk task or the
 * commit task. onResponseReceived parses the JSON reply to capture the upload id. onUploadSuccess
 * then moves fileOffset past the chunk it just sent and builds the next URL from that id and
 * offset. Progress is published as the share of the file already taken from the stream. Each
 * chained task gets the same manager, cloud manager, file name and folder.
 */
package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.response.DropboxUploadChunkResponseModel;
import com.bradavex.securesnaps.clouds.upload.DropboxUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class DropboxUploadChunkTask extends UploadFileAsyncTask {
    final DropboxUploadManager manager;
    /**
     * Set from the parsed reply body and checked only to decide whether another chunk task is
     * started.
     */
    DropboxUploadChunkResponseModel chunkResponse = null;
    /**
     * Filled only from a parsed response. While it is null, no further chunk and no commit is
     * sent, and the upload is reported failed.
     */
    String uploadId = null;

    public DropboxUploadChunkTask(DropboxUploadManager manager, CloudManager cloudManager) {
        super(DropboxUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getRequestMethod() {
        return "PUT";
    }

    @Override
    protected String getContentType() {
        return "";
    }

    // sends the next chunk while data remains, otherwise commits the chunked upload
    @Override
    protected void onUploadSuccess(Integer success) {
        try {
            // Taken as the bytes still unread in fileStream; zero or less ends the chunk loop.
            long remainingBytes = DropboxUploadChunkTask.this.fileStream.available();
            // The offset moves past the chunk just sent, before it goes into the next URL.
            DropboxUploadChunkTask.this.fileOffset += DropboxUploadChunkTask.this.bytesRead;
            if (remainingBytes <= 0 || DropboxUploadChunkTask.this.uploadId == null) {
                if (DropboxUploadChunkTask.this.uploadId != null) {
                    // The commit URL names the folder and the file and carries the upload id,
                    // URL-encoded. As in every chained task here, the first slot of the argument
                    // array is null.
                    new DropboxCommitUploadTask(DropboxUploadChunkTask.this.manager, DropboxUploadChunkTask.this.cloudManager).execute(new String[]{null, DropboxUploadChunkTask.this.fileName, "https://api-content.dropbox.com/1/commit_chunked_upload/dropbox/" + DropboxUploadChunkTask.this.folderPath + "/" + DropboxUploadChunkTask.this.fileName + "?upload_id=" + URLEncoder.encode(DropboxUploadChunkTask.this.uploadId, "UTF-8"), DropboxUploadChunkTask.this.folderPath});
                } else {
                    // A reply that names no upload id can't be continued, as if no reply came.
                    reportUploadError(-1, DropboxUploadManager.getContext(DropboxUploadChunkTask.this.manager));
                }
            } else {
                // Percent of the file already read: for example, with 10000 bytes in all and 2500
                // left, (7500*100)/10000 gives 75. Multiplying before dividing keeps the integer
                // result from collapsing to 0.
                int ratio = (int) (((DropboxUploadChunkTask.this.fileLength - remainingBytes) * 100) / DropboxUploadChunkTask.this.fileLength);
                publishProgress(ratio);
                if (DropboxUploadChunkTask.this.chunkResponse != null) {
                    // The next task reuses the upload id with the new offset. For example, after a
                    // first chunk of 4096 bytes sent at offset 0, the URL carries offset=4096.
                    new DropboxUploadChunkTask(DropboxUploadChunkTask.this.manager, DropboxUploadChunkTask.this.cloudManager).execute(new String[]{null, DropboxUploadChunkTask.this.fileName, "https://api-content.dropbox.com/1/chunked_upload?upload_id=" + URLEncoder.encode(DropboxUploadChunkTask.this.uploadId, "UTF-8") + "&offset=" + DropboxUploadChunkTask.this.fileOffset, DropboxUploadChunkTask.this.folderPath});
                }
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected void onResponseReceived(HttpsURLConnection connection) {
        try {
            // Body lines are joined without newlines before parsing. On a read or JSON error,
            // chunkResponse stays null and the upload fails.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            reader.close();
            // Gson returns null for an empty body, which leaves uploadId null.
            this.chunkResponse = new Gson().fromJson(builder.toString(), DropboxUploadChunkResponseModel.class);
            if (this.chunkResponse != null) {
                this.uploadId = this.chunkResponse.getUpload_id();
            }
        } catch (IOException e) {
        } catch (JsonSyntaxException s) {
        }
    }
}
