// Stand-in for the APV PDF viewer (not served): it shows the name of the file it is asked to open
// and renders nothing.
package cx.hell.android.pdfview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenFileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(getIntent().getData().getLastPathSegment());
        setContentView(name);
    }
}
