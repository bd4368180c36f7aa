/*
 * Shows a maintenance screen with reconnect and close buttons and closes itself once a heartbeat
 * reply arrives without a particular error code. It observes SyncManager between onStart and
 * onStop and reacts only to HEARTBEAT replies. The button listeners reach the shared progress
 * manager through the static accessor, and update dismisses that spinner on every heartbeat reply.
 */
package com.bradavex.securesnaps.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.ProgressBarManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.response.HeartbeatResponse;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.service.SyncManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.MaintenanceReconnectClickListener;
import unnamed.MaintenanceCloseClickListener;

public class MaintenanceActivity extends BaseActivity implements Observer {
	
	private static final String LOG_TAG = "SecureSnaps:" + MaintenanceActivity.class.getSimpleName();

	private ProgressBarManager progressManager;
	
	// Accessor used by the listener classes.
	public static ProgressBarManager getProgressManager(MaintenanceActivity activity) {
		return activity.progressManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		actionBar.hide();
		
		// Created before the listeners are attached, so the accessor returns a live manager once
		// onCreate has run.
		progressManager = new ProgressBarManager(this);
		
		TextView versionNumber = (TextView) findViewById(R.id.versionNumber);
		Button reconnect = (Button) findViewById(R.id.reconnect);
		Button close = (Button) findViewById(R.id.finishApp);
		TextView appName = (TextView) findViewById(R.id.maintenanceAppName);
		TextView appTagline = (TextView) findViewById(R.id.maintenanceTagline);
		TextView maintenanceText = (TextView) findViewById(R.id.maintenanceText);
		TextView versionName = (TextView) findViewById(R.id.maintenanceVersionName);
		
		RobotoFont.getInstance().setRobotoFont(versionNumber, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(appName, RobotoFont.ROBOTO_LIGHT_ID);
		RobotoFont.getInstance().setRobotoFont(appTagline, RobotoFont.ROBOTO_THIN_ID);
		RobotoFont.getInstance().setRobotoFont(maintenanceText, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(versionName, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(reconnect, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(close, RobotoFont.ROBOTO_REGULAR_ID);

		// The text is a string resource followed by the fixed suffix " 1.0".
		versionNumber.setText(getString(R.string.version_number) + " 1.0");
		reconnect.setOnClickListener(new MaintenanceReconnectClickListener(this));
		close.setOnClickListener(new MaintenanceCloseClickListener(this));
	}

	@Override
	protected void onStart() {
		// Paired with deleteObserver in onStop, so heartbeat replies are seen only while the
		// screen is started.
		SyncManager.getInstance().addObserver(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		SyncManager.getInstance().deleteObserver(this);
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reconnect sends a heartbeat: unless its reply still carries the maintenance code, the
		// backend answers again and the app below is shown.
		if (data instanceof ServerApiSyncMessage && ((ServerApiSyncMessage) data).getApiMethod() == ServerApiMethod.HEARTBEAT) {
			// Dismissed for every heartbeat reply, failed ones included, so the spinner never
			// outlasts the request.
			progressManager.dismissProgressDialog();
			ServerApiSyncMessage message = (ServerApiSyncMessage) data;
			// The screen closes only when the message code is 0 and the error code differs from
			// "701137"; calling equals on the literal keeps a null code from throwing, and a
			// non-zero message code leaves the screen open.
			if (message.getMessageCode() == 0 && !"701137".equals(((HeartbeatResponse) message.getWhat()).getErr().getErr_code())) {
				finish();
			}
		}
	}
}
