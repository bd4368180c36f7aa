/*
 * Reply envelope of an error block and an AmazonTokensModel payload. data has no setter, so only
 * deserialization by reflection fills it.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.clouds.AmazonTokensModel;
import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

public class AmazonTokensResponse {
    private ErrorsModel err;
    private AmazonTokensModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public AmazonTokensModel getData() {
        return data;
    }
}
