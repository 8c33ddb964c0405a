/*
 * Full-screen translucent dialog with one message and one button whose label the caller supplies;
 * the button only dismisses, so callers react through a dismiss listener, as MainActivity does to
 * finish itself.
 */
package nl.jalveria.leesditboek;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class BaseOkDialog extends Dialog {

    String dMessage;
    String okMessage;

    /**
     * The texts are only stored here; onCreate, which runs on the first show, puts them into the
     * views.
     */
    public BaseOkDialog(Context context, String defaultMessage, String ok){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        dMessage = defaultMessage;
        okMessage = ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_ok_dialog);

        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        textInfo.setText(dMessage);

        Button ok = (Button) findViewById(R.id.OK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok.setText(okMessage);
    }
}
