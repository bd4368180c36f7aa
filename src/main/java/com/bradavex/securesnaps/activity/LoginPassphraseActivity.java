/*
 * A login screen that takes a username, password and passphrase, authorizes them with the server
 * and then unlocks the user's keys. attemptLogin checks that no field is empty, then either asks
 * about mobile data when the Wi-Fi-only preference is set or calls authorize, which sends the
 * request and shows a spinner. Replies arrive asynchronously through SyncManager, which this
 * activity observes only between onStart and onStop. update handles the AUTHORIZE reply by
 * decrypting the signing key with username plus passphrase and requesting APPROVE_TOKEN, then
 * handles that reply by checking an HMAC before storing tokens and decrypting keys. It finishes
 * with result 1 on success and 2 when login is abandoned.
 */
package com.bradavex.securesnaps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bradavex.securesnaps.storage.UserManager;
import com.bradavex.securesnaps.util.NetworkUtil;

import java.util.Observable;
import java.util.Observer;

import unnamed.PassphraseShowErrorClickListener;
import unnamed.PassphraseActionClickListener;
import unnamed.PasswordPreviewTouchListener;
import unnamed.PassphrasePreviewTouchListener;
import unnamed.PassphraseEmptyDialogListener;
import unnamed.PassphraseConfirmDialogListener;

public class LoginPassphraseActivity extends BaseActivity implements Observer {
	
	private static final String LOG_TAG = "SecureSnaps:" + LoginPassphraseActivity.class.getSimpleName();
	
	private EditText usernameField;
	private TextView errorView;
	private EditText passwordField;
	private EditText passphraseField;
	private ProgressBarManager progressManager;
	private ImageView showPassphrasePreview;
	private ImageView showPasswordPreview;
	
	// Accessors used by the listener classes.
	public static TextView getErrorView(LoginPassphraseActivity activity) {
		return activity.errorView;
	}
	
	public static void runAttemptLogin(LoginPassphraseActivity activity) {
		activity.attemptLogin();
	}
	
	public static EditText getPasswordField(LoginPassphraseActivity activity) {
		return activity.passwordField;
	}
	
	public static EditText getPassphraseField(LoginPassphraseActivity activity) {
		return activity.passphraseField;
	}
	
	public static EditText getUsernameField(LoginPassphraseActivity activity) {
		return activity.usernameField;
	}
	
	/**
	 * Sends the request without the Wi-Fi-only check that attemptLogin applies.
	 */
	public static void runAuthorize(LoginPassphraseActivity activity) {
		activity.authorize();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passphrase_login);
		actionBar.hide();
		
