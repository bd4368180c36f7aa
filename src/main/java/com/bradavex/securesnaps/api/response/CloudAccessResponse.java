/*
 * Reply envelope of an error block and a CloudsModel payload. data has no setter, so it is filled
 * only when Gson deserializes the reply.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.clouds.CloudsModel;
import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

public class CloudAccessResponse {
    private ErrorsModel err;
    private CloudsModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public CloudsModel getData() {
        return data;
    }
}
