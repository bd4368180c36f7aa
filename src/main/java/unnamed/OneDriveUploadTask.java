/*
 * Uploads a file as a multipart/form-data POST over HTTPS, building on UploadFileAsyncTask for the
 * connection and the transfer of the file bytes. writeBeforeBody and writeAfterBody supply the
 * part header and the closing delimiter that must surround those bytes, so the file forms one form
 * field named file. When the response arrives, onResponseReceived parses the JSON reply and stores
 * its id in FileMemoryCache.
 */
package unnamed;

import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.clouds.CloudManager;
import com.bradavex.securesnaps.clouds.upload.OneDriveUploadManager;
import com.bradavex.securesnaps.clouds.upload.UploadFileAsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveUploadTask extends UploadFileAsyncTask {
    final OneDriveUploadManager manager;

    public OneDriveUploadTask(OneDriveUploadManager manager, CloudManager cloudManager) {
        super(OneDriveUploadManager.getContext(manager), cloudManager);
        this.manager = manager;
    }

    @Override
    protected String getContentType() {
        // The same inherited boundary value must appear in this header and in both body
        // delimiters, or the server cannot split the body into parts.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    protected void onUploadSuccess(Integer responseCode) {
        reportUploadError(responseCode.intValue(), OneDriveUploadManager.getContext(manager));
    }

    @Override
    protected void writeBeforeBody(DataOutputStream requestBodyStream) {
        try {
            // Writes the opening delimiter, twoHyphens plus the boundary, then the part headers;
            // the blank line after Content-Type separates the headers from the file bytes.
            requestBodyStream.writeBytes(twoHyphens + boundary + lineEnd);
            // The file name goes through String.getBytes in the platform charset, because
            // DataOutputStream.writeBytes would keep only the low byte of each character.
            requestBodyStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").getBytes());
            requestBodyStream.writeBytes(lineEnd + "Content-Type: image/jpeg" + lineEnd + lineEnd);
        } catch (IOException e) {}
    }

    @Override
    protected void writeAfterBody(DataOutputStream requestBodyStream) {
        try {
            // The closing delimiter, the boundary followed by twoHyphens again, marks the end of
            // the whole multipart body.
            requestBodyStream.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
        } catch (IOException e) {}
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    protected void onResponseReceived(HttpsURLConnection conn) {
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, so the reply is joined into one string before it is
            // parsed as JSON.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jObject;
            String responseFileId;
            try {
                jObject = new JSONObject(sb.toString());
                // The id is turned into a string whatever its JSON type. A reply without an id
                // makes get throw JSONException, and then no id is stored.
                responseFileId = jObject.get("id").toString();
                FileMemoryCache.getInstance().setUploadFileId(responseFileId);
            } catch (JSONException e) {
            }
        } catch (IOException e) {
        } catch (Exception e) {
        }
    }
}
