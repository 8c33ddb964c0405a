/*
 * Shows a full-screen dialog with a message box headed "Facebook", filled with the given default
 * text. The soft keyboard is raised shortly after setup. On Send, the edited text goes to the
 * SocialOuthListener and the dialog closes. Cancel just closes it. The dialog posts nothing
 * itself; what happens to the text is up to the listener.
 */
package com.renbevex.socialmedia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import event.listeners.leesboek.SocialOuthListener;

import nl.jalveria.leesditboek.R;

@SuppressLint("SetJavaScriptEnabled")
public class InputDialogFacebook extends Dialog {
    private Handler delayedCaller = new Handler();
    boolean redrawing = false;

    boolean checkRegister;
    boolean shouldPost;

    String dMessage;

    SocialOuthListener listener;

    public InputDialogFacebook(Context context, String defaultMessage,
                               SocialOuthListener listener_) {
        // The translucent, title-less platform theme lets the custom layout supply the whole look
        // of the dialog.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        dMessage = defaultMessage;

        listener = listener_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socialko_alert_view);
        // Setup finds its views by id, so it must run after setContentView; before that,
        // findViewById returns null and the casts that follow would fail.
        Setup();
    }

    public void Setup() {
        // InputDialogSoc keeps this same block hidden until login succeeds, but this dialog shows
        // it at once.
        findViewById(R.id.InputStuff_).setVisibility(View.VISIBLE);

        TextView t = (TextView) findViewById(R.id.textView1);
        t.setText("Facebook");

        EditText mTextView = (EditText) findViewById(R.id.TweetMessage);
        mTextView.setText(dMessage);

        // show the keyboard once the dialog is laid out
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
                // The text is passed unchanged, even when empty, and the dialog closes right
                // after, so the listener cannot send the user back to edit.
                listener.enteredText(mTextView.getText().toString());
                dismiss();
            }

        });

        Button bCancel = (Button) findViewById(R.id.dCancel);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener, so the listener gets no
                // callback at all.
                dismiss();
            }
        });
    }

}