		try {
			usernameField = (EditText) findViewById(R.id.passphraseUserName);
			passwordField = (EditText) findViewById(R.id.passphrasePassword);
			passphraseField = (EditText) findViewById(R.id.passPhrasePassphrase);
			errorView = (TextView) findViewById(R.id.passphraseErrorView);
			// Hidden at start; only listener code makes it visible again.
			errorView.setVisibility(View.GONE);
			usernameField.setOnClickListener(new PassphraseShowErrorClickListener(this));
			Button loginButton = (Button) findViewById(R.id.passphraseLogin);
			loginButton.setOnClickListener(new PassphraseActionClickListener(this));
			
			showPassphrasePreview = (ImageView) findViewById(R.id.passphraseShowView);
			showPassphrasePreview.setOnTouchListener(new PassphrasePreviewTouchListener(this));
			showPasswordPreview = (ImageView) findViewById(R.id.passwordShowView);
			showPasswordPreview.setOnTouchListener(new PasswordPreviewTouchListener(this));
			
			// Must exist before any reply arrives, because update and finishWithResult dismiss the
			// spinner through it.
			progressManager = new ProgressBarManager(this);
			
			RobotoFont.getInstance().setRobotoFont(usernameField, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(passwordField, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(passphraseField, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(loginButton, RobotoFont.ROBOTO_REGULAR_ID);
		} catch (Exception e) {} 
	}
	
	@Override
	protected void onResume() {
		
		// Checked on every return to the foreground: if the shared app state has moved away from
		// LOGIN, the screen closes with result 2 instead of staying on top.
		if (AppStateCache.getInstance().getState() != AppStateCache.LOGIN) {
			finishWithResult(2);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		// Paired with deleteObserver in onStop, so a reply that arrives while the activity is
		// stopped is not delivered to this screen.
		SyncManager.getInstance().addObserver(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		SyncManager.getInstance().deleteObserver(this);
		super.onStop();
	}
	
	/**
	 * 
	 * Username check; currently every value is accepted.
	 *@param username
	 *@return boolean
	 */
	private boolean isUsernameValid(CharSequence username) {
		boolean valid = true;
		
		return valid;
	}
	
	/**
	 * Attempt credentials over the network. 
	 */
	private void attemptLogin() {
		try {
			// The test is exact equality with the empty string, so a field holding only spaces
			// counts as filled.
			if (usernameField.getText().toString().equals("") || passwordField.getText().toString().equals("") || 
					passphraseField.getText().toString().equals("")) {
				new AlertManager(this).showNotificationDialog(getString(R.string.empty_fields), 
						getString(2131427497), getString(R.string.alert_ok));
			} else if (!isUsernameValid(usernameField.getText().toString())) {
				new AlertManager(this).showNotificationDialog(getString(R.string.invalid_username1), 
						getString(R.string.invalid_username_2), getString(R.string.alert_ok));
			} else {
				// The confirmation dialog is shown only on a mobile connection with Wi-Fi-only
				// set; in every other case the request goes out at once.
				if (NetworkUtil.isConnectedMobile(getApplicationContext()) && SharedPreferencesManager.getInstance(getApplicationContext()).isWifiOnly()) {
					showWifiWarningDialog();
				} else {
					authorize();
				}
			}
		} catch (Exception e) {} 
	}
	
	/**
	 * Dismisses the spinner before finishing so it does not outlive the activity; callers use 1
	 * for a completed login and 2 for leaving the login screen.
	 */
	void finishWithResult(int result) {
		progressManager.dismissProgressDialog();
		Intent intent = new Intent();
		setResult(result, intent);
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Payloads of other types, and messages for methods other than AUTHORIZE and
		// APPROVE_TOKEN, are ignored.
		if (data instanceof ServerApiSyncMessage) {
			ServerApiSyncMessage syncData = (ServerApiSyncMessage) data;
			if (syncData.getApiMethod() == ServerApiMethod.AUTHORIZE) {			
				// A failed or empty reply ends the login here; a good one keeps the spinner until APPROVE_TOKEN.
				if (syncData.getMessageCode() != 0 || syncData.getWhat() == null) {
					progressManager.dismissProgressDialog();
				}
				// Message code 0 means a reply arrived; code 2 adds a bad-connection dialog, and
				// any other non-zero code only stops the spinner.
				if (syncData.getMessageCode() == 0) {
					AuthorizeResponse response = (AuthorizeResponse) syncData.getWhat();
					if (response != null) {
						// ErrorManager maps the reply's error object to a result code; anything
						// but NONE is reported as invalid credentials.
						int resultCode = ErrorManager.getInstance(this).parseResponse(response.getErr(),
								new ServerApiRequest(syncData.getSyncId(), syncData.getApiMethod(), null),
								new AlertManager(this));
						
						switch (resultCode) {
						case ErrorManager.NONE: {
							AuthorizeModel authData = response.getData();
							// The encrypted key and access token are cached before the passphrase
							// is tested, so they stay cached even when decryption fails below.
							ServerDataCache.getInstance().setPrivateKey(authData.getSign_priv());
							ServerDataCache.getInstance().setAccessToken(authData.getAccess_token());
							
							ServerDataCache.getInstance().setUsernameOriginal(authData.getUsername());
							
							// The username returned by the server is preferred, falling back to
							// the typed one only when the server sends none.
							String username = authData.getUsername();
							if (username == null) {
								username = usernameField.getText().toString();
							}
							
							// The key input is the two strings joined with no separator, e.g.
							// username "user1" and passphrase "secret" give "user1secret".
							boolean value = ServerDataCache.getInstance().setDecryptedPrivateKey(username + passphraseField.getText().toString());
							if (value) {
								// The second step uses the typed username, not the server's; the
								// spinner stays up until the APPROVE_TOKEN reply dismisses it.
								ServerApiRequestManager.getInstance(getApplicationContext()).approveToken(usernameField.getText().toString(), 
										passwordField.getText().toString(), false, new AlertManager(getApplicationContext()));
							} else {
								progressManager.dismissProgressDialog();
								new AlertManager(this).showNotificationDialog(getString(R.string.passphrase_incorrect), 
										getString(R.string.login_credentials_error), getString(R.string.alert_ok));
							}
						} break;
						default: {
							progressManager.dismissProgressDialog();
							new AlertManager(this).showNotificationDialog(getString(R.string.invalid_credentials), 
									getString(R.string.login_credentials_error), getString(R.string.alert_ok));
						} break;
						}
					}
				} else if (syncData.getMessageCode() == 2) {						
					new AlertManager(this).showNotificationDialog(getString(R.string.bad_connection), 
							getString(R.string.login_credentials_error), getString(R.string.alert_ok));
				}
			} else if (syncData.getApiMethod() == ServerApiMethod.APPROVE_TOKEN) {
				// Every APPROVE_TOKEN reply ends the spinner, whatever its outcome.
				progressManager.dismissProgressDialog();
				if (syncData.getMessageCode() == 0) {
					LoginResponse loginResponse = (LoginResponse) syncData.getWhat();
					if (loginResponse != null) {
						int resultCode = ErrorManager.getInstance(this).parseResponse(loginResponse.getErr(), 
								new ServerApiRequest(syncData.getSyncId(), syncData.getApiMethod(), null),
								new AlertManager(this));
						
						switch (resultCode) {
						case ErrorManager.NONE: {
							LoginDataModel dataModel = loginResponse.getData();
							// The expected signature is an HMAC over access token, expiry, refresh
							// token and issue time joined in that order; it must equal the
							// server's string exactly, and a null on either side rejects the
							// login.
							String sign = Cryptography.getHmacSHA256(dataModel.getAccess_token() + dataModel.getExpires_in() 
									+ dataModel.getRefresh_token() + dataModel.getIssued_at());
							String serverSign = dataModel.getSignature();
							if ((serverSign != null) && (sign != null) && (sign.equals(serverSign))) {
								// Tokens, the response, the lower-cased user name and the refresh
								// token are stored only after the signature matches.
								ServerDataCache.getInstance().setTokens(loginResponse.getData().getAccess_token(), 
										loginResponse.getData().getRefresh_token());
								ServerDataCache.getInstance().setResponse(loginResponse);
								SharedPreferencesManager.getInstance(getApplicationContext()).
										setCurrentUser(loginResponse.getData().getUser_profile().getUsername().toLowerCase());
								SharedPreferencesManager.getInstance(getApplicationContext()).
										setRefreshToken(loginResponse.getData().getRefresh_token());
								// Unlike the AUTHORIZE step, the keys are decrypted with the
								// passphrase alone; on failure the tokens stay stored, but the
								// logged-in flag is not set.
								if (ServerDataCache.getInstance().setDecryptedKeys(passphraseField.getText().toString())){
									SharedPreferencesManager.getInstance(getApplicationContext()).setUserSuccessfullyLogged(true);
			                		UserManager.getInstance(getApplicationContext()).userTimeUpdate();
			                		finishWithResult(1);
								} else {
									new AlertManager(this).showNotificationDialog(getString(R.string.invalid_credentials), 
											getString(R.string.login_credentials_error), getString(R.string.alert_ok));
								}
							} else {
								new AlertManager(this).showNotificationDialog(getString(R.string.invalid_credentials), 
										getString(R.string.login_credentials_error), getString(R.string.alert_ok));
							}
						} break;
						default: {
							new AlertManager(this).showNotificationDialog(getString(R.string.invalid_credentials), 
									getString(R.string.login_credentials_error), getString(R.string.alert_ok));
						} break;
						}
					}
				} else {
					// Any non-zero message code here, including connection failures, is reported
					// as invalid credentials.
					new AlertManager(this).showNotificationDialog(getString(R.string.invalid_credentials), 
							getString(R.string.login_credentials_error), getString(R.string.alert_ok));
				}
			}
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 2 is acted on: a child result of 1 ends login with 1, a result of 3
		// ends it with 2, and any other result keeps this screen open.
		switch (requestCode) {
		case 2: {
			switch (resultCode) {
			case 1: {
				finishWithResult(1);
			} break;
			case 3: {
				finishWithResult(2);
			}
			default: break;
			}
		} break;
		default: break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 
	 * Sends the authorize request and shows the progress dialog.
	 */
	private void authorize() {
		// A false return means the request was not sent; the bad-connection dialog is shown and no
		// spinner appears.
		if (ServerApiRequestManager.getInstance(getApplicationContext()).
				authorize(usernameField.getText().toString(), passwordField.getText().toString(), new AlertManager(this))) {
			progressManager.displayProgressDialog("Logging in...");
		} else {
			new AlertManager(this).showNotificationDialog(getString(R.string.bad_connection), 
					getString(R.string.login_credentials_error), getString(R.string.alert_ok));
		}
	}
	
	/**
	 * 
	 * Show wifi only option available in settings.
	 */
	private void showWifiWarningDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the user must choose Yes or No; both listeners receive this
			// activity.
			builder.setMessage(getString(R.string.notification_wifi_mode))
			.setTitle(getString(R.string.title_wifi_mode)).setCancelable(false).
			setPositiveButton("Yes", new PassphraseConfirmDialogListener(this)).
			setNegativeButton("No", new PassphraseEmptyDialogListener(this)).show();
		} catch (Exception e) {}
	}
}
