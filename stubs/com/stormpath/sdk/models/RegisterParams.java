// Stand-in for the Stormpath Android SDK (sign-in service; not served). See Stormpath.
package com.stormpath.sdk.models;

public class RegisterParams {
    public final String givenName;
    public final String surname;
    public final String email;
    public final String password;

    public RegisterParams(String givenName, String surname, String email, String password) {
        this.givenName = givenName;
        this.surname = surname;
        this.email = email;
        this.password = password;
    }
}
