/*
 * Sends the final POST of a chunked Dropbox upload, which DropboxUploadChunkTask starts once an
 * upload id is known and the stream is used up. On success the upload path is stored in
 * FileMemoryCache, and then the result code is handed to reportUploadError with the manager's
 * context. The reply body is read line by line and parsed as a DropboxUploadResponseModel.
 */
package unnamed;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.response.DropboxUploadResponseModel;
import com.bradavex.securesnaps.clouds.upload.DropboxUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

public class DropboxCommitUploadTask extends UploadFileAsyncTask {
    final DropboxUploadManager manager;

    /**
     * Package-private, so that DropboxUploadChunkTask in the same package can build it.
     */
    DropboxCommitUploadTask(DropboxUploadManager manager, CloudManager cloudManager) {
        super(DropboxUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    protected void onUploadSuccess(Integer success) {
        // The path is stored in the cache before the result is reported, so the cache already
        // holds it when reporting runs.
        FileMemoryCache.getInstance().setUploadFileId(DropboxUploadManager.getUploadPath(manager));
        reportUploadError(success.intValue(), DropboxUploadManager.getContext(manager));
    }

    @Override
    protected void onResponseReceived(HttpsURLConnection connection) {
        try {
            // A read error or a JSON error is caught and ignored here; neither one changes what
            // this method returns.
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
            new Gson().fromJson(builder.toString(), DropboxUploadResponseModel.class);
        } catch (IOException e) {
        } catch (JsonSyntaxException s) {
        }
    }
}
