/*
 * Shows the login form, checks the typed credentials and sends either an AUTHORIZE or a LOGIN
 * request. Replies arrive asynchronously through SyncManager, which this activity observes only
 * between onStart and onStop. A successful AUTHORIZE stores the signing key, token and username
 * and opens PassphraseActivity. A successful LOGIN whose HMAC-SHA256 signature matches stores the
 * tokens and current user and opens SecurityQuestionActivity. Both children are started with
 * request code 2, and their result codes 1 and 3 become this activity's results 1 and 2. Outside
 * listener classes reach the fields and actions through the static accessors.
 */
package com.bradavex.securesnaps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.alerts.ProgressBarManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.login.AuthorizeModel;
import com.bradavex.securesnaps.api.model.login.LoginDataModel;
import com.bradavex.securesnaps.api.response.AuthorizeResponse;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.util.NetworkUtil;

import java.util.Observable;
import java.util.Observer;

import unnamed.LoginShowErrorClickListener;
import unnamed.LoginActionClickListener;
import unnamed.LoginEmptyDialogListener;
import unnamed.LoginConfirmDialogListener;
import unnamed.LoginOpenClickListener;

public class LoginActivity extends BaseActivity implements Observer {

	private static final String TAG = "SecureSnaps:" + LoginActivity.class.getSimpleName();

	private TextView usernameView;
	private TextView passwordView;
	private TextView errorView;
	/**
	 * Created in onCreate; finishWithResult and update dismiss it, so both rely on onCreate having
	 * reached that line.
	 */
	private ProgressBarManager progressManager;

	/**
	 * Static accessors for the listener classes. validateAndLoginFor runs the checks before
	 * sending, while sendLoginRequestFor sends the request directly.
	 */
	public static TextView getErrorView(LoginActivity activity) {
		return activity.errorView;
	}

	public static void validateAndLoginFor(LoginActivity activity) {
		activity.validateAndLogin();
	}

	public static TextView getUsernameView(LoginActivity activity) {
		return activity.usernameView;
	}

