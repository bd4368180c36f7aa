/*
 * Shows two settings switches, wifi-only and a mobile-data warning. On each start it reads both
 * stored flags, sets the switches, and when wifi-only is on it disables the warning switch and
 * dims its row. It then attaches listeners, which reach this fragment's views, animations and
 * initial flags through static accessors. Switch values are written to shared preferences only
 * when the save menu item is pressed, which also shows a confirmation dialog and resets the
 * changed flag.
 */
package com.bradavex.securesnaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import unnamed.MobileDataCheckedListener;
import unnamed.MobileDataEnabledListener;

/**
 * Fragment for Mobile data settings
 * 
 * @See 'fragment_settings_mobile_data.xml' layout
 */
public class MobileDataFragment extends SubSettingFragment {

	public static final String TAG = "SecureSnaps:" + MobileDataFragment.class.getSimpleName();
	// The current position
	private int savedPosition = -1;
	/**
	 * Looked up by initViews on every start; null until the first onStart.
	 */
	private CompoundButton wifiOnlySwitch;
	private CompoundButton mobileDataWarningSwitch;
	private RelativeLayout mobileDataLayout;
	/**
	 * Zero-duration animations with fill-after act as instant alpha switches between full and 40
	 * percent opacity that stay applied once they end.
	 */
	private AlphaAnimation fadeOutAnimation;
	private AlphaAnimation fadeInAnimation;
	/**
	 * Flags as read from preferences at the last start; this class does not update them when the
	 * switches change.
	 */
	private boolean wifiOnly;
	private boolean mobileDataWarningActivated;

	// Accessors used by the listener classes.
	public static CompoundButton getMobileDataWarningSwitch(MobileDataFragment fragment) {
		return fragment.mobileDataWarningSwitch;
	}

	public static CompoundButton getWifiOnlySwitch(MobileDataFragment fragment) {
		return fragment.wifiOnlySwitch;
	}

	public static RelativeLayout getWarningLayout(MobileDataFragment fragment) {
		return fragment.mobileDataLayout;
	}

	public static AlphaAnimation getFadeOutAnimation(MobileDataFragment fragment) {
		return fragment.fadeOutAnimation;
	}

	public static AlphaAnimation getFadeInAnimation(MobileDataFragment fragment) {
		return fragment.fadeInAnimation;
	}

	public static boolean getInitialWifiOnly(MobileDataFragment fragment) {
		return fragment.wifiOnly;
	}

	public static boolean getInitialMobileDataWarning(MobileDataFragment fragment) {
		return fragment.mobileDataWarningActivated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If activity recreated (such as from screen rotate), restore
		// the previous list item position
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		// Without this, the save item is not offered and onOptionsItemSelected never sees it.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_settings_mobile_data, container, false);
	}

	private void initViews() {
		// Initialize switches
		wifiOnlySwitch = (CompoundButton) getActivity().findViewById(R.id.Switch_Wifi_Only);
		mobileDataWarningSwitch = (CompoundButton) getActivity().findViewById(R.id.Switch_Mobile_Data_Warning);
		mobileDataLayout = (RelativeLayout) getActivity().findViewById(R.id.Rel_Mobile_Data);

		// Animation Stuff
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.4f);
		fadeOutAnimation.setDuration(0);
		fadeOutAnimation.setFillAfter(true);

		fadeInAnimation = new AlphaAnimation(0.4f, 1.0f);
		fadeInAnimation.setDuration(0);
		fadeInAnimation.setFillAfter(true);

		// Get states of the switches from shared preferences
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getInstance(getActivity().getApplicationContext());
		wifiOnly = sharedPreferencesManager.isWifiOnly();
		mobileDataWarningActivated = sharedPreferencesManager.isMobileDataWarningActivated();

		// Update views
		wifiOnlySwitch.setChecked(wifiOnly);
		mobileDataWarningSwitch.setChecked(mobileDataWarningActivated);
		// With wifiOnly stored as true, the warning switch is disabled and its row drops to 0.4
		// alpha.
		mobileDataWarningSwitch.setEnabled(!wifiOnly);
		if (wifiOnly) {
			mobileDataLayout.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Initialize views
		initViews();

		// add change listener for wifi only switch button
		wifiOnlySwitch.setOnCheckedChangeListener(new MobileDataCheckedListener(MobileDataFragment.this));
		// Listeners are attached only after initViews has called setChecked, so restoring the
		// stored state does not fire them.
		mobileDataWarningSwitch.setOnCheckedChangeListener(new MobileDataEnabledListener(MobileDataFragment.this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current position
		outState.putInt("position", savedPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.saveButton:
				saveSettings();
				String title = getString(R.string.settings_saved);
				String message = getString(R.string.alert_status_changed_message);

				AlertManager alertManager = new AlertManager(getActivity());
				// The message is passed as the first argument and the title as the second.
				alertManager.showNotificationDialog(message, title, getString(R.string.lets_go));

				// Resets the inherited changed flag once the values are stored.
				setSettingChanged(false);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void saveSettings() {
		// Save switch values to shared preferences
		SharedPreferencesManager.getInstance(getActivity()).setWifiOnly(wifiOnlySwitch.isChecked());
		SharedPreferencesManager.getInstance(getActivity()).setMobileDataWarningActivated(mobileDataWarningSwitch.isChecked());

	}
}
