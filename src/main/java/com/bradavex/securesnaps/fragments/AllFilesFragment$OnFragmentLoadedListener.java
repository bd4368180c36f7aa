package com.bradavex.securesnaps.fragments;

// Container Activity must implement this interface
public interface AllFilesFragment$OnFragmentLoadedListener {
	/**
	 * The host must implement it; onAttach casts the activity to it.
	 */
	public void onFragmentLoaded();
}
