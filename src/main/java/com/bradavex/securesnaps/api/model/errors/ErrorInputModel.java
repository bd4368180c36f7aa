/*
 * Wraps a single ErrorLogModel in the field input, which stays null until setInput is called.
 */
package com.bradavex.securesnaps.api.model.errors;

public class ErrorInputModel {
    private ErrorLogModel input;

    public ErrorLogModel getInput() {
        return input;
    }

    public void setInput(ErrorLogModel input) {
        this.input = input;
    }
}