	public static void sendLoginRequestFor(LoginActivity activity) {
		activity.sendLoginRequest();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// hide the action bar
		actionBar.hide();

		// One try covers the whole setup, so a failed lookup skips the listener bindings that
		// follow it.
		try {
			usernameView = (TextView) findViewById(R.id.login_username);
			passwordView = (TextView) findViewById(R.id.login_password);
			errorView = (TextView) findViewById(R.id.login_error);

			// The error text stays hidden until a listener shows it.
			errorView.setVisibility(View.GONE);

			usernameView.setOnClickListener(new LoginShowErrorClickListener(this));

			Button loginButton = (Button) findViewById(R.id.login_button_login);

			RobotoFont.getInstance().setRobotoFont(usernameView, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(passwordView, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(loginButton, RobotoFont.ROBOTO_REGULAR_ID);

			progressManager = new ProgressBarManager(this);

			loginButton.setOnClickListener(new LoginActionClickListener(this));
			// A new user registers, or logs in on the one-screen passphrase login, from here.
			findViewById(R.id.login_button_register).setOnClickListener(new LoginOpenClickListener(this, RegisterActivity.class));
			findViewById(R.id.login_button_passphrase).setOnClickListener(new LoginOpenClickListener(this, LoginPassphraseActivity.class));
		}
		catch (Exception e) {
		}
	}


    @Override
    protected void onResume() {
        // Once the app state has left LOGIN, for example after a reply set VALIDATION and the
        // child activity returned with a result other than 1 or 3, resuming closes this screen
        // with result 2.
        if (AppStateCache.getInstance().getState() != AppStateCache.LOGIN) {
            finishWithResult(2);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Registered while visible only; replies that arrive while the activity is stopped are not
        // handled here.
        SyncManager.getInstance().addObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        SyncManager.getInstance().deleteObserver(this);
        super.onStop();
    }

    /**
	 * Handle login click
	 */
	private void validateAndLogin() {

		try {
			// Checks run in order: empty fields, username format, then mobile data with the
			// Wi-Fi-only setting, which shows the warning dialog instead of sending.
			if (usernameView.getText().toString().equals("") || passwordView.getText().toString().equals("")) {
				AlertManager alertManager = new AlertManager(this);
                alertManager.showNotificationDialog(getString(R.string.alert_missing_credentials_body), getString(R.string.alert_missing_credentials_header),
						getString(R.string.standard_ok));
			} else if (isValidUsername(usernameView.getText().toString()) == false) {
                AlertManager alertManager = new AlertManager(this);
                alertManager.showNotificationDialog(getString(R.string.alert_invalid_username_body), getString(R.string.alert_invalid_username_header),
                        getString(R.string.standard_ok));
			} else if (NetworkUtil.isConnectedMobile(getApplicationContext()) && SharedPreferencesManager.getInstance(getApplicationContext()).isWifiOnly()) {
				showMobileDataWarning();
			} else {
				sendLoginRequest();
			}
		}
		catch (Exception e) {
		}
	}

	private boolean isValidUsername(CharSequence username) {
		return true;
	}

	void finishWithResult(int result) {
		// Dismisses the progress dialog, returns an empty intent with the given code and closes
		// the screen.
		progressManager.dismissProgressDialog();
		Intent returnIntent = new Intent();
		setResult(result, returnIntent);
		finish();
	}

    @Override
    public void update(Observable observable, Object data) {
        // Only sync messages for AUTHORIZE or LOGIN are handled; for either one the progress
        // dialog is dismissed before the code is checked.
        if (data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage serverApiSyncMessage = (ServerApiSyncMessage) data;
            if (serverApiSyncMessage.getApiMethod() == ServerApiMethod.AUTHORIZE) {
                progressManager.dismissProgressDialog();
                // Code 0 carries a reply and code 2 shows the server error alert; any other
                // AUTHORIZE code is ignored, while for LOGIN every non-zero code shows an alert.
                if (serverApiSyncMessage.getMessageCode() == 0) {
                    AuthorizeResponse authorizeResponse = (AuthorizeResponse) serverApiSyncMessage.getWhat();

                    if (authorizeResponse != null) {
                        // ErrorManager turns the reply's error into a result and is given the
                        // request and an AlertManager; only NONE continues, every other result
                        // ends handling here.
                        int response = ErrorManager.getInstance(this).parseResponse(authorizeResponse.getErr(),
                                new ServerApiRequest(serverApiSyncMessage.getSyncId(), serverApiSyncMessage.getApiMethod(), null), new AlertManager(this));

                        switch (response) {
                            case ErrorManager.NONE:
                                AuthorizeModel user = authorizeResponse.getData();
                                ServerDataCache.getInstance().setPrivateKey(user.getSign_priv());
                                ServerDataCache.getInstance().setAccessToken(user.getAccess_token());
                                ServerDataCache.getInstance().setUsernameOriginal(user.getUsername());
                                AppStateCache.getInstance().setState(AppStateCache.VALIDATION);

                                // Show answer page
                                Intent intent = new Intent(getApplicationContext(), PassphraseActivity.class);
                                // The typed credentials go to PassphraseActivity as the "user" and
                                // "pass" extras.
                                intent.putExtra("user", usernameView.getText().toString());
                                intent.putExtra("pass", passwordView.getText().toString());
                                startActivityForResult(intent, 2);
                                break;

                            default:
                                break;
                        }
                    }
                } else if (serverApiSyncMessage.getMessageCode() == 2) {
                    AlertManager alertManager = new AlertManager(this);
                    alertManager.showNotificationDialog(getString(R.string.alert_error_server_body), getString(R.string.alert_error_server_header),
                            getString(R.string.standard_ok));
                }
            } else if (serverApiSyncMessage.getApiMethod() == ServerApiMethod.LOGIN) {
                progressManager.dismissProgressDialog();
                if (serverApiSyncMessage.getMessageCode() == 0) {
                    LoginResponse loginResponse = (LoginResponse) serverApiSyncMessage.getWhat();

                    if (loginResponse != null) {
                        int response = ErrorManager.getInstance(this).parseResponse(loginResponse.getErr(),
                                new ServerApiRequest(serverApiSyncMessage.getSyncId(), serverApiSyncMessage.getApiMethod(), null), new AlertManager(this));

                        switch (response) {
                            case ErrorManager.NONE:
                                LoginDataModel loginData = loginResponse.getData();
                                String access_token = loginData.getAccess_token();
                                // Appending "" turns expires_in into a string for the signed body.
                                String expires_in = loginData.getExpires_in() + "";
                                String refresh_token = loginData.getRefresh_token();
                                String issued_at = loginData.getIssued_at();
                                String signature = loginData.getSignature();

                                // Verify the response signature
                                String body = access_token + expires_in + refresh_token + issued_at;
                                String mySignature = Cryptography.getHmacSHA256(body);

                                // A missing or differing signature closes the screen with result 2
                                // and stores none of the tokens.
                                if (signature == null || mySignature == null || !mySignature.equals(signature)) {
                                    finishWithResult(2);
                                } else {
                                    ServerDataCache.getInstance().setTokens(loginResponse.getData().getAccess_token(), loginResponse.getData().getRefresh_token());
                                    ServerDataCache.getInstance()
                                            .setResponse(loginResponse);
                                    SharedPreferencesManager.getInstance(getApplicationContext())
                                            .setCurrentUser(loginResponse.getData().getUser_profile().getUsername().toLowerCase());
                                    SharedPreferencesManager.getInstance(getApplicationContext()).setRefreshToken(loginResponse.getData()
                                            .getRefresh_token());
                                    AppStateCache.getInstance().setState(AppStateCache.VALIDATION);

                                    // Show answer page
                                    Intent intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                                    startActivityForResult(intent, 2);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    AlertManager alertManager = new AlertManager(this);
                    alertManager.showNotificationDialog(getString(R.string.alert_error_server_body), getString(R.string.alert_no_credentials_header),
                            getString(R.string.standard_ok));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is mapped: child result 1 becomes 1, result 3 becomes 2, and other
        // results leave this screen open.
        if (requestCode == 2) {
            switch (resultCode) {
                case 1:
                    finishWithResult(1);
                    break;
                case 3:
                    finishWithResult(2);
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
	 * Send the authorize or login request
	 */
	private void sendLoginRequest() {
        AlertManager alertManager = new AlertManager(this);
        ServerApiRequestManager requestManager = ServerApiRequestManager.getInstance(getApplicationContext());
        // A device not registered yet for this user (the flag is kept per user, so the user is
        // set first, as the confirm dialog does) logs in with LOGIN and the security question,
        // which registers it. The progress dialog is shown only if the request manager accepted
        // the request. False means nothing was sent, and the server error alert appears.
        SharedPreferencesManager.getInstance(getApplicationContext()).setCurrentUser(usernameView.getText().toString().toLowerCase());
        // The device-registered flag chooses AUTHORIZE or LOGIN; both send the same typed username
        // and password.
        if (SharedPreferencesManager.getInstance(getApplicationContext()).isDeviceRegistered()
                ? requestManager.authorize(usernameView.getText().toString(), passwordView.getText().toString(), alertManager)
                : requestManager.login(usernameView.getText().toString(), passwordView.getText().toString(), alertManager)) {
            progressManager.displayProgressDialog("Logging in...");
        } else {
            alertManager = new AlertManager(this);
            alertManager.showNotificationDialog(getString(R.string.alert_error_server_body), getString(R.string.alert_error_server_header)
                    ,getString(R.string.standard_ok));
        }
    }

	private void showMobileDataWarning() {
		try {
            // The dialog cannot be dismissed by back or an outside tap, so the user must pick Yes
            // or No.
            new AlertDialog.Builder(this).setMessage(getString(R.string.alert_backup_settings_body)).setTitle(getString(R.string.alert_backup_settings_header))
					.setCancelable(false).setPositiveButton("Yes", new LoginConfirmDialogListener(this))
					.setNegativeButton("No", new LoginEmptyDialogListener(this)).show();
		}
		catch (Exception ignored) {
		}
	}
}
