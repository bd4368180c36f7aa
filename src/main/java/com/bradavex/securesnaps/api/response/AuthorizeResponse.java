/*
 * Reply envelope pairing the server's error block with an AuthorizeModel payload. @Expose on data
 * counts only for a Gson instance set to skip unannotated fields, and such an instance would leave
 * err null.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.login.AuthorizeModel;
import com.google.gson.annotations.Expose;

public class AuthorizeResponse {
    private ErrorsModel err;
    @Expose
    private AuthorizeModel data;
    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public AuthorizeModel getData() {
        return data;
    }

    public void setData(AuthorizeModel data) {
        this.data = data;
    }
}
