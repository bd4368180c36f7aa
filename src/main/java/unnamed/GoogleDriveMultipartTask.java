/*
 * Uploads a file to Google Drive in one multipart/related POST. The first part holds JSON metadata
 * with the parent folder id and the title, and the second part is typed image/jpeg.
 * writeBeforeBody opens both parts, and writeAfterBody writes the closing boundary. The reply goes
 * to GoogleDriveUploadManager.handleUploadResponse, and the result code goes to reportUploadError.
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

public class GoogleDriveMultipartTask extends UploadFileAsyncTask {
    final GoogleDriveUploadManager manager;

    public GoogleDriveMultipartTask(GoogleDriveUploadManager manager, CloudManager cloudManager) {
        super(GoogleDriveUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        // The same boundary field must appear in this header and in every delimiter written below,
        // or the server can't split the parts.
        return "multipart/related;boundary=" + this.boundary;
    }

    @Override
    protected void onUploadSuccess(Integer success) {
        reportUploadError(success.intValue(), GoogleDriveUploadManager.getContext(manager));
    }

    @Override
    protected void writeBeforeBody(DataOutputStream outputStream) {
        try {
            JSONArray parentArray = new JSONArray();
            parentArray.put(new JSONObject().put("id", GoogleDriveMultipartTask.this.folderPath));
            JSONObject metaData = new JSONObject();
            metaData.put("parents", parentArray);
            metaData.put("title", GoogleDriveMultipartTask.this.fileName);
            // Each delimiter is two hyphens plus the boundary. A blank line, made of two line
            // ends, separates each part's headers from its content.
            outputStream.writeBytes(GoogleDriveMultipartTask.this.twoHyphens + GoogleDriveMultipartTask.this.boundary + GoogleDriveMultipartTask.this.lineEnd);
            outputStream.writeBytes("Content-Type: application/json; charset=UTF-8" + GoogleDriveMultipartTask.this.lineEnd + GoogleDriveMultipartTask.this.lineEnd);
            outputStream.writeBytes(metaData + GoogleDriveMultipartTask.this.lineEnd + GoogleDriveMultipartTask.this.lineEnd);
            outputStream.writeBytes(GoogleDriveMultipartTask.this.twoHyphens + GoogleDriveMultipartTask.this.boundary + GoogleDriveMultipartTask.this.lineEnd);
            // Nothing is written after this part header, so whatever bytes come next become the
            // content of the second part.
            outputStream.writeBytes("Content-Type: image/jpeg" + GoogleDriveMultipartTask.this.lineEnd + GoogleDriveMultipartTask.this.lineEnd);
        } catch (IOException e) {
        } catch (JSONException e2) {
        }
    }

    @Override
    protected void writeAfterBody(DataOutputStream outputStream) {
        try {
            // The leading line end closes the file content, and the trailing two hyphens mark the
            // final delimiter. For a boundary B it reads --B--.
            outputStream.writeBytes(GoogleDriveMultipartTask.this.lineEnd + GoogleDriveMultipartTask.this.twoHyphens + GoogleDriveMultipartTask.this.boundary + GoogleDriveMultipartTask.this.twoHyphens + GoogleDriveMultipartTask.this.lineEnd);
        } catch (IOException e) {
        }
    }

    @Override
    protected void onResponseReceived(HttpsURLConnection connection) {
        GoogleDriveUploadManager.handleUploadResponse(this.manager, connection);
    }
}
