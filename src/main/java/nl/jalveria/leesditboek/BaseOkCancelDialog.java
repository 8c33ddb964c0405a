/*
 * Full-screen translucent dialog that shows a message with OK and Cancel buttons. OK dismisses the
 * dialog and opens SettingsActivity, while Cancel only dismisses it; MainActivity uses it to send
 * users who are not logged in towards settings.
 */
package nl.jalveria.leesditboek;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class BaseOkCancelDialog extends Dialog {

    String dMessage;
    String okMessage;
    /**
     * Kept because the OK handler needs a context to build and start the Intent after the dialog
     * is gone.
     */
    Context context;

    public BaseOkCancelDialog(Context context, String defaultMessage, String ok){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        dMessage = defaultMessage;
        okMessage = ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_ok_cancel_dialog);

        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        textInfo.setText(dMessage);

        Button ok = (Button) findViewById(R.id.OK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent myIntent = new Intent(context, SettingsActivity.class);
                // With CLEAR_TOP, an existing SettingsActivity in the task is brought forward and
                // the activities above it are closed, instead of a second copy being stacked.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(myIntent);
            }
        });

        Button cancel = (Button) findViewById(R.id.Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only OK takes a caller-supplied label; Cancel keeps the text from the layout.
        ok.setText(okMessage);
    }
}
