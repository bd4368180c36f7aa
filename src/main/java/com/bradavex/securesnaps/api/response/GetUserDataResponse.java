/*
 * Reply envelope carrying an error block and the GetUserDataModel payload. @Expose on data matters
 * only when Gson is set to exclude unannotated fields, and in that case err would be skipped and
 * stay null.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.login.GetUserDataModel;
import com.google.gson.annotations.Expose;

public class GetUserDataResponse {
    private ErrorsModel err;
    @Expose
    private GetUserDataModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public GetUserDataModel getData() {
        return data;
    }

    public void setData(GetUserDataModel data) {
        this.data = data;
    }
}
