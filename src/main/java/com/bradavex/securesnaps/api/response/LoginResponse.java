/*
 * Reply envelope of an error block and a LoginDataModel payload. The @Expose on data only has an
 * effect for a Gson instance that drops unannotated fields, which would leave err null.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.login.LoginDataModel;
import com.google.gson.annotations.Expose;

public class LoginResponse {
    private ErrorsModel err;
    @Expose
    private LoginDataModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public LoginDataModel getData() {
        return data;
    }

    public void setData(LoginDataModel data) {
        this.data = data;
    }
}
