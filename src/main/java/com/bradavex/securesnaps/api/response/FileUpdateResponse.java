/*
 * Reply envelope of an error block and a FileUpdateModel payload. Gson leaves a field null when
 * the reply omits its key, so test err and data for null.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.FileUpdateModel;

public class FileUpdateResponse {
    private ErrorsModel err;
    private FileUpdateModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public FileUpdateModel getData() {
        return data;
    }

    public void setData(FileUpdateModel data) {
        this.data = data;
    }
}
