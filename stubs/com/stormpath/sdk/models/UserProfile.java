// Stand-in for the Stormpath Android SDK (sign-in service; not served). See Stormpath.
package com.stormpath.sdk.models;

public class UserProfile {
    private final String givenName;
    private final String surname;

    public UserProfile(String givenName, String surname) {
        this.givenName = givenName;
        this.surname = surname;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurname() {
        return surname;
    }
}
