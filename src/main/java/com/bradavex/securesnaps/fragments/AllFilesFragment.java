package com.bradavex.securesnaps.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.response.GetFolderContentResponse;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.util.NetworkUtil;
import com.bradavex.securesnaps.util.SystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.DirSpinnerListener;
import unnamed.DismissDialogListener;
import unnamed.OpenFileConfirmListener;
import unnamed.RefreshClickListener;
import unnamed.UpdateLayoutRunnable;

/**
 * Base for folder-listing fragments. Subclasses supply refreshPreviewList and updateLayoutData.
 * The host activity must implement all four listener interfaces, and sync results are received
 * only between onStart and onStop.
 */
public abstract class AllFilesFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, Observer {

	/**
	 * Private Members
	 */
	private static final String TAG = "SecureSnaps:" + AllFilesFragment.class.getSimpleName();

	// Request type indicators
	public static final int LOAD = 1;
	/**
	 * Request types are passed to FileMemoryCache with each listing. updateLayout resets the type
	 * to LOAD afterwards.
	 */
	public static final int APPEND = 2;
	public static final int REFRESH = 3;

	protected static final String ARG_POSITION = "position";

	private int requestType = LOAD;

	public AllFilesModel currentDir;

	protected int mCurrentPosition = -1;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	protected View loaderView;
	protected TextView currentDirView;

	protected List<AllFilesModel> previewList = new ArrayList<AllFilesModel>();
	public boolean isRefreshBtnClicked=false;

	// Navigation list
	private List<AllFilesModel> navigationList = new ArrayList<AllFilesModel>();
	
	/**
	 * Only GET_FOLDER_CONTENT messages whose sync id equals this are handled. It is cleared after
	 * a successful response, so later messages with that id are ignored.
	 */
	private String currentSyncId="";

	// Communication with Activity
	public OnFileOpenRequestListener mCallbackOpenFile;
	protected OnSyncFinishedListener mCallbackSync;
	protected OnFragmentLoadedListener mCallbackFragmentLoaded;
	protected OnFolderChangeListener mCallbackFolderChange;

	// Fragment constructor
	public AllFilesFragment() {
	}

	/**
	 * Click Listener for refresh button in action bar
	 */
	public RefreshClickListener getRefreshClickListener() {
		return new RefreshClickListener(AllFilesFragment.this);
	}

	public DirSpinnerListener getNavigationSpinnerListener() {
		return new DirSpinnerListener(AllFilesFragment.this);
	}

	public AllFilesModel getCurrentDir() {
		return currentDir;
	}

	public List<AllFilesModel> getNavigationList() {
		return navigationList;
	}

	public boolean allowBackPressed() {
		// A folder with item id 0 is the root, so back is left to the host. Otherwise the last
		// navigation entry (the parent) is loaded and the host must not act. The list itself is
		// trimmed once the listing arrives.
		if (currentDir != null && currentDir.getItem_id() == 0) {
			return true;

		} else if (navigationList != null && navigationList.size() > 0) {

			currentDir = navigationList.get(navigationList.size() - 1);
			getContentRefresh(currentDir, LOAD);

			return false;
		}
		return true;
	}

	public boolean isRootFolder() {
		// The navigation list is emptied whenever a folder with id 0 is shown.
		if (navigationList == null || navigationList.size() <= 0) {
			return true;
		}
		return false;
	}

	// This method is called after the fragment is attached to activity
	@Override
	public void onAttach(Activity activity) {
		// Attaching fails with ClassCastException unless the host implements all four listener
		// interfaces.
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the OnFileOpenRequestListener so we can send events
			// to the host
			mCallbackOpenFile = (OnFileOpenRequestListener) activity;
			// Instantiate the OnSyncFinishedListener so we can send events to
			// the host
			mCallbackSync = (OnSyncFinishedListener) activity;
			// Instantiate the OnFragmentLoadedListener so we can send events to
			// the host
			mCallbackFragmentLoaded = (OnFragmentLoadedListener) activity;
			// Instantiate the OnFolderChangeListener so we can send events to
			// the host
			mCallbackFolderChange = (OnFolderChangeListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement OnFileOpenRequestListener");
		}
	}

	/**
	 * Registering here and unregistering in onStop means a stopped fragment receives no sync
	 * updates.
	 */
	@Override
	public void onStart() {
		// Register as an observer for all sync related information
		SyncManager.getInstance().addObserver(this);

		// Call the super
		super.onStart();
	}

	@Override
	public void onStop() {
		// Unregister as observer for all sync related information
		SyncManager.getInstance().deleteObserver(this);

		// Call the super
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current position
		outState.putInt(ARG_POSITION, mCurrentPosition);
	}

	// List View Scroll state changed method
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Get the last visible position
		int lastVisiblePosition = view.getLastVisiblePosition();

