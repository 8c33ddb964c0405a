package nl.jalveria.leesditboek;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen. The up arrow closes the screen; the menu items open the settings, the
 * about page and the FAQ page of the remote config.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_info:
                startActivity(new Intent(this, infoActivity.class));
                return true;
            case R.id.action_faq:
                Intent myIntent = new Intent(this, WebActivity.class);
                myIntent.putExtra("url", Utils.getFAQLink(this));
                myIntent.putExtra("title", getString(R.string.faq));
                startActivity(myIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
