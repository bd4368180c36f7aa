package com.bradavex.securesnaps.fragments;

import android.os.Bundle;

// Container Activity must implement this interface
public interface PasscodeFragment$OnSetPasscodeListener {
	/**
	 * The host receives passcode arguments in a Bundle and must implement this.
	 */
	public void onSetPasscode(Bundle args);
}
