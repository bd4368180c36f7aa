/*
 * Read-only security question filled by Gson. Its id is what is sent as question_id.
 */
package com.bradavex.securesnaps.api.model.login;

/**
 * One security question; id is a number sent as a string.
 */
public class QuestionsModel {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
