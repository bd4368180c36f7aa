/*
 * Reply envelope of an error block and a RefreshTokenModel payload. @Expose on data counts only
 * when Gson is built to exclude unannotated fields, and then err is not read and stays null.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.login.RefreshTokenModel;
import com.google.gson.annotations.Expose;

public class RefreshTokenResponse {
    private ErrorsModel err;
    @Expose
    private RefreshTokenModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public RefreshTokenModel getData() {
        return data;
    }

    public void setData(RefreshTokenModel data) {
        this.data = data;
    }
}
