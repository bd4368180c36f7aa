package com.bradavex.securesnaps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import unnamed.PasscodeCheckedListener;
import unnamed.PasscodeClickListener;

public class PasscodeFragment extends Fragment {

	public static final String TAG = "SecureSnaps:" + PasscodeFragment.class.getSimpleName();

	// The fragment's current position
	private int savedPosition = -1;
	/**
	 * The host must implement this, or onAttach throws ClassCastException.
	 */
	private OnSetPasscodeListener setPasscodeListener;

	// Accessor used by the listener classes.
	public static OnSetPasscodeListener getPasscodeListener(PasscodeFragment fragment) {
		return fragment.setPasscodeListener;
	}

	// This method is called after the fragment is attached to our the activity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the passcode listener so we can send events to the host
			setPasscodeListener = (OnSetPasscodeListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnSetPasscodeListener");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If activity recreated (such as from screen rotate), restore
		// the previous list item position
		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_settings_passcode_lock, container, false);
	}

	private void initViews() {
		// Any failure here is swallowed, leaving the switch and label without listeners.
		try {


			// Initialize passcode switch
			CompoundButton passcodeSwitch = (CompoundButton) getActivity().findViewById(R.id.Switch_PasscodeLock);
			TextView passcodeText = (TextView) getActivity().findViewById(R.id.TextView_PasscodeLock);

			// Animation Stuff
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.4f);
			fadeOutAnimation.setDuration(0);
			fadeOutAnimation.setFillAfter(true);

			AlphaAnimation fadeInAnimation = new AlphaAnimation(0.4f, 1.0f);
			fadeInAnimation.setDuration(0);
			fadeInAnimation.setFillAfter(true);

			// The listener is removed so that loading the stored state doesn't fire
			// PasscodeCheckedListener. It is set again below.
			passcodeSwitch.setOnCheckedChangeListener(null);

			// Find if passcode enabled to get the switch state
			SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
					.getInstance(getActivity().getApplicationContext());
			boolean passcodeLockActivated = sharedPreferencesManager.isPasscodeLockActivated();

			// Set switch status

			passcodeSwitch.setChecked(passcodeLockActivated);
			// When the lock is off, the label is disabled and dimmed to 0.4 alpha at once. When
			// on, it returns to full alpha.
			passcodeText.setEnabled(passcodeLockActivated);
			if (!passcodeLockActivated)
				passcodeText.startAnimation(fadeOutAnimation);
			else
				passcodeText.startAnimation(fadeInAnimation);

			// Add change listener
			passcodeSwitch.setOnCheckedChangeListener(new PasscodeCheckedListener(PasscodeFragment.this));

			// add activity/alert dialog for changepasscode text view
			passcodeText.setOnClickListener(new PasscodeClickListener(PasscodeFragment.this));
		} catch (Exception ex) {

		}

	}

	/**
	 * Runs after super.onStart on every start, so the switch always reflects the stored value.
	 */
	@Override
	public void onStart() {
		// Call super
		super.onStart();

		// Initialize views
		initViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current position
		outState.putInt("position", savedPosition);
	}

	// Container Activity must implement this interface
	public interface OnSetPasscodeListener {
		/**
		 * The host receives passcode arguments in a Bundle and must implement this.
		 */
		public void onSetPasscode(Bundle args);
	}

}
