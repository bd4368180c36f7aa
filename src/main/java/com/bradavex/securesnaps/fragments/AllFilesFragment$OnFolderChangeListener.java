package com.bradavex.securesnaps.fragments;

// Container Activity must implement this interface
public interface AllFilesFragment$OnFolderChangeListener {
	/**
	 * Called after each listing with the root flag and folder name.
	 */
	public void onFolderChange(boolean isRootFolder, String currentDirName);
}
