/*
 * Lets a new user create an account from a form with email, first and second name, a password
 * typed twice and a terms checkbox. A click on the register button runs the field checks in a
 * fixed order. Only if all pass does it show a blocking progress dialog and send the data to
 * Stormpath.register. On success the activity returns RESULT_FIRST_USER with the email and
 * password as extras and closes; on failure it shows the server message after
 * Utils.replaceEnglish. The progressDialog field is shared by the click handler, both callbacks
 * and onDestroy, which sets it to null so a late failure callback stays silent.
 */
package nl.jalveria.leesditboek;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.stormpath.sdk.Stormpath;
import com.stormpath.sdk.StormpathCallback;
import com.stormpath.sdk.models.RegisterParams;
import com.stormpath.sdk.models.StormpathError;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
        getSupportActionBar().setIcon(R.drawable.logo_options);
        // The analytics event is logged only when the app-wide flag is set.
        if(LeesDitBoekApp.useFlurry)
            FlurryAgent.logEvent("Open registration");
        findViewById(R.id.register).setOnClickListener(this);
        TextView rules = (TextView) findViewById(R.id.linkText);
        String styledText = "Ik ga akkoord met de <u><font color='#00bfff'>gebruikersvoorwaarden</font></u> van Lees dit boek.";

        // Html.fromHtml turns the markup into spans for the underline and colour; the whole
        // TextView, not just the underlined word, is clickable and opens the terms page through
        // onClick.
        rules.setText(Html.fromHtml(styledText), TextView.BufferType.SPANNABLE);
        rules.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linkText:
                Intent myIntent = new Intent(this, WebActivity.class);
                myIntent.putExtra("url", Utils.getInfoLink(this));
                myIntent.putExtra("title", "Gebruikersvoorwaarden");
                startActivity(myIntent);
                break;
            case R.id.register:
                if (checkFields()) {
                    // Indeterminate and not cancelable, so the form cannot be sent twice while the
                    // request runs; only a callback or onDestroy removes it.
                    progressDialog = ProgressDialog.show(this, "", "", true, false);
                    startRegistration();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each check throws at the first bad field, so only that field gets an error mark and focus.
     * The order matters: empty fields first, then length, then equality, then the checkbox. For
     * example, passwords abc and abc stop at checkLength, while abcdefgh and abcdefgi pass the
     * length check and stop at checkEquals.
     */
    private boolean checkFields() {
        EditText etMail = (EditText) findViewById(R.id.editTextMail);
        EditText etFirstName = (EditText) findViewById(R.id.editTextFirstName);
        EditText etSecondName = (EditText) findViewById(R.id.editTextSacondName);
        EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
        EditText etPassword2 = (EditText) findViewById(R.id.editTextPassword2);
        CheckBox cbAcceptLicense = (CheckBox) findViewById(R.id.checkBoxSecond);
        boolean result = false;
        try {
            checkEmpty(etMail);
            checkEmpty(etFirstName);
            checkEmpty(etSecondName);
            checkEmpty(etPassword);
            checkEmpty(etPassword2);
            checkLength(etPassword);
            checkEquals(etPassword, etPassword2);
            if (!cbAcceptLicense.isChecked()) {
                BaseOkDialog baseOkDialog = new BaseOkDialog(this, getString(R.string.accept_license), "Ok");
                baseOkDialog.show();
                throw new FieldsNonCorrectException();
            }
            result = true;
        } catch (FieldsNonCorrectException e) {
        }
        return result;
    }

    private void startRegistration() {
        // Both fields are final because the success callback reads their text again when it runs.
        final EditText editTextMail = (EditText) findViewById(R.id.editTextMail);
        final EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        EditText etFirstName = (EditText) findViewById(R.id.editTextFirstName);
        EditText etSecondName = (EditText) findViewById(R.id.editTextSacondName);
        RegisterParams registerParams = new RegisterParams(
                etFirstName.getText().toString(),
                etSecondName.getText().toString(),
                editTextMail.getText().toString(),
                editTextPassword.getText().toString());

        Stormpath.register(registerParams, new StormpathCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.putExtra("mail", editTextMail.getText().toString());
                i.putExtra("p", editTextPassword.getText().toString());
                // SettingsActivity.onActivityResult reads the extras mail and p under this result
                // code and logs in with them straight away.
                setResult(RESULT_FIRST_USER, i);
                finish();

            }
            @Override
            public void onFailure(StormpathError error) {
                // onDestroy clears progressDialog: a closed screen shows no message
                if (progressDialog == null) {
                    return;
                }
                progressDialog.cancel();
                BaseOkDialog baseOkDialog = new BaseOkDialog(RegisterActivity.this,
                        Utils.replaceEnglish(error.message()), "OK");
                baseOkDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Only an exactly empty string fails; a field with just spaces counts as filled. A null view
     * is skipped.
     */
    private void checkEmpty(EditText editText) throws FieldsNonCorrectException {
        if (editText != null && editText.getText().toString().isEmpty()) {
            editText.setError(getString(R.string.required_field));
            editText.requestFocus();
            throw new FieldsNonCorrectException();
        }
    }

    /**
     * Fails for 1 to 7 characters, so abcdefg fails and abcdefgh passes; an empty field is left to
     * checkEmpty.
     */
    private void checkLength(EditText editText) throws FieldsNonCorrectException {
        if (editText != null
                && !editText.getText().toString().isEmpty()
                && editText.getText().toString().length() < 8) {
            editText.setError(getString(R.string.minimum_eight_symbols));
            editText.requestFocus();
            throw new FieldsNonCorrectException();
        }
    }

    /**
     * Case-sensitive exact comparison; the error is set on the second field, the one the user
     * retypes.
     */
    private void checkEquals(EditText editText, EditText editText2) throws FieldsNonCorrectException {
        if (!editText.getText().toString().equals(editText2.getText().toString())) {
            editText2.setError(getString(R.string.fields_not_equals));
            editText2.requestFocus();
            throw new FieldsNonCorrectException();
        }
    }

    /**
     * A checked Throwable used only inside checkFields to leave the check sequence at the first
     * failure.
     */
    private class FieldsNonCorrectException extends Throwable {
    }

}
