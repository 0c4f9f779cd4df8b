/*
 * Holds only the message text, which Gson reads from "message".
 */
package com.caldaza.model;

/**
 * One notification message.
 */
public class NtfModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
