// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). See login/LoginManager.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
