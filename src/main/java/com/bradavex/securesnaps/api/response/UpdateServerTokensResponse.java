/*
 * Reply envelope that holds only an error block. Any data key in the reply is ignored during
 * deserialization.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

public class UpdateServerTokensResponse {
    private ErrorsModel err;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }
}
