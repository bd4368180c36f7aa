package com.bradavex.securesnaps.fragments;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;

//Container Activity must implement this interface
public interface AllFilesFragment$OnSyncFinishedListener {
	/**
	 * The host must implement it; onAttach casts the activity to it.
	 */
	public void onSyncFinished(AllFilesModel currentDir);
}
