/*
 * Reply holder with the err object and a string data field. Gson fills both and leaves either null
 * when it is absent.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

/**
 * HEARTBEAT reply: data is a plain string, "ok" while the locks are kept.
 */
public class HeartbeatResponse {
    private ErrorsModel err;
    private String data;

    public ErrorsModel getErr() {
        return err;
    }

    public String getData() {
        return data;
    }
}
