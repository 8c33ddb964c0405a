// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). See login/LoginManager.
// show() keeps what a signed-in user shares (shared()) and answers success; without a Facebook
// login it answers cancel.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final List<ShareLinkContent> shared = new ArrayList<ShareLinkContent>();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public static List<ShareLinkContent> shared() {
        return shared;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onCancel();
        } else {
            shared.add(content);
            callback.onSuccess(new Sharer.Result());
        }
    }
}
