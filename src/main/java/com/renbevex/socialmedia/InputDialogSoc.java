/*
 * Drives login for a social_stuff_base network and can then offer a post form. onCreate hides the
 * input block and starts Login, which makes this dialog the network's delegate before calling
 * authorize. For an interactive login, the network gets a JavaScript-enabled web view and
 * authorize runs on the UI thread. In check-only mode, authorize runs on a new thread with no web
 * view. The network reports success by calling tokenGranted, which tells the listener. If
 * shouldPost is set, tokenGranted then swaps the web view for a prefilled form whose Send button
 * hands the text to the network's post.
 */
package com.renbevex.socialmedia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import event.listeners.leesboek.SocialOuthListener;

import nl.jalveria.leesditboek.R;

@SuppressLint("SetJavaScriptEnabled")
public class InputDialogSoc extends Dialog {

    static final String FB_ICON = "icon.png";
    static final String DISPLAY_STRING = "touch";
    static final int FB_BLUE = 0xFF6D84B4;
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
    static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    private ImageView mCrossImage;
    private WebView mWebView;

    private FrameLayout mContent;
    private Handler delayedCaller = new Handler();
    boolean redrawing = false;

    /**
     * The network that does the authorising and posting, and calls back into tokenGranted.
     */
    social_stuff_base socialNetwork;
    private String mUrl;

    String dMessage;

    SocialOuthListener listener;

    /**
     * When true, the dialog only looks for an existing login, in the background and without a web
     * view; shouldPost decides whether the message form appears after login.
     */
    boolean checkRegister;
    boolean shouldPost;

    public InputDialogSoc(Context context, social_stuff_base socialNetwork_,
            String defaultMessage, SocialOuthListener listener_,
            boolean checkRegister_, boolean shouldPost_) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        socialNetwork = socialNetwork_;

        dMessage = defaultMessage;

        listener = listener_;

        checkRegister = checkRegister_;

        shouldPost = shouldPost_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socialko_alert_view);
        // The input form stays hidden until tokenGranted decides whether to show it.
        findViewById(R.id.InputStuff_).setVisibility(View.GONE);
        Login(0);
    }

    private void createCrossImage() {

        // The image and its listener are built only on the first call; later calls keep the same
        // instance.
        if (mCrossImage == null) {
            mCrossImage = new ImageView(getContext());
            mCrossImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    public void Login(int margin) {
        // The delegate must be set before authorize, because the network may call
        // delegate.tokenGranted from inside authorize itself.
        socialNetwork.delegate = this;
        if (!checkRegister) {
            mWebView = (WebView) findViewById(R.id.web_local);
            // The network loads its login page into this view, so it must be handed over before
            // authorize starts.
            socialNetwork.web_view = mWebView;

            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.setVisibility(View.VISIBLE);
            socialNetwork.authorize(checkRegister);
        } else {
            // only checking for an existing login, no web view needed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // authorize is called on this new thread, so any network work it does, and any
                    // delegate callback it makes, also run on this thread.
                    socialNetwork.authorize(checkRegister);
                }
            }).start();
        }
    }

    public void tokenGranted() {
        // The listener hears of the login whether or not the post form is shown afterwards.
        listener.socialLoggedIn();

        if (shouldPost) {
            // mWebView is only set on the interactive path and stays null after a check-only
            // login, hence the check.
            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }
            redrawing = true;
            findViewById(R.id.InputStuff_).setVisibility(View.VISIBLE);

            EditText mTextView = (EditText) findViewById(R.id.TweetMessage);
            mTextView.setText(dMessage);

            delayedCaller.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditText mTextView = (EditText) findViewById(R.id.TweetMessage);
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(mTextView, 0);
                }
            }, 10);

            Button sendButton = (Button) findViewById(R.id.dSend);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText mTextView = (EditText) findViewById(R.id.TweetMessage);
                    // Unlike InputDialogFacebook, Send gives the text to the network to post
                    // rather than to the listener.
                    socialNetwork.post(mTextView.getText().toString());
                    dismiss();
                }

            });

            Button bCancel = (Button) findViewById(R.id.dCancel);
            bCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private class FbWebViewClient extends WebViewClient {

        /**
         * Returning true tells WebView that the host handles every link, so the view never
         * navigates on a link click.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return true;
        }

        /**
         * Load errors are swallowed here: nothing is shown and no callback is made.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        /**
         * This relies on mContent and mCrossImage already being set; both are only assigned
         * outside this class's constructor.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            mCrossImage.setVisibility(View.VISIBLE);
        }

    }

}
