/*
 * Reply envelope of an error block and a RegisterDeviceDataModel payload. Either field is left
 * null by Gson when its key is missing from the reply JSON.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.login.RegisterDeviceDataModel;

public class RegisterDeviceResponse {
    private ErrorsModel err;
    private RegisterDeviceDataModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public RegisterDeviceDataModel getData() {
        return data;
    }

    public void setData(RegisterDeviceDataModel data) {
        this.data = data;
    }
}
