// Stand-in for the Stormpath Android SDK (sign-in service; not served). See Stormpath.
package com.stormpath.sdk.models;

public class StormpathError {
    private final String message;

    public StormpathError(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
