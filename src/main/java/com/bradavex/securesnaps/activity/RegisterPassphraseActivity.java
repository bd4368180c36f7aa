/*
 * The second registration screen takes the username, email and password from the launching Intent,
 * asks for a passphrase twice, then generates a key pair, encrypts its private key and sends the
 * registration request. Listeners from the unnamed package reach the private steps through the
 * static triggerValidation, triggerRegistration and getRegisterData. validatePassphrase either
 * registers at once or, when the device is on mobile data with the wifi-only preference set, first
 * asks through a dialog. The server's answer arrives later through update, because the activity
 * observes the shared SyncManager between onStart and onStop. A successful answer stores the user
 * and finishes with result 2, which RegisterActivity passes on.
 */
package com.bradavex.securesnaps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.alerts.ProgressBarManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.response.RegisterDeviceResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.crypto.PublicPrivateKeyPairDTO;
import com.bradavex.securesnaps.crypto.RegisterData;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.util.NetworkUtil;

import java.util.Observable;
import java.util.Observer;

import unnamed.RegisterPassphraseBackClickListener;
import unnamed.RegisterPassphraseActionClickListener;
import unnamed.RegisterPassphraseEmptyDialogListener;
import unnamed.RegisterPassphraseConfirmDialogListener;

/**
 * This activity is used to create a new passphrase and to trigger the registration action.
 */
public class RegisterPassphraseActivity extends BaseActivity implements Observer {

    /**
     * Tag used in the log messages
     */
    private static final String TAG = "SecureSnaps:" + RegisterPassphraseActivity.class.getSimpleName();

    /**
     * User passphrase EditText
     */
    private EditText passphraseEditText;

    /**
     * User passphrase confirmation EditText
     */
    private EditText confirmPassphraseEditText;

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
     * Label for passphrase
     */
    private TextView passphraseLabel;

    /**
     * Label for confirm passphrase
     */
    private TextView confirmPassphraseLabel;

    /**
     * Progress bar manager
     */
    private ProgressBarManager progressBarManager;

    /**
     * Object containing all the information received from the user
     */
    private RegisterData registerData = new RegisterData();

    /**
     * Register type sent with the registration request.
     */
    private int registerType = 1;

    /**
     * Gives the listeners access to the passphrase validation.
     * @param activity The register passphrase activity
     */
    public static void triggerValidation(RegisterPassphraseActivity activity) {
        // Static so that listeners in another package can run the private check, which may itself
        // go straight on to register.
        activity.validatePassphrase();
    }

    /**
     * Gives the listeners access to the registration data.
     * @param activity The register passphrase activity
     * @return The registration data
     */
    public static RegisterData getRegisterData(RegisterPassphraseActivity activity) {
        // Returns the field itself, not a copy, so any change a listener makes is seen by
        // register.
        return activity.registerData;
    }

