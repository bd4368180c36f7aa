/*
 * Holds an error as six strings: a code, text, description and message, plus a sub code and sub
 * message. All are null until set and none is derived from another, so a missing err_msg is not
 * filled from err_text or err_desc. Codes are strings, so a numeric comparison needs parsing
 * first.
 */
package com.bradavex.securesnaps.api.model.errors;

public class ErrorsModel {

    private String err_code;
    private String err_text;
    private String err_desc;
    private String err_msg;
    private String sub_err_code;
    private String sub_err_msg;

    public String getErr_code() {
        return err_code;
    }

    public void setErr_code(String err_code) {
        this.err_code = err_code;
    }

    public String getErr_text() {
        return err_text;
    }

    public void setErr_text(String err_text) {
        this.err_text = err_text;
    }

    public String getErr_desc() {
        return err_desc;
    }

    public void setErr_desc(String err_desc) {
        this.err_desc = err_desc;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getSub_err_code() {
        return sub_err_code;
    }

    public void setSub_err_code(String sub_err_code) {
        this.sub_err_code = sub_err_code;
    }

    public String getSub_err_msg() {
        return sub_err_msg;
    }

    public void setSub_err_msg(String sub_err_msg) {
        this.sub_err_msg = sub_err_msg;
    }
}
