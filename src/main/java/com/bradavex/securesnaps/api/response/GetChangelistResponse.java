/*
 * Reply envelope of an error block and a GetChangelistModel payload. The fields are
 * package-private rather than private, so other classes in this package can read them directly.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.changelist.GetChangelistModel;
import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

public class GetChangelistResponse {
    ErrorsModel err;
    GetChangelistModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public GetChangelistModel getData() {
        return data;
    }

    public void setData(GetChangelistModel data) {
        this.data = data;
    }
}
