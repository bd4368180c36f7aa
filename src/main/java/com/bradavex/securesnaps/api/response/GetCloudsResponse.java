/*
 * Reply envelope pairing an error block with a Clouds payload. The @Expose on data counts only for
 * a Gson instance that skips unannotated fields, and such an instance would leave err unset.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.clouds.Clouds;
import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.google.gson.annotations.Expose;

public class GetCloudsResponse {
    private ErrorsModel err;
    @Expose
    private Clouds data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public Clouds getData() {
        return data;
    }

    public void setData(Clouds data) {
        this.data = data;
    }
}
