package nl.jalveria.leesditboek;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra, with the "title" extra as the screen's title.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
        getSupportActionBar().setIcon(R.drawable.logo_options);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
