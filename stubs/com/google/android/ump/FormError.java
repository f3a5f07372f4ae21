package com.google.android.ump;

/** Stand-in for the User Messaging Platform (not served here): an error of the consent form. */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
