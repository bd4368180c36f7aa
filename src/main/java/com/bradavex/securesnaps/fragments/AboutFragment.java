/*
 * Inflates the about layout, and on each start wires the terms, privacy and Clevertap buttons to
 * click listeners built with this fragment, fills the version label from the app's version name,
 * and applies the regular Roboto font to two buttons and two labels. An int under the bundle key
 * "position" is carried across recreation by onCreateView and onSaveInstanceState.
 */
package com.bradavex.securesnaps.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.util.SystemProperties;

import unnamed.ClevertapClickListener;
import unnamed.PrivacyClickListener;
import unnamed.TermsClickListener;

/**
 * Fragment for the About page
 */
public class AboutFragment extends Fragment {

	public static final String TAG = "SecureSnaps:" + AboutFragment.class.getSimpleName();

	// The fragment's current position
	private int savedPosition = -1;

	@Override
	public void onStart() {
		super.onStart();

		// Views are found through the activity, not this fragment's own root, so this relies on
		// the inflated layout already being attached to the activity's window, as it is by
		// onStart; a missing id gives null and the next call throws.
		Button termsBtn = (Button) getActivity().findViewById(R.id.Button_TermsAndServices);
		termsBtn.setOnClickListener(new TermsClickListener(this));

		Button privacyBtn = (Button) getActivity().findViewById(R.id.Button_Privacy);
		privacyBtn.setOnClickListener(new PrivacyClickListener(this));

		Button clevertapBtn = (Button) getActivity().findViewById(R.id.Button_Clevertap);
		clevertapBtn.setOnClickListener(new ClevertapClickListener(this));

		String versionName = SystemProperties.getVersionName(getActivity().getApplicationContext());
		TextView version = (TextView) getActivity().findViewById(R.id.TextView_versionNumber);
		// The label reads the version resource string, one space, then the version name.
		version.setText(getString(R.string.version) + " " + versionName);

		TextView copyright = (TextView) getActivity().findViewById(R.id.TextView_Copyright);

		// Set font
		RobotoFont.getInstance().setRobotoFont(termsBtn, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(privacyBtn, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(version, RobotoFont.ROBOTO_REGULAR_ID);
		RobotoFont.getInstance().setRobotoFont(copyright, RobotoFont.ROBOTO_REGULAR_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If activity recreated (such as from screen rotate), restore
		// the previous list item position
		if (savedInstanceState != null) {
			// Restores the value written by onSaveInstanceState under the same key; on first
			// creation it stays -1.
			savedPosition = savedInstanceState.getInt("position");
		}

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current position
		outState.putInt("position", savedPosition);
	}
}
