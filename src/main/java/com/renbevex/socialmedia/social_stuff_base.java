/*
 * Base for a social network: holds the login web view and the callback dialog, while authorize and
 * post do nothing here.
 */
package com.renbevex.socialmedia;

import android.webkit.WebView;

public class social_stuff_base {

    public WebView web_view;
    public InputDialogSoc delegate;

    public void authorize(boolean status) {
    }

    public void post(String msg) {
    }

}
