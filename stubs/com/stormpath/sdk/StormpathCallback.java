// Stand-in for the Stormpath Android SDK (sign-in service; not served). See Stormpath.
package com.stormpath.sdk;

import com.stormpath.sdk.models.StormpathError;

public interface StormpathCallback<T> {
    void onSuccess(T result);

    void onFailure(StormpathError error);
}
