/*
 * Reply envelope of an error block and a GetPrefsModel payload. When the reply omits a key, Gson
 * leaves that field null, so test both before use.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.GetPrefsModel;

public class GetPrefsResponse {
    private ErrorsModel err;
    private GetPrefsModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public GetPrefsModel getData() {
        return data;
    }

    public void setData(GetPrefsModel data) {
        this.data = data;
    }
}
