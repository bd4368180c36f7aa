/*
 * Reply envelope of an error block and a ServerLockModel payload. Gson leaves either field null
 * when its key is absent, so callers should check both.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.bradavex.securesnaps.api.model.file.ServerLockModel;

public class ServerLockResponse {
    private ErrorsModel err;
    private ServerLockModel data;

    public ErrorsModel getErr() {
        return err;
    }

    public void setErr(ErrorsModel err) {
        this.err = err;
    }

    public ServerLockModel getData() {
        return data;
    }

    public void setData(ServerLockModel data) {
        this.data = data;
    }
}
