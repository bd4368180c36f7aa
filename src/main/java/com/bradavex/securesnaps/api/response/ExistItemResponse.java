/*
 * Reply envelope of an error block and an ExistItemModel payload. Gson leaves either field null
 * when its key is absent from the JSON, so check both before use.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.ExistItemModel;

public class ExistItemResponse {
    private ErrorsModel err;
    private ExistItemModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public ExistItemModel getData() {
        return data;
    }

    public void setData(ExistItemModel data) {
        this.data = data;
    }
}
