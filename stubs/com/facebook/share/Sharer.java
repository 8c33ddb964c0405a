// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). See login/LoginManager.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
