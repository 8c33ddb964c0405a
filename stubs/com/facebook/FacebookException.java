// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). See login/LoginManager.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