		// If last visible position is near the item count
		if (scrollState == SCROLL_STATE_IDLE && lastVisiblePosition >= view.getCount() - 5) {

			// get preview loaded item list
			refreshPreviewList();

			// Paging starts once scrolling stops within five rows of the end. With no loaded
			// items, no request is sent.
			if (previewList.size() != 0) {
				// get the last loaded item, as init_id for load more call
				int lastItemId = previewList.get(previewList.size() - 1).getItem_id();

				// appending
				requestType = APPEND;
				// update current sync id
				currentSyncId=lastItemId+"";
				// The last loaded item id is both the paging start and the sync id, so update()
				// accepts only the response to this page.
				ServerApiRequestManager.getInstance(getActivity().getApplicationContext()).getUserContent(
						currentDir.getItem_id() + "", lastItemId + "", "f", currentSyncId,
						new AlertManager(getActivity()));

				addFooter();
			}
		}
	}

	// List View Scroll start method
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	// List View click listener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// get preview loaded item list
		refreshPreviewList();

		// The bounds check skips taps beyond the loaded items.
		if (previewList != null && previewList.size() > position) {
			onClickAction(previewList.get(position));
		}
	}

	protected abstract void refreshPreviewList();

	// Load content
	protected void loadContent() {

		boolean reloadFolder = false;

		// A new starting folder is made on first entry or when none is set. Clearing the flag
		// makes later calls skip the reload.
		if (UserMemoryCache.getInstance().isAllFilesFragmentInitialState()
				|| currentDir == null) {
			currentDir = new AllFilesModel(getActivity().getApplicationContext());
			reloadFolder = true;
			UserMemoryCache.getInstance().setAllFilesFragmentInitialState(
					false);
		}

		if (reloadFolder) {
			// Get user information
			getContentRefresh(currentDir, LOAD);
		}
	}

	/**
	 * getContentRefresh Refresh the info of current folder
	 * 
	 * @return whether the folder content call was performed
	 */
	public boolean getContentRefresh(AllFilesModel parentFolder, int requestType) {

		// Check to see if we need to perform a sync
		if (parentFolder != null) {

			// Execute folder content call
			currentSyncId=parentFolder.getItem_id()+"";
			// The folder id is the sync id, and "0" requests the listing from the start. The
			// request type is stored even when no call was performed.
			boolean isSyncPerformed = ServerApiRequestManager.getInstance(getActivity().getApplicationContext())
					.getUserContent(
					parentFolder.getItem_id() + "", "0", "", currentSyncId,
					new AlertManager(getActivity()));

			// Update request type
			this.requestType = requestType;
			// Hook for subclasses. It receives whether the call went out.
			contentRefreshUpdateLayout(isSyncPerformed);
			
			return isSyncPerformed;
		}
		
		return false;
	}

	protected void contentRefreshUpdateLayout(boolean isSyncPerformed) {

	}

	protected void onClickAction(AllFilesModel item) {
		// Only types "d" (open folder) and "f" (open file) are acted on; anything else is ignored.
		if (item != null && item.getType() != null) {
			// if clicked item is a folder
			if (item.getType().equals("d")) {
				currentDir = item;
				getContentRefresh(currentDir, LOAD);
			}

			// If clicked item is a file
			else if (item.getType().equals("f")) {
				// remember the file to open
				FileMemoryCache.getInstance().setFileToOpen(item);

				// If SD Card is present
				if (SystemProperties.isSdCardAvailable()) {
					// if the network operation is permitted
					if (NetworkUtil.isNetworkOperationPermitted(getActivity(), null)) {
						// The host opens the file remembered in FileMemoryCache.
						mCallbackOpenFile.onFileOpenRequest();
					}
					// If the file is in the cache
					else if (CacheManager.getCachedFileSize(item, getActivity()) > -1) {
						// Offline, a cached copy (size above -1) is offered. Without one, nothing
						// happens.
						AlertManager alertManager = new AlertManager(getActivity());

						String title = getString(R.string.network_unavailable);
						String message = getString(R.string.open_cached_version);
						alertManager.showYesNoAlertNotification(title, message);
						// Buttons are fetched after the dialog is shown, because
						// AlertDialog.getButton returns null before that.
						Button noBtn = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
						alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE)
								.setOnClickListener(new OpenFileConfirmListener(AllFilesFragment.this, alertManager));
						noBtn.setOnClickListener(new DismissDialogListener(AllFilesFragment.this, alertManager));
					}
				} else
					new AlertManager(getActivity()).showNotificationDialog(getString(R.string.error_sdcard_dialog), null, null);

			}
		}
	}

	protected abstract void updateLayoutData();

	// Update File Adapter
	public void updateLayout(List<AllFilesModel> itemList) {
		// update current list
		FileMemoryCache.getInstance().setAllItemsList(itemList, requestType);
		// reset request type to LOAD
		requestType = LOAD;

		// update list view
		updateLayoutData();

		// update navigation path
		updateNavigationList();
		// currentDir must be non-null here. The navigation list is rebuilt first so the root flag
		// is current.
		mCallbackFolderChange.onFolderChange(isRootFolder(), currentDir.getItem_name());
		removeFooter();
	}

	protected void addFooter() {

	}

	protected void removeFooter() {

	}

	/**
	 * Layout is [current, root, ancestors from root down]. The displayed path is entries 1..n,
	 * then the current folder.
	 */
	protected void updateNavigationList() {
		try {
			if (currentDir.getItem_id() != 0) {

				if (!navigationList.isEmpty()) {
					int navListIndex = 0;
					for (AllFilesModel folder : navigationList) {
						if (currentDir.getItem_id() == folder.getItem_id()) {
							break;
						}
						navListIndex++;
					}
					// Example: at [C, root, A, B], going back to B removes index 3, giving [B,
					// root, A]. Opening new folder D from C appends C, giving [D, root, A, B, C].
					if (navListIndex > 0) {
						if (navListIndex < navigationList.size()) {
							for (int i = navigationList.size() - 1; i >= navListIndex; i--) {
								navigationList.remove(i);
							}
						} else {
							AllFilesModel newNavigationModel = navigationList.get(0);
							navigationList.add(newNavigationModel);
						}

						//first item in the nav path is always the current folder
						navigationList.set(0, currentDir);
					}
				}

				else {
					navigationList.add(0, currentDir);
				}
				// A lone entry gets a fresh starting-folder model after it to act as the root
				// step.
				if (navigationList.size() == 1) {
					navigationList.add(new AllFilesModel(getActivity().getApplicationContext()));
				}
				if(currentDirView!=null){
				String path = "";
				for (int i = 1; i < navigationList.size(); i++) {
					path += navigationList.get(i).getItem_name();
					path += " > ";
				}
				path +=currentDir.getItem_name();
				currentDirView.setText(path);
				}
			} else {
				navigationList.clear();
				if(currentDirView!=null){
					currentDirView.setText(currentDir.getItem_name());
				}
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Handled only for a matching sync id, a message code of 0, and an ErrorManager result of
		// 1.
		if (data instanceof ServerApiSyncMessage) {
			// Cast the data to a server api sync message
			ServerApiSyncMessage syncMessage = (ServerApiSyncMessage) data;
			// Handle folder content response from server
			if (syncMessage.getApiMethod() == ServerApiMethod.GET_FOLDER_CONTENT&&
					syncMessage.getSyncId().equals(currentSyncId)) {

				// If the sync was called successfully
				if (syncMessage.getMessageCode() == 0) {

					// Cast the what object as get folder content response
					GetFolderContentResponse folderContentResponse = (GetFolderContentResponse) syncMessage.getWhat();
					// Parse the response, continue only on result 1
					if (ErrorManager.getInstance(getActivity()).parseResponse(folderContentResponse.getErr(),
							new ServerApiRequest(syncMessage.getSyncId(), syncMessage.getApiMethod(), null),
							new AlertManager(getActivity())) == 1) {

						//reset current sync id
						currentSyncId="";

						// Update the layout
						if (getActivity() != null) {
							// Layout work is posted to the UI thread. It is skipped if the
							// fragment is no longer attached.
							getActivity().runOnUiThread(new UpdateLayoutRunnable(AllFilesFragment.this, folderContentResponse));
						}
					}

				}

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				isRefreshBtnClicked=true;

				// The spinner is shown only if a request was actually performed.
				if(getContentRefresh(currentDir, REFRESH)){
					mSwipeRefreshLayout.setRefreshing(true);
				}
				break;

			default:
				break;
		}

		// The super result is returned even after handling refresh.
		return super.onOptionsItemSelected(item);
	}

	// Container Activity must implement this interface
	public interface OnFileOpenRequestListener {
		/**
		 * Called when a tapped file should open; FileMemoryCache holds it.
		 */
		public void onFileOpenRequest();
	}

	//Container Activity must implement this interface
	public interface OnSyncFinishedListener {
		/**
		 * The host must implement it; onAttach casts the activity to it.
		 */
		public void onSyncFinished(AllFilesModel currentDir);
	}

	// Container Activity must implement this interface
	public interface OnFragmentLoadedListener {
		/**
		 * The host must implement it; onAttach casts the activity to it.
		 */
		public void onFragmentLoaded();
	}

	// Container Activity must implement this interface
	public interface OnFolderChangeListener {
		/**
		 * Called after each listing with the root flag and folder name.
		 */
		public void onFolderChange(boolean isRootFolder, String currentDirName);
	}
}
