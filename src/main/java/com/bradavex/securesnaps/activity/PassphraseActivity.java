/*
 * The passphrase step of a login, opened with "user" and "pass" extras, which completes the login
 * when the APPROVE_TOKEN reply arrives. Listener objects read the credentials and passphrase
 * field, use the spinner and finish the screen through the static accessors. update checks an HMAC
 * over the token fields, stores tokens and profile, decrypts the keys with the passphrase and
 * finishes with 1 on success or 2 on any rejection. The screen finishes with 3 whenever the app
 * state is not VALIDATION.
 */
package com.bradavex.securesnaps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.alerts.ProgressBarManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.login.LoginDataModel;
import com.bradavex.securesnaps.api.response.LoginResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.crypto.Cryptography;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.PassphraseLoginClickListener;
import unnamed.PassphraseNextClickListener;

public class PassphraseActivity extends BaseActivity implements Observer {
	
	private static final String LOG_TAG = "SecureSnaps:" + PassphraseActivity.class.getSimpleName();
	
	private String user;
	private String pass;
	private ProgressBarManager progressManager;
	private EditText passphraseField;
	
	// Accessors used by the listener classes.
	public static String getUser(PassphraseActivity activity) {
		return activity.user;
	}
	
	public static void finishWithResult(PassphraseActivity activity, int result) {
		activity.finishWithResult(result);
	}
	
	public static EditText getPassphraseField(PassphraseActivity activity) {
		return activity.passphraseField;
	}
	
	public static String getPass(PassphraseActivity activity) {
		return activity.pass;
	}
	
	public static ProgressBarManager getProgressManager(PassphraseActivity activity) {
		return activity.progressManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passphrase);
		actionBar.hide();
		
		// A missing bundle or missing key gives an empty string, so the accessors return "" rather
		// than failing when the extras are absent.
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		this.user = bundle.containsKey("user") ? bundle.getString("user") : "";
		this.pass = bundle.containsKey("pass") ? bundle.getString("pass") : "";
		
		try {
			passphraseField = (EditText) findViewById(R.id.passPhraseText);
			Button passphraseButtonLogin = (Button) findViewById(R.id.passphraseLoginButton);
			Button passphraseButtonNext = (Button) findViewById(R.id.passphraseNextButton);
			// The Next button is made visible here no matter how the layout sets it.
			passphraseButtonNext.setVisibility(View.VISIBLE);
			RobotoFont.getInstance().setRobotoFont(passphraseField, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(passphraseButtonLogin, RobotoFont.ROBOTO_REGULAR_ID);
			RobotoFont.getInstance().setRobotoFont(passphraseButtonNext, RobotoFont.ROBOTO_REGULAR_ID);
			progressManager = new ProgressBarManager(this);
			passphraseButtonLogin.setOnClickListener(new PassphraseLoginClickListener(this));
			passphraseButtonNext.setOnClickListener(new PassphraseNextClickListener(this));
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onStart() {
		SyncManager.getInstance().addObserver(this);
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		
		if (AppStateCache.getInstance().getState() != AppStateCache.VALIDATION) {
			// Checked on every resume; result 3 tells the caller the shared state has left
			// VALIDATION.
			finishWithResult(3);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		SyncManager.getInstance().deleteObserver(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Does not dismiss the spinner, because update dismisses it before any path that finishes.
	 */
	private void finishWithResult(int result) {
		Intent intent = new Intent();
		setResult(result, intent);
		finish();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ServerApiSyncMessage) {
			ServerApiSyncMessage syncData = (ServerApiSyncMessage) data;
			
			if (syncData.getApiMethod() == ServerApiMethod.APPROVE_TOKEN) {
				// The spinner ends on every APPROVE_TOKEN reply, so no outcome below leaves it on
				// screen.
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
							// token and issue time in that order; a null or differing server
							// signature finishes with 2.
							String sign = Cryptography.getHmacSHA256(dataModel.getAccess_token() + dataModel.getExpires_in() 
									+ dataModel.getRefresh_token() + dataModel.getIssued_at());
							String serverSign = dataModel.getSignature();
							if ((serverSign != null) && (sign != null) && (sign.equals(serverSign))) {
								ServerDataCache.getInstance().setTokens(loginResponse.getData().getAccess_token(), 
										loginResponse.getData().getRefresh_token());
								ServerDataCache.getInstance().setResponse(loginResponse);
								SharedPreferencesManager.getInstance(getApplicationContext()).
										setCurrentUser(loginResponse.getData().getUser_profile().getUsername().toLowerCase());
								SharedPreferencesManager.getInstance(getApplicationContext()).
										setRefreshToken(loginResponse.getData().getRefresh_token());
								// Keys are decrypted with the passphrase text alone; if this
								// fails, the tokens and user name stored above remain set.
								if (ServerDataCache.getInstance().setDecryptedKeys(passphraseField.getText().toString())){
									SharedPreferencesManager.getInstance(getApplicationContext()).setUserSuccessfullyLogged(true);
			                		UserManager.getInstance(getApplicationContext()).userTimeUpdate();
			                		finishWithResult(1);
								} else {
									// Result 2 covers key, signature and error-code failures
									// alike, so the caller cannot tell them apart.
									finishWithResult(2);
								}
							} else {
								finishWithResult(2);
							}
						} break;
						default: {
							finishWithResult(2);
						} break;
						}
					}
				} else {
					// Only a non-zero message code keeps the screen open, with a dialog so the
					// user can retry; a code of 0 with a null response just stops the spinner.
					new AlertManager(this).showNotificationDialog(getString(R.string.approve_uuid), 
							getString(R.string.login_credentials_error), getString(R.string.alert_ok));
				}
			} 
		}
	}
}
