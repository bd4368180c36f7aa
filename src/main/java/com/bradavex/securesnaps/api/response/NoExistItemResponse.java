/*
 * Accepts any reply shape because data is typed as Object. Gson then builds maps, lists, strings,
 * doubles or booleans to match the JSON.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

/**
 * Fallback reply type for a body that does not fit the expected class: the err part, and data
 * as whatever JSON value it holds.
 */
public class NoExistItemResponse {
    private ErrorsModel err;
    private Object data;

    public ErrorsModel getErr() {
        return err;
    }

    public Object getData() {
        return data;
    }
}
