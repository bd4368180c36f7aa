/*
 * Sends the first POST of a Dropbox upload, with Content-Length set to the whole file length. On
 * success it stores the upload path in FileMemoryCache and hands the result code to
 * reportUploadError.
 */
package unnamed;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.upload.DropboxUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;

import javax.net.ssl.HttpsURLConnection;

public class DropboxStartUploadTask extends UploadFileAsyncTask {
    final DropboxUploadManager manager;

    public DropboxStartUploadTask(DropboxUploadManager manager, CloudManager cloudManager) {
        super(DropboxUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getContentType() {
        return "";
    }

    @Override
    protected void configureConnection(HttpsURLConnection urlConnection) {
        // fileLength is the size of the whole file, as the progress sums in the chunk tasks show,
        // so the request declares the full file as its body length.
        urlConnection.setRequestProperty("Content-Length", String.valueOf(DropboxStartUploadTask.this.fileLength));
    }

    @Override
    protected void onUploadSuccess(Integer success) {
        FileMemoryCache.getInstance().setUploadFileId(DropboxUploadManager.getUploadPath(manager));
        reportUploadError(success.intValue(), DropboxUploadManager.getContext(manager));
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }
}
