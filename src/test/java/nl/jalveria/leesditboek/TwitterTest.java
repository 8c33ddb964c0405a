/*
 * Drives the app's Twitter sign-in and tweeting under Robolectric. A click opens a dialog whose
 * web view has loaded a PIN page. signInOnPinPage fetches that page itself and hands its body to
 * the view's HTMLOUT JavaScript interface, as the loaded page would. The tests then check the
 * settings status label, toasts, the twitterPrefs preferences, the static
 * social_twitter_stuff.loginName and the tweets recorded by the twitter field from AppTestBase.
 * idleFor runs main-looper work due within the given time, so that posted callbacks have run
 * before the assertions.
 */
package nl.jalveria.leesditboek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevex.data.LDBBookHelper;
import com.renbevex.socialmedia.InputDialogSoc;
import com.renbevex.socialmedia.social_twitter_stuff;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitterapi.TwitterApi;

public class TwitterTest extends AppTestBase {

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Does what the login dialog's web view does with the page it was sent to: loads it and hands
     * the body's HTML to the JavaScript interface. A wrong PIN stands in the page for a mistyped one.
     */
    private static void signInOnPinPage(Dialog dialog, boolean rightPin) throws Exception {
        WebView web = (WebView) dialog.findViewById(R.id.web_local);
        String html;
        // The URL comes from the web view's shadow, so the page is read straight from its server
        // and is never rendered.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // 6 is the length of "<body>", so the text starts just after that tag; a page without
        // "</body>" throws here.
        String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
        if (!rightPin) {
            // Puts 1 in place of the PIN's digits, so "id="oauth_pin">4821" becomes
            // "id="oauth_pin">1".
            body = body.replaceAll("id=\"oauth_pin\">\\d+", "id=\"oauth_pin\">1");
        }
        Object page = shadowOf(web).getJavascriptInterface("HTMLOUT");
        // getMethod finds only public methods; setAccessible still lets the call through when the
        // interface's class itself is not public.
        Method showHTML = page.getClass().getMethod("showHTML", String.class);
        showHTML.setAccessible(true);
        showHTML.invoke(page, body);
        // Gives the callbacks that the login posts 50 ms of looper time to run.
        idleFor(50);
    }

    private static SettingsActivity signInFromSettings() throws Exception {
        SettingsActivity settings = openSettings(startMain());
        settings.findViewById(R.id.buttonTwitterLogin).performClick();
        signInOnPinPage(ShadowDialog.getLatestDialog(), true);
        return settings;
    }

    @Test
    public void settingsLogInThroughThePinPageAndOutAgain() throws Exception {
        SettingsActivity settings = signInFromSettings();
        TextView status = (TextView) settings.findViewById(R.id.buttonTwitterLoginStatus);
        assertEquals(TwitterApi.NAME, status.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        settings.findViewById(R.id.buttonTwitterLogin).performClick();
        // Lets work that the logout posts, even if delayed up to 1100 ms, run before the label is
        // read.
        idleFor(1100);
        assertEquals("niet ingelogd", status.getText().toString());
        assertFalse(settings.getSharedPreferences("twitterPrefs", 0).contains("kTwitterAccessToken"));
    }

    @Test
    public void aWrongPinLogsNobodyIn() throws Exception {
        SettingsActivity settings = openSettings(startMain());
        settings.findViewById(R.id.buttonTwitterLogin).performClick();
        signInOnPinPage(ShadowDialog.getLatestDialog(), false);
        assertEquals("Twitter error", ShadowToast.getTextOfLatestToast());
        assertEquals("", social_twitter_stuff.loginName);
        assertEquals("niet ingelogd", ((TextView) settings.findViewById(R.id.buttonTwitterLoginStatus)).getText().toString());
        assertFalse(settings.getSharedPreferences("twitterPrefs", 0).contains("kTwitterAccessToken"));
    }

    @Test
    public void theMainScreenChecksASavedLoginAtStart() throws Exception {
        signInFromSettings();
        // as after a restart of the app
        social_twitter_stuff.loginName = "";
        LDBBookHelper.sharedInstance = null;
        startMain();
        // Polled rather than asserted once, since the check at start ends in a later callback.
        waitFor(() -> TwitterApi.NAME.equals(social_twitter_stuff.loginName));
    }

    private static InputDialogSoc shareOnTwitter(BookInfoActivity details) {
        page(details).getView().findViewById(R.id.twitter).performClick();
        return (InputDialogSoc) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBookIsTweetedAfterLoginAndADuplicateTweetIsRefused() throws Exception {
        BookInfoActivity details = openDetails(startMain(), 0);
        InputDialogSoc dialog = shareOnTwitter(details);
        signInOnPinPage(dialog, true);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.InputStuff_).getVisibility());
        String text = ((EditText) dialog.findViewById(R.id.TweetMessage)).getText().toString();
        assertTrue(text.contains("\"De stille kust\""));
        // Counted first, so that tweets recorded earlier in the run do not break the index check
        // below.
        int before = twitter.tweets().size();
        dialog.findViewById(R.id.dSend).performClick();
        assertEquals(text, twitter.tweets().get(before));
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        InputDialogSoc again = shareOnTwitter(details);
        // No PIN page this time: the input shows at once because the login is still held.
        assertEquals(View.VISIBLE, again.findViewById(R.id.InputStuff_).getVisibility());
        again.findViewById(R.id.dSend).performClick();
        // Same book gives the same text, so this send must fail and record nothing.
        assertEquals("Twitter error", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, twitter.tweets().size());
    }
}
