/*
 * The data field stays a string, so callers compare it with "1" rather than reading a number or a
 * boolean.
 */
package com.bradavex.securesnaps.api.response;

import com.bradavex.securesnaps.api.model.errors.ErrorsModel;

/**
 * VALIDATE_QUESTION reply: data is a plain string, "1" when the question matches and "0" otherwise.
 */
public class ValidateQuestionResponse {
    private ErrorsModel err;
    private String data;

    public ErrorsModel getErr() {
        return err;
    }

    public String getData() {
        return data;
    }
}
