/*
 * A passcode screen that both checks the stored passcode and sets a new one by asking for it
 * twice. Listener objects drive it through the static accessors. verifyPasscode compares entries
 * with the stored value and counts failures, handlePasscodeEntry runs the two-entry set flow, and
 * finishWithStatus returns the outcome. The "requestCode" extra from the launching intent selects
 * the mode, and with REQUEST_CHECK the back key does not close the screen.
 */
package com.bradavex.securesnaps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.alerts.CountDownTimerAlert;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.settings.SettingsDataModel;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import unnamed.PasscodeUnlockTextWatcher;
import unnamed.PasscodeUnlockDismissListener;

public class PasscodeUnlockActivity extends BaseActivity {
	
	private static final String LOG_TAG = "SecureSnaps:" + PasscodeUnlockActivity.class.getSimpleName();
	
	/**
	 * STATUS_* values travel in the "status" extra of the result intent, while REQUEST_* values
	 * arrive in the "requestCode" extra.
	 */
	public static final int STATUS_USE_PASSCODE = 1;
	public static final int STATUS_NO_PASSCODE = 2;
	public static final int STATUS_LOGOUT = 3;
	public static final int STATUS_UNLOCKED = 4;
	public static final int STATUS_LOCKED = 5;
	
	public static final int REQUEST_RESET = 6;
	public static final int REQUEST_SET = 7;
	public static final int REQUEST_CHANGE = 8;
	public static final int REQUEST_CHECK = 9;

	/**
	 * -1 means no first entry has been made in the set flow; otherwise it holds the numeric value
	 * of that entry.
	 */
	private int firstEntry = -1;
	private EditText passcodeField;
	/**
	 * Counts consecutive wrong passcodes and resets to 0 when it reaches three.
	 */
	private int failedAttempts = 0;
	private int requestCode = 0;
	
	// Accessors used by the listener classes.
	public static EditText getPasscodeField(PasscodeUnlockActivity activity) {
		return activity.passcodeField;
	}
	
	public static void finishWithStatus(PasscodeUnlockActivity activity, int status) {
		activity.finishWithStatus(status);
	}
	
	public static int getRequestCode(PasscodeUnlockActivity activity) {
		return activity.requestCode;
	}
	
	public static int setRequestCode(PasscodeUnlockActivity activity, int requestCode) {
		activity.requestCode = requestCode;
		return requestCode;
	}
	
	public static boolean verifyPasscode(PasscodeUnlockActivity activity) {
		return activity.verifyPasscode();
	}
	
	public static void handlePasscodeEntry(PasscodeUnlockActivity activity) {
		activity.handlePasscodeEntry();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_unlock);		
		// Defaults to -1 when the extra is missing, which matches no REQUEST_* value.
		requestCode = getIntent().getIntExtra("requestCode", -1);
		EditText edittext = (EditText) findViewById(R.id.passcodeUnlockField);
		RobotoFont.getInstance().setRobotoFont(edittext, RobotoFont.ROBOTO_REGULAR_ID);
		actionBar.hide();
		
		bindPasscodeField();
	}
	
	@Override
	protected void onResume() {
		if (AppStateCache.getInstance().getState() != AppStateCache.PASSCODE) {
			// Runs on every resume, so leaving the PASSCODE state closes this screen.
			finishWithStatus(PasscodeUnlockActivity.STATUS_LOCKED);
		}
		super.onResume();
	}
	
	/**
	 * 
	 * Binds the passcode field and its text listener.
	 */
	private void bindPasscodeField() {
		try {
			passcodeField = (EditText) findViewById(R.id.passcodeUnlockField);
			TextWatcher textListener = new PasscodeUnlockTextWatcher(this);
			passcodeField.addTextChangedListener(textListener);
		} catch (Exception e) {}
	}
	
	private void finishWithStatus(int status) {
		// Reuses the launching intent, so its extras, including "requestCode", go back to the
		// caller together with "status".
		Intent intent = this.getIntent();
		intent.putExtra("status", status);
		// The result code is always STATUS_LOGOUT, so callers must read the "status" extra to
		// learn the outcome.
		setResult(STATUS_LOGOUT, intent);
		finish();
	}
	
	/**
	 * 
	 * Checks the entered passcode; after three failed attempts the countdown block is shown.
	 */
	private boolean verifyPasscode() {
		boolean status = false;
		
		if (SharedPreferencesManager.getInstance(getApplicationContext()).getPasscodeLock().equals(passcodeField.getText().toString())) {	
			status = true;
		} else {
			passcodeField.setText("");
			passcodeField.setHint(getString(R.string.passcode_req2));
			// A wrong check also clears any first entry, so a set flow in progress starts over.
			firstEntry = -1;
			
			failedAttempts += 1;
			
			// For example, two wrong entries show notices counting 1 and 2; the third resets the
			// counter to 0 and shows the countdown dialog, and the dismiss listener is attached
			// only if that dialog was created.
			if (failedAttempts == 3) {
				failedAttempts = 0;
				AlertDialog dialog = new CountDownTimerAlert(this).displayCountDownUnblock();
				if (dialog != null) {
					dialog.setOnDismissListener(new PasscodeUnlockDismissListener(this));
				}
			} else {
				new AlertManager(this).showNotificationDialog(failedAttempts + " " + getString(R.string.passcode_attempts), 
						getString(R.string.context_title_passcode), getString(R.string.alert_ok));
			}
		}
		
		return status;
	}
	
	/**
	 * 
	 * Handle passcode entry fill in
	 */
	private void handlePasscodeEntry() {
		try {
			// Entries are compared as numbers, so first "0123" and then "123" match and "123" is
			// saved; text that is not a number, or is too large for an int, goes to the
			// NumberFormatException notice.
			int value = Integer.valueOf(passcodeField.getText().toString());				
			if (firstEntry == -1) {
				firstEntry = value;
				passcodeField.setText("");
				passcodeField.setHint(getString(R.string.passcode_req3));
			} else if (firstEntry == value) {
				// The stored passcode is the text of the second entry, not firstEntry.
				SharedPreferencesManager.getInstance(getApplicationContext()).setPasscodeLock(passcodeField.getText().toString());
				SharedPreferencesManager.getInstance(getApplicationContext()).setPasscodeLockActivated(true);
				SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(this);
				finishWithStatus(PasscodeUnlockActivity.STATUS_USE_PASSCODE);
			} else {
				passcodeField.setText("");	
				passcodeField.setHint(getString(R.string.passcode_req2));
				firstEntry = -1;
				new AlertManager(this).showNotificationDialog(getString(R.string.passcode_req8), getString(R.string.context_title_passcode), getString(R.string.alert_ok));
			}
		} catch (NumberFormatException nfe) {
			new AlertManager(this).showNotificationDialog(getString(R.string.passcode_attempts), getString(R.string.context_title_passcode), getString(R.string.alert_ok));
		}catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			switch (requestCode) {
			// Returning false without calling super skips the default back handling, so during a
			// check the back key does not close the screen.
			case REQUEST_CHECK: return false;
			}
		} break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
