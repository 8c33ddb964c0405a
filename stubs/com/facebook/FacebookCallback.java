// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). See login/LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