    /**
     * Gives the listeners access to the registration step.
     * @param activity The register passphrase activity
     */
    public static void triggerRegistration(RegisterPassphraseActivity activity) {
        // Runs register without the emptiness and match checks of validatePassphrase; register
        // reads the passphrase field as it stands at the moment of this call.
        activity.register();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        actionBar.hide();
        try {
            /** Setting binding */
            registerData.setUsername(getIntent().getStringExtra("username"));
            // The three extras set by RegisterActivity are copied in first; the password held here
            // stays plain until register replaces it with its hash.
            registerData.setEmail(getIntent().getStringExtra("email"));
            registerData.setPassword(getIntent().getStringExtra("password"));
            passphraseEditText = (EditText) findViewById(R.id.register_passphrase_edit_text);
            confirmPassphraseEditText = (EditText) findViewById(R.id.confirm_register_passphrase_edit_text);

            Button backButton = (Button) findViewById(R.id.register_passphrase_back_button);
            backButton.setOnClickListener(new RegisterPassphraseBackClickListener(this));
            Button createButton = (Button) findViewById(R.id.register_passphrase_create_button);
            // Both buttons get listeners holding this activity, which use the static trigger
            // methods above.
            createButton.setOnClickListener(new RegisterPassphraseActionClickListener(this));

            usernameLabel = (TextView) findViewById(R.id.username_label);
            emailLabel = (TextView) findViewById(R.id.email_label);
            passwordLabel = (TextView) findViewById(R.id.password_label);
            passphraseLabel = (TextView) findViewById(R.id.confirm_password_label);
            confirmPassphraseLabel = (TextView) findViewById(R.id.register_status_text_label);
            // finishWithResult and update both use this manager, so they rely on onCreate having
            // got this far without an exception.
            progressBarManager = new ProgressBarManager(this);

            /** Setting custom font */
            RobotoFont.getInstance().setRobotoFont(passphraseEditText, RobotoFont.ROBOTO_REGULAR_ID);
            // The same regular Roboto face is applied to every view on this screen; a new view
            // needs its own call here.
            RobotoFont.getInstance().setRobotoFont(confirmPassphraseEditText, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(usernameLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(emailLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(passwordLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(passphraseLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(confirmPassphraseLabel, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(backButton, RobotoFont.ROBOTO_REGULAR_ID);
            RobotoFont.getInstance().setRobotoFont(createButton, RobotoFont.ROBOTO_REGULAR_ID);
        } catch (Exception e) {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        /**
         * Checking the state of the global application variable.
         * If the state is not the expected one then close activity.
         */
        if (AppStateCache.getInstance().getState() != AppStateCache.LOGIN) {
            // This is the same state guard as in RegisterActivity: result 2 here makes that screen
            // close too, through its onActivityResult.
            finishWithResult(2);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // While the screen is stopped it is not an observer, so a registration reply that arrives
        // then never reaches update. The observer is added before super.onStart and removed before
        // super.onStop.
        SyncManager.getInstance().addObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        SyncManager.getInstance().deleteObserver(this);
        super.onStop();
    }

    /**
     * Dealing with the passphrase information.
     */
    private void validatePassphrase() {
        // Both passphrase fields must be non-empty and equal, and only then is the network state
        // checked.
        try {
            /**
             * The application checks to see if the input fields are not empty.
             */
            if (!passphraseEditText.getText().toString().equals("") && !confirmPassphraseEditText.getText().toString().equals("")) {

                /** Validating passphrase confirmation */
                if (!passphraseEditText.getText().toString().equals(confirmPassphraseEditText.getText().toString())) {
                    // An exact, case-sensitive mismatch of the two passphrases stops here without
                    // any network activity.
                    new AlertManager(this).showNotificationDialog(getString(R.string.passphrases_mismatch),
                            getString(2131427399), getString(2131427366));
                } else if (NetworkUtil.isConnectedMobile(getApplicationContext()) && SharedPreferencesManager
                        .getInstance(getApplicationContext()).isWifiOnly()) {
                    /** If connection mobile data is enabled and the application runs only on wifi then a
                     * prompt dialog will be displayed in order to get the user choice */
                    showMobileDataDialog();
                } else {
                    // Mobile data combined with the wifi-only preference leads to the dialog;
                    // every other combination, such as wifi or mobile data without the preference,
                    // registers at once.
                    register();
                }
            } else {
                // At least one passphrase field is empty, so the match check is skipped.
                new AlertManager(this).showNotificationDialog(getString(2131427460),
                        getString(2131427399), getString(2131427366));
            }
        } catch (Exception e) {}
    }

    /**
     * Finish the current activity with the received result.
     * @param result Result to be set on the current activity
     */
    public void finishWithResult(int result) {
        // The progress dialog is dismissed before finishing, so it never outlives the activity.
        progressBarManager.dismissProgressDialog();
        setResult(result, new Intent());
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object data) {

        // Only ServerApiSyncMessage payloads for the REGISTER method are handled. Replies for
        // other API methods from the shared SyncManager are ignored here and leave the progress
        // dialog as it is.
        if (data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage message = (ServerApiSyncMessage) data;

            if (message.getApiMethod() == ServerApiMethod.REGISTER) {
                progressBarManager.dismissProgressDialog();
                // The dialog is dismissed first for any REGISTER reply. Only message code 0 goes
                // on to read the response; code 2 and every other non-zero code show different
                // alerts and keep the screen open for another try.
                if (message.getMessageCode() != 0) {
                    if (message.getMessageCode() == 2) {
                        new AlertManager(this).showNotificationDialog(getString(2131427398),
                                getString(2131427399), getString(2131427366));
                    } else {
                        /** Displaying an error message informing the user that the registration process failed */
                        new AlertManager(this).showNotificationDialog(getString(2131427395),
                                getString(2131427399), getString(2131427366));
                    }
                } else {
                    // With code 0 the payload is cast to RegisterDeviceResponse, and its error
                    // part decides through ErrorManager whether the success branch runs.
                    RegisterDeviceResponse response = (RegisterDeviceResponse) message.getWhat();
                    // Registered, together with this device: back to login, where the new account
                    // logs in.
                    if (ErrorManager.getInstance(this).parseResponse(response.getErr(),
                            new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null), new AlertManager(this)) == ErrorManager.NONE) {
                        // The username is stored lowercased, so "Alice" is saved as "alice"; the
                        // device-registered flag is written before the activity finishes.
                        SharedPreferencesManager.getInstance(getApplicationContext()).setCurrentUser(registerData.getUsername().toLowerCase());
                        SharedPreferencesManager.getInstance(getApplicationContext()).setDeviceRegistered(true);
                        // RegisterActivity.onActivityResult sees request 2 with result 2 and
                        // finishes with 2 as well.
                        finishWithResult(2);
                    }
                }
            }
        }
    }

    /**
     * Method that performs the registration step
     */
    private void register() {

        // The passphrase must be stored before generateAndEncryptKeyPair, which reads it back from
        // registerData. registerData keeps the plain passphrase, and only the local copy below is
        // hashed.
        registerData.setPassphrase(passphraseEditText.getText().toString());

        // If generateAndEncryptKeyPair returns false, register ends with no alert and no request.
        if (generateAndEncryptKeyPair()) {
            /**
             * The password and passphrase are hashed using the sha256 algorithm. The password is
             * hashed from the typed one, so a second attempt does not hash the hash.
             */
            String password = Cryptography.getSha256FromString(getIntent().getStringExtra("password"));
            // registerData now holds the SHA-256 hash in place of the plain password, which is
            // still available in the Intent.
            registerData.setPassword(password);
            // Only this local value is hashed; registerData.getPassphrase still returns the typed
            // text.
            String passphrase = Cryptography.getSha256FromString(registerData.getPassphrase());

            // User keys are derived from the username followed directly by the two hashes with no
            // separator, for example "bob" + hash(password) + hash(passphrase), and the passphrase
            // hash is also passed separately. If this returns false, nothing more happens and no
            // alert is shown.
            if (ServerDataCache.getInstance().generateUserKeys(registerData.getUsername() + password + passphrase,
                    passphrase)) {
                /** Sending the registration request to the server */
                if (ServerApiRequestManager.getInstance(getApplicationContext()).register(registerData, registerType, "", "",
                        new AlertManager(this))) {
                    // The progress dialog appears only when the request manager accepts the
                    // request, and update dismisses it when the REGISTER reply arrives.
                    progressBarManager.displayProgressDialog("Registering...");
                } else {
                    // A refused request shows the same alert id that update uses for a code-2
                    // server reply.
                    new AlertManager(this).showNotificationDialog(getString(2131427398),
                            getString(2131427399), getString(2131427366));
                }
            }
        }
    }

    /**
     * Method that displays a prompt dialog to get the user choice in case the mobile data notification is enabled.
     */
    private void showMobileDataDialog() {
        try {
            // setCancelable(false) means the dialog can only be left through Yes or No, and each
            // button gets a listener holding this activity.
            new AlertDialog.Builder(this)
                    .setMessage(getString(2131427418))
                    .setTitle(getString(2131427419))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new RegisterPassphraseConfirmDialogListener(this))
                    .setNegativeButton("No", new RegisterPassphraseEmptyDialogListener(this)).show();
        } catch (Exception e) {}
    }

    /**
     * Method to generate a user keypair, encrypt its private key and set it in the registration data.
     * @return <code>true</code> if keypair successfully generated amd <code>false</code> otherwise
     */
    private boolean generateAndEncryptKeyPair() {
        // The private key is replaced by its encrypted form, keyed on the username and the plain
        // passphrase, before the pair is stored in registerData. A null pair or a null encrypted
        // key returns false and leaves registerData without a key pair.
        PublicPrivateKeyPairDTO keyPairDTO = Cryptography.generatePublicPrivateKeyPair();
        if (keyPairDTO != null) {
            String encryptedPrivateKey = Cryptography.encryptPrivateKey(keyPairDTO.getPrivateKey(), registerData.getUsername(),
                    registerData.getPassphrase());
            if (encryptedPrivateKey != null) {
                keyPairDTO.setPrivateKey(encryptedPrivateKey);
                registerData.setPublicPrivateKeyPairDTO(keyPairDTO);
                return true;
            }
        }
        return false;
    }

}
