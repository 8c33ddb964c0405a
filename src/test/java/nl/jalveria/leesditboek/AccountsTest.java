/*
 * Robolectric tests of login, logout, password reset and registration on the settings and
 * registration screens, and of the Facebook share on a book's details page. Accounts are made
 * directly on the sign-in service with registered. The tests then type into fields, click buttons,
 * run the main looper with idle, and check labels, field errors, the "userid" preference and the
 * latest dialog's message. Because dialogMessage reads the latest dialog, each check of it must
 * follow the click meant to show that dialog.
 */
package nl.jalveria.leesditboek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.stormpath.sdk.Stormpath;
import com.stormpath.sdk.StormpathCallback;
import com.stormpath.sdk.models.RegisterParams;
import com.stormpath.sdk.models.StormpathError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {

    /**
     * Counts the accounts made by registered. It only grows while the class stays loaded, so
     * successive calls ask for different addresses.
     */
    private static int accounts;

    /**
     * A missing id or a view that is not a TextView makes this throw, which fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The message of the dialog that the last action showed. */
    private static String dialogMessage() {
        // Queued main-looper work runs first, so a dialog shown by a callback after the click
        // exists before its textInfo view is read.
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString();
    }

    /** A new account on the sign-in service; returns its e-mail address. */
    private static String registered(String password) {
        String mail = "lezer" + (++accounts) + "@voorbeeld.example";
        Stormpath.register(new RegisterParams("Anna", "de Lezer", mail, password), new StormpathCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(StormpathError error) {
                // A refused registration throws here and fails the test that asked for the
                // account.
                throw new AssertionError(error.message());
            }
        });
        // Lets a callback queued on the main looper run before the address is returned, so the
        // account exists when the test logs in.
        idle();
        return mail;
    }

    private static String userid(Activity activity) {
        // Mode 0 is MODE_PRIVATE. The default "" lets a logged-out state compare equal to an empty
        // string.
        return activity.getSharedPreferences("User", 0).getString("userid", "");
    }

    @Test
    public void loginShowsTheUserAndLogUitLogsOut() {
        String mail = registered("geheim123");
        SettingsActivity settings = openSettings(startMain());
        type(settings, R.id.editTextMail, mail);
        type(settings, R.id.editTextPassword, "geheim123");
        settings.findViewById(R.id.login).performClick();
        idle();
        // After a successful login, the stored userid is the sign-in service's current access
        // token and the button's label switches to the logout label.
        assertEquals(Stormpath.accessToken(), userid(settings));
        assertEquals("Anna", text(settings, R.id.user_name));
        assertEquals("de Lezer", text(settings, R.id.user_surname));
        assertEquals("Log uit", text(settings, R.id.login));

        // A second click on the same button logs out. No idle follows, so the preference and the
        // label have already changed when the click returns.
        settings.findViewById(R.id.login).performClick();
        assertEquals("", userid(settings));
        assertEquals("Login", text(settings, R.id.login));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordInDutch() {
        String mail = registered("geheim123");
        SettingsActivity settings = openSettings(startMain());
        // The checks come in a fixed order: an empty mail field is reported before the password is
        // looked at. Only with both fields filled is the service asked, and its refusal leaves
        // userid empty.
        settings.findViewById(R.id.login).performClick();
        assertEquals("Emailadres verplicht", dialogMessage());
        type(settings, R.id.editTextMail, mail);
        settings.findViewById(R.id.login).performClick();
        assertEquals("Wachtwoord verplicht", dialogMessage());
        type(settings, R.id.editTextPassword, "fout12345");
        settings.findViewById(R.id.login).performClick();
        assertEquals("Verkeerde gebruikersnaam of wachtwoord.", dialogMessage());
        assertEquals("", userid(settings));
    }

    @Test
    public void aForgottenPasswordIsRequestedForAKnownAddressOnly() {
        String mail = registered("geheim123");
        SettingsActivity settings = openSettings(startMain());
        // With the mail field empty, the user is prompted to fill it. An unknown address gets the
        // service's own English message, and a registered address gets the confirmation.
        settings.findViewById(R.id.passwordForgot).performClick();
        assertEquals("Vul het e-mail veld", dialogMessage());
        type(settings, R.id.editTextMail, "onbekend@voorbeeld.example");
        settings.findViewById(R.id.passwordForgot).performClick();
        assertEquals("The email address you entered was not found.", dialogMessage());
        type(settings, R.id.editTextMail, mail);
        settings.findViewById(R.id.passwordForgot).performClick();
        assertEquals("Wachtwoord verzonden naar het e-mail", dialogMessage());
    }

    /**
     * Clicks register and takes the started Intent off the queue of started activities. It then
     * builds RegisterActivity from that Intent and runs it through create, start and resume.
     */
    private static RegisterActivity openRegister(SettingsActivity settings) {
        settings.findViewById(R.id.register).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * All five fields are overwritten on each call, so a later call replaces everything typed
     * before. The two names are always the same.
     */
    private static void fill(RegisterActivity register, String mail, String password, String again) {
        type(register, R.id.editTextFirstName, "Bram");
        type(register, R.id.editTextSacondName, "Boekhout");
        type(register, R.id.editTextMail, mail);
        type(register, R.id.editTextPassword, password);
        type(register, R.id.editTextPassword2, again);
    }

    /**
     * Returns the error set on the EditText, or null when the field has none.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void registrationReturnsToSettingsWhichLogsIn() {
        SettingsActivity settings = openSettings(startMain());
        RegisterActivity register = openRegister(settings);
        // Both passwords match and have at least eight characters, and checkBoxSecond is ticked,
        // so every check from registrationRefusesEachWrongField passes.
        fill(register, "bram@voorbeeld.example", "lezen2026", "lezen2026");
        ((android.widget.CheckBox) register.findViewById(R.id.checkBoxSecond)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        idle();
        assertTrue(register.isFinishing());

        // Settings started registration for a result. Feeding register's result code and Intent
        // back through receiveResult plays out the return to settings, which then logs the new
        // account in.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        idle();
        assertNotEquals("", userid(settings));
        assertEquals("Bram", text(settings, R.id.user_name));
    }

    @Test
    public void closingRegistrationWhileItRunsLeavesNoDialogBehind() {
        SettingsActivity settings = openSettings(startMain());
        settings.findViewById(R.id.register).performClick();
        // The controller is kept so the activity can be destroyed while its request is still out.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        RegisterActivity register = controller.get();
        // An address that is already taken makes the service answer with an error, which on a live
        // screen opens a dialog.
        String taken = registered("lezen2026");
        fill(register, taken, "lezen2026", "lezen2026");
        ((android.widget.CheckBox) register.findViewById(R.id.checkBoxSecond)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroying the screen dismisses the progress dialog. After the reply is handled no newer
        // dialog exists, so the late answer shows nothing on the destroyed screen.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationRefusesEachWrongField() {
        RegisterActivity register = openRegister(openSettings(startMain()));
        // Each click is checked against one rule at a time: missing mail, a password under eight
        // characters ("kort" has four), unequal passwords, then the unticked terms box. The terms
        // box is reported in a dialog rather than as a field error.
        register.findViewById(R.id.register).performClick();
        assertEquals("Dit veld is verplicht", error(register, R.id.editTextMail));
        fill(register, "kort@voorbeeld.example", "kort", "kort");
        register.findViewById(R.id.register).performClick();
        assertEquals("Minimaal 8 tekens", error(register, R.id.editTextPassword));
        fill(register, "kort@voorbeeld.example", "lezen2026", "lezen2027");
        register.findViewById(R.id.register).performClick();
        assertEquals("De wachtwoorden zijn niet gelijk", error(register, R.id.editTextPassword2));
        fill(register, "kort@voorbeeld.example", "lezen2026", "lezen2026");
        register.findViewById(R.id.register).performClick();
        assertEquals("Je moet akkoord gaan met de gebruikersvoorwaarden.", dialogMessage());

        // With every field valid, a taken address is refused by the service in a dialog and the
        // screen stays open.
        String taken = registered("lezen2026");
        fill(register, taken, "lezen2026", "lezen2026");
        ((android.widget.CheckBox) register.findViewById(R.id.checkBoxSecond)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        assertEquals("Account met dat email adres bestaat al, kies a.u.b. een andere.", dialogMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void theTermsLinkAndTheChangeAccountButtonOpenTheirPages() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        RegisterActivity register = openRegister(settings);
        // The terms link opens WebActivity with Utils' info link and its own title. The
        // change-account button also opens WebActivity, but only its title is checked.
        register.findViewById(R.id.linkText).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(Utils.getInfoLink(main), terms.getStringExtra("url"));
        assertEquals("Gebruikersvoorwaarden", terms.getStringExtra("title"));

        settings.findViewById(R.id.changeAccountInfoButton).performClick();
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("Gegevens wijzigen", change.getStringExtra("title"));
    }

    @Test
    public void facebookLoginIsCancelledWhenNobodyIsSignedInToFacebook() {
        SettingsActivity settings = openSettings(startMain());
        settings.findViewById(R.id.buttonFBlogin).performClick();
        idle();
        assertEquals("niet ingelogd", text(settings, R.id.buttonFBloginStatus));
        assertEquals("", userid(settings));
    }

    @Test
    public void facebookLoginSignsInToTheSignInServiceAndItsButtonLogsOut() {
        MainActivity main = startMain();
        // A first settings screen is opened and destroyed before the one used here. This shows
        // below that a login on the live screen leaves the destroyed screen's status text
        // untouched.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<SettingsActivity> closed = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        closed.pause().stop().destroy();
        SettingsActivity settings = openSettings(main);
        // The next Facebook login uses this account; the user name then shows "Femke", the part
        // before the space.
        LoginManager.getInstance().setAccountForNextLogin("Femke Boom");
        settings.findViewById(R.id.buttonFBlogin).performClick();
        idle();
        assertEquals("Femke Boom", text(settings, R.id.buttonFBloginStatus));
        assertEquals(Stormpath.accessToken(), userid(settings));
        assertEquals("Femke", text(settings, R.id.user_name));

        assertEquals("niet ingelogd", text(closed.get(), R.id.buttonFBloginStatus));

        // A second click logs out at once, with no idle needed.
        settings.findViewById(R.id.buttonFBlogin).performClick();
        assertEquals("niet ingelogd", text(settings, R.id.buttonFBloginStatus));
    }

    @Test
    public void theFacebookButtonSharesTheBookWhenSignedIn() {
        MainActivity main = startMain();
        BookInfoActivity details = openDetails(main, 0);
        // Before any Facebook login, tapping the share button shares nothing.
        page(details).getView().findViewById(R.id.facebook).performClick();
        assertTrue(ShareDialog.shared().isEmpty());

        LoginManager.getInstance().setAccountForNextLogin("Femke Boom");
        // Signing in on a settings screen opened from the same main screen is enough for the
        // already open details page to share. The share's description quotes the book's title, and
        // a toast confirms it.
        openSettings(main).findViewById(R.id.buttonFBlogin).performClick();
        idle();
        page(details).getView().findViewById(R.id.facebook).performClick();
        assertEquals(1, ShareDialog.shared().size());
        assertTrue(ShareDialog.shared().get(0).getContentDescription().contains("\"De stille kust\""));
        assertEquals("Message Sent", ShadowToast.getTextOfLatestToast());
    }
}
