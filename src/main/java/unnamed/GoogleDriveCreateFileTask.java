/*
 * Opens a resumable Google Drive upload. It POSTs only JSON metadata, holding the title and the
 * parent folder id, and sets X-Upload-Content-Type to image/jpeg. The reply's Location header is
 * kept, and on success a GoogleDriveUploadChunkTask is started with that location as its URL.
 * readChunk is overridden to do nothing for this request.
 */
package unnamed;

import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.upload.GoogleDriveUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveCreateFileTask extends UploadFileAsyncTask {
    /**
     * Stays null if the reply carries no Location header.
     */
    String location;
    final GoogleDriveUploadManager manager;

    public GoogleDriveCreateFileTask(GoogleDriveUploadManager manager, CloudManager cloudManager) {
        super(GoogleDriveUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected void writeBeforeBody(DataOutputStream outputStream) {
        try {
            JSONArray parentArray = new JSONArray();
            // folderPath goes into the parent's "id" key, so here it must hold a Drive folder id.
            parentArray.put(new JSONObject().put("id", GoogleDriveCreateFileTask.this.folderPath));
            JSONObject postData = new JSONObject();
            postData.put("title", GoogleDriveCreateFileTask.this.fileName);
            postData.put("parents", parentArray);
            // Two line ends follow the metadata JSON. A JSON error or a write error is swallowed,
            // which can leave the body partial or empty.
            outputStream.writeBytes(postData + GoogleDriveCreateFileTask.this.lineEnd + GoogleDriveCreateFileTask.this.lineEnd);
        } catch (JSONException e) {
        } catch (IOException e2) {
        }
    }

    @Override
    protected void readChunk() {
    }

    // the resumable session address to which the file content is sent
    @Override
    protected void onResponseReceived(HttpsURLConnection connection) {
        this.location = connection.getHeaderField("Location");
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
    protected void configureHeaders(HttpsURLConnection urlConnection) {
        urlConnection.setRequestProperty("X-Upload-Content-Type", "image/jpeg");
    }

    @Override
    protected void onUploadSuccess(Integer success) {
        // Slot 2 of the argument array carries the session URL; slots 1 and 3 repeat the file name
        // and the folder.
        new GoogleDriveUploadChunkTask(this.manager, GoogleDriveCreateFileTask.this.cloudManager).execute(new String[]{null, GoogleDriveCreateFileTask.this.fileName, this.location, GoogleDriveCreateFileTask.this.folderPath});
    }
}
