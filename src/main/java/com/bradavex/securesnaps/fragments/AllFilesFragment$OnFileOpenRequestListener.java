package com.bradavex.securesnaps.fragments;

// Container Activity must implement this interface
public interface AllFilesFragment$OnFileOpenRequestListener {
	/**
	 * Called when a tapped file should open; FileMemoryCache holds it.
	 */
	public void onFileOpenRequest();
}
