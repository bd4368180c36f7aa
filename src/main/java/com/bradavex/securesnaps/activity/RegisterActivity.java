/*
 * Collects a username, email, password and password confirmation, checks them, and passes them on
 * to RegisterPassphraseActivity for the next registration step. The listener objects from the
 * unnamed package get this activity and reach back into it through the public static getErrorView
 * and runValidation, because the fields and validateAndContinue are private. validateAndContinue
 * checks the input in a fixed order. It starts the passphrase screen with request code 2 only when
 * every check passes. onActivityResult then closes this screen with the same result, 1 or 2, that
 * the passphrase screen returned, and onResume closes it with result 2 whenever the shared
 * AppStateCache state is not LOGIN.
 */
package com.bradavex.securesnaps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;

import unnamed.RegisterShowErrorClickListener;
import unnamed.RegisterEmptyClickListener;
import unnamed.RegisterActionClickListener;

/**
 * This activity is used to retrieve from the user some basic information
 * required in order to register to the application.
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Tag used in the log messages
     */
    private static final String TAG = "SecureSnaps:" + RegisterActivity.class.getSimpleName();

    /**
     * EditText for username
     */
    private EditText usernameEditText;

    /**
     * EditText for email
     */
    private EditText emailEditText;

    /**
     * EditText for password
     */
    private EditText passwordEditText;

    /**
     * EditText for confirm password
     */
    private EditText confirmPasswordEditText;

    /**
     * TextView for register status
     */
    private TextView errorView;

    /**
     * Label for username
     */
    private TextView usernameLabel;

    /**
     * Label for email
     */
    private TextView emailLabel;

    /**
     * Label for password
     */
    private TextView passwordLabel;

    /**
     * Label for confirm password
     */
    private TextView confirmPasswordLabel;

    /**
     * Label for register status
     */
    private TextView errorLabel;

    /**
     * Gives the click listeners access to the register status view.
     * @param activity The register activity
     * @return The register status view
     */
    public static TextView getErrorView(RegisterActivity activity) {
        // Static so that listener classes in another package can read the private field; it
        // returns null if onCreate never reached the assignment of errorView.
        return activity.errorView;
    }

    /**
     * Gives the click listeners access to the registration procedure.
     * @param activity The register activity
     */
    public static void runValidation(RegisterActivity activity) {
        // Lets a listener run the private validation; all checks, alerts and navigation happen
        // inside validateAndContinue.
        activity.validateAndContinue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        actionBar.hide();
        // All lookups and font calls share one try block, so an exception ends setup at that line
        // and the catch below discards it; fields assigned after that point stay null.
        try {
            /** Setting binding */
            usernameEditText = (EditText) findViewById(R.id.username_edit_text);
            emailEditText = (EditText) findViewById(R.id.email_edit_text);
            passwordEditText = (EditText) findViewById(R.id.password_edit_text);
            confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password_edit_text);
            errorView = (TextView) findViewById(R.id.register_status_text_view);
            // The status view starts hidden, and nothing in this class makes it visible again, so
            // any change to its visibility has to come through getErrorView.
            errorView.setVisibility(View.GONE);

            // Each listener is given this activity so that it can use the static accessors above.
            usernameEditText.setOnClickListener(new RegisterShowErrorClickListener(this));

            Button cancelButton = (Button) findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new RegisterEmptyClickListener(this));
            Button nextButton = (Button) findViewById(R.id.next_button);
            // Next gets a listener holding this activity, through which it can reach
            // validateAndContinue by way of runValidation.
            nextButton.setOnClickListener(new RegisterActionClickListener(this));

            usernameLabel = (TextView) findViewById(R.id.username_label);
            emailLabel = (TextView) findViewById(R.id.email_label);
            passwordLabel = (TextView) findViewById(R.id.password_label);
            confirmPasswordLabel = (TextView) findViewById(R.id.confirm_password_label);
            errorLabel = (TextView) findViewById(R.id.register_status_text_label);

            /** Setting custom font */
            RobotoFont.getInstance().setRobotoFont(usernameEditText, RobotoFont.ROBOTO_REGULAR_ID);
            // Every field, label and both buttons get the same regular Roboto face from the shared
            // RobotoFont instance; a view added to the layout needs its own call here.
            RobotoFont.getInstance().setRobotoFont(emailEditText, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(passwordEditText, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(confirmPasswordEditText, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(errorView, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(usernameLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(emailLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(passwordLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(confirmPasswordLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(errorLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(cancelButton, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(nextButton, RobotoFont.ROBOTO_REGULAR_ID);
        } catch (Exception e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        /**
         * Checking the state of the global application variable. If the state is not the expected one then close activity.
         */
        if (AppStateCache.getInstance().getState() != AppStateCache.LOGIN) {
            // finish only schedules the close, so super.onResume below still runs after result 2
            // has been set.
            finishWithResult(2);
        }
        super.onResume();
    }

    /**
     * Method used to validate the user email.
     *
     * @param email The email the user inserted to be validated
     * @return <code>true</code> or <code>false</code> based on the input
     */
    private boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Method that deals with the registration procedure.
     */
    private void validateAndContinue() {

        // Only the first failing check shows its alert: the four fields must be non-empty, then
        // the email must match, then the passwords must be equal. Because each field is compared
        // with the empty text, a field holding only spaces counts as filled.
        try {
            /**
             * The application checks for the existence of empty fields.
             */
            if (!usernameEditText.getText().toString().equals("") && !emailEditText.getText().toString().equals("") &&
                    !passwordEditText.getText().toString().equals("") && !confirmPasswordEditText.getText().toString().equals("")) {

                /** Validating user email */
                if (!isValidEmail(emailEditText.getText().toString())) {
                    // Alert texts come from string resources looked up by numeric id, and the
                    // third id is the same one used in every alert on these screens.
                    new AlertManager(this).showNotificationDialog(getString(2131427384),
                            getString(2131427385), getString(2131427366));
                } else {
                    /** Validating password confirmation */
                    if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                        // String.equals makes the comparison exact and case-sensitive, so "Secret"
                        // and "secret" count as a mismatch.
                        new AlertManager(this).showNotificationDialog(getString(2131427461),
                                getString(2131427399), getString(2131427366));
                    } else {
                        /**
                         * Start a new activity in order to continue with the registration process.
                         */
                        Intent intent = new Intent(this, RegisterPassphraseActivity.class);
                        // Only the username, email and typed password go to the next screen, and
                        // the confirmation is not sent. The password travels as plain text, and
                        // RegisterPassphraseActivity hashes it later.
                        intent.putExtra("username", usernameEditText.getText().toString());
                        intent.putExtra("email", emailEditText.getText().toString());
                        intent.putExtra("password", passwordEditText.getText().toString());
                        // Request code 2 is the value onActivityResult matches to recognise the
                        // reply from the passphrase screen.
                        startActivityForResult(intent, 2);
                    }
                }
            } else {
                // Reached when at least one of the four fields is empty; the email and password
                // checks are skipped in that case.
                new AlertManager(this).showNotificationDialog(getString(2131427496),
                        getString(2131427497), getString(2131427366));
            }
        } catch (Exception e) {}
    }

    /**
     * Finish the current activity with the received result.
     * @param result Result to be set on the current activity
     */
    void finishWithResult(int result) {
        // An empty Intent is attached, so the caller gets only the result code.
        setResult(result, new Intent());
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to request 2 are handled. Result 1 or 2 closes this screen with the same
        // code, so a registration that finishes the passphrase screen with 2 makes this screen
        // finish with 2 as well. Any other code, such as 0, leaves this screen open with its
        // fields still filled in.
        switch (requestCode) {
            case 2:
                switch (resultCode) {
                    case 1:
                        finishWithResult(1);
                        break;
                    case 2:
                        finishWithResult(2);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
