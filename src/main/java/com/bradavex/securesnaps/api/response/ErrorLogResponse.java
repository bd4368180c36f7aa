/*
 * Reply envelope of an error block and an ErrorLogDataResponse payload. The @SerializedName
 * annotations bind the JSON keys "err" and "data" to these differently named fields, so the Java
 * names can change without changing the wire format.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;
import com.google.gson.annotations.SerializedName;

public class ErrorLogResponse {
    @SerializedName("err")
    private ErrorsModel error;
    @SerializedName("data")
    private ErrorLogDataResponse errorData;

    public ErrorsModel getError() {
        return error;
    }

    public void setError(ErrorsModel error) {
        this.error = error;
    }

    public ErrorLogDataResponse getErrorData() {
        return errorData;
    }

    public void setErrorData(ErrorLogDataResponse errorData) {
        this.errorData = errorData;
    }
}
