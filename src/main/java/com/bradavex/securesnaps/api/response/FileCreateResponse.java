/*
 * Reply envelope of an error block and a FileCreateModel payload. Either field stays null when its
 * key is missing from the JSON, so callers must check before reading.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.FileCreateModel;

public class FileCreateResponse {
    private ErrorsModel err;
    private FileCreateModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public FileCreateModel getData() {
        return data;
    }

    public void setData(FileCreateModel data) {
        this.data = data;
    }
}
