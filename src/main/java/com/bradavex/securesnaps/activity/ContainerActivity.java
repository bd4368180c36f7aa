/*
 * Drives the app's screen flow from one shared state in AppStateCache. Lifecycle callbacks and
 * results from the login, passphrase, passcode, camera, gallery and settings activities set that
 * state. navigateByState, run from onPostResume, turns the state into the next screen to launch or
 * into the home fragment. Capture and import are gated by a file quota: when the maximum is
 * unknown, GET_PREFS is requested and the Observer callback stores the counts and retries.
 * Subclasses supply the action bar, the home fragment and back handling through the abstract
 * hooks.
 */
package com.bradavex.securesnaps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;
import com.bradavex.securesnaps.activity.handler.FragmentHandler;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.ServerApiMethod;
import com.bradavex.securesnaps.api.ServerApiRequest;
import com.bradavex.securesnaps.api.ServerApiRequestManager;
import com.bradavex.securesnaps.api.ServerApiSyncMessage;
import com.bradavex.securesnaps.api.model.file.GetPrefsModel;
import com.bradavex.securesnaps.api.response.GetPrefsResponse;
import com.bradavex.securesnaps.cache.AppStateCache;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.AllFilesFragment;
import com.bradavex.securesnaps.fragments.PasscodeFragment;
import com.bradavex.securesnaps.fragments.SettingsFragment;
import com.bradavex.securesnaps.fragments.SubSettingFragment;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.image.BitmapHelper;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.manager.ErrorManager;
import com.bradavex.securesnaps.manager.RefreshServerTokenManager;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.settings.Settings;
import com.bradavex.securesnaps.settings.SettingsDataModel;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.storage.DatabaseManager;
import com.bradavex.securesnaps.storage.FileManager;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import java.util.Observable;
import java.util.Observer;

import unnamed.AlertStepBackClickListener;
import unnamed.ContainerStateReceiver;
import unnamed.DialogCancelClickListener;
import unnamed.PasscodeFragmentOpenClickListener;
import unnamed.SettingsSaveClickListener;

/**
 * Base container logic for the main activity
 * 
 */
public abstract class ContainerActivity extends BaseActivity implements AllFilesFragment.OnFolderChangeListener, AllFilesFragment.OnFragmentLoadedListener, PasscodeFragment.OnSetPasscodeListener, SettingsFragment.OnSettingsSelectedListener, Observer {

	public static final String TAG = "SecureSnaps:" + ContainerActivity.class.getSimpleName();
	/**
	 * Request code for PasscodeUnlockActivity; the other request codes are literals: 1 login, 2
	 * passphrase, 4 camera, 5 gallery, 6 settings activity.
	 */
	public static final int PASSCODE_UNLOCK_ACTIVITY = 3;
	/**
	 * Registered in every onStart and unregistered in every onStop, for connectivity, screen-off,
	 * dreaming and "logoutUser" broadcasts.
	 */
	private BroadcastReceiver stateReceiver = new ContainerStateReceiver(this); 
	/**
	 * Last config passed to setActionBar by a subclass; the phone subclass reads it to choose
	 * which options menu to inflate.
	 */
	int actionBarMenu = 3;
	/**
	 * True while the camera or gallery picker started here is open, so onStop keeps the session
	 * alive; it is reset when result 4 or 5 arrives.
	 */
	private boolean launchingExternal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Instantiate Crashlytics functionality
		Crashlytics.start(this);
		ActionBarHandler.clear();
		actionBarHandler = ActionBarHandler.getInstance(actionBar);
		FragmentHandler.clear();
		fragmentHandler = FragmentHandler.getInstance(fragmentManager);
		// Delete interrupted upload tasks
		DatabaseManager.getInstance(this).deleteUploadTasksPending();
		DatabaseManager.getInstance(this).deleteUploadTasksActive();
		DatabaseManager.getInstance(this).deleteUploadTasksInvalid();
		// Starting in LOGIN makes the first onPostResume launch LoginActivity through
		// navigateByState.
		AppStateCache.getInstance().setState(AppStateCache.LOGIN);
	}

	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// ACTION_DREAMING_STARTED exists only from API 17, so it is added conditionally.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			filter.addAction(Intent.ACTION_DREAMING_STARTED);
		filter.addAction("logoutUser");
		registerReceiver(stateReceiver, filter);
		// Lets update() receive server replies; java.util.Observable ignores a repeat add when
		// onStop kept the observer during an external launch.
		SyncManager.getInstance().addObserver(this);
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Clear old cache folders left from this app
		CacheManager.clearOldCache(getApplicationContext());
		// Update cache only when no file is in use
		if(!FileMemoryCache.getInstance().isFileInUse()){
			CacheManager.updateCache(this);
		}
		super.onResume();
	}

	/**
	 * Navigation runs here rather than in onResume so that a state set by onActivityResult, which
	 * Android delivers before onResume, is acted on.
	 */
	@Override
	protected void onPostResume() {
		navigateByState();
		super.onPostResume();
	}

	@Override
	protected void onStop() {
		// While the camera or gallery is in front, actions, state and the observer are left as
		// they are, so returning does not force a passcode or logout.
		if(!launchingExternal) {
			// Cancel current actions
			ActionManager.getInstance(this).cancelActions();
			// Set app to background state
			AppStateCache.getInstance().setState(AppStateCache.BACKGROUND);
			SyncManager.getInstance().deleteObserver(this);
		}
		unregisterReceiver(stateReceiver);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Clear session data
		clearSession();
		super.onDestroy();
	}

	/**
	 * Static entry that lets other classes re-run state navigation on a given instance.
	 */
	public static void refreshNavigation(ContainerActivity activity)
	{
		activity.navigateByState();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// If Login activity
			if(requestCode == 1) {
				// Login result 1 means logged in, 2 means login is shown again on the next
				// navigation, and any other code closes the activity.
				switch(resultCode) {
				case 1:
					AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
					break;
				case 2:
					AppStateCache.getInstance().setState(AppStateCache.LOGIN);
					break;
				default:
					finish();
					break;
				}
			}
			// If Passphrase activity
			else if(requestCode == 2) {
				// Passphrase result 2 reopens the passphrase screen through VALIDATION, and 4 logs
				// out.
				switch(resultCode) {
				case 1:
					AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
					break;
				case 2:
					AppStateCache.getInstance().setState(AppStateCache.VALIDATION);
					break;
				case 4:
					AppStateCache.getInstance().setState(AppStateCache.LOGOUT);
					break;
				default:
					finish();
					break;
				}
			}
			// If Passcode activity
			else if(requestCode == PASSCODE_UNLOCK_ACTIVITY) {
				// A status extra takes precedence; a status not listed leaves the state unchanged.
				if(data!=null && data.hasExtra("status")){
					switch(data.getIntExtra("status", -1)) {
					case PasscodeUnlockActivity.STATUS_USE_PASSCODE:
					case PasscodeUnlockActivity.STATUS_NO_PASSCODE:
					case PasscodeUnlockActivity.STATUS_UNLOCKED:
						AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
						break;
					case PasscodeUnlockActivity.STATUS_LOGOUT:
						AppStateCache.getInstance().setState(AppStateCache.LOGOUT);
						break;
					case PasscodeUnlockActivity.STATUS_LOCKED:
						AppStateCache.getInstance().setState(AppStateCache.PASSCODE);
						break;
					}
				}
				else{
					// Without a status, set, change and reset requests return to ACTIVE, while a
					// check stays in PASSCODE so the unlock screen opens again.
					switch(AppStateCache.getInstance().getPasscodeRequest()){
					case PasscodeUnlockActivity.REQUEST_RESET:
					case PasscodeUnlockActivity.REQUEST_SET:
					case PasscodeUnlockActivity.REQUEST_CHANGE:
						AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
						break;
					case PasscodeUnlockActivity.REQUEST_CHECK:
						AppStateCache.getInstance().setState(AppStateCache.PASSCODE);
						break;
					}
				}
				// Clearing the request makes the next PASSCODE navigation default to
				// REQUEST_CHECK.
				AppStateCache.getInstance().setPasscodeRequest(0);
			}
			// If Camera activity
			else if(requestCode == 4){
				launchingExternal = false;
				if(resultCode == CameraActivity.LOGOUT){
					AppStateCache.getInstance().setState(AppStateCache.LOGOUT);
				}
				else{
					AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
					// RESULT_OK shows the same three-string notification as the quota dialog in
					// startCaptureOrImport.
					if(resultCode == Activity.RESULT_OK){
						new AlertManager(this).showNotificationDialog(getString(2131427394), getString(2131427500),
								getString(2131427366));
					}
				}
			}
			// Image select from gallery
			else if(requestCode == 5) {
				launchingExternal = false;
				if(resultCode == Activity.RESULT_OK){
					String filePath = FileManager.getGalleryImagePath(this, data);
					if(filePath != null){
						int angle = BitmapHelper.rotationForImage(this, data.getData());
						// Start upload of selected image
						UploadItem uItem = new UploadItem(1, UploadItem.SOURCE_FILE, null, filePath); 
						// The original name is the text after the last slash, e.g.
						// "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with no slash is kept whole,
						// since lastIndexOf returns -1.
						uItem.setNameOriginal(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
						uItem.setRotation(angle);
						ActionManager.getInstance(this).startUpload(uItem);
						// Counting the file locally lets the quota check in startCaptureOrImport
						// see it without another GET_PREFS request.
						UserMemoryCache.getInstance().setFileNumCurrent(UserMemoryCache.getInstance().getFileNumCurrent() + 1);
						Toast.makeText(this, getString(2131427492), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(this, getString(2131427490), Toast.LENGTH_SHORT).show();
					}
					AppStateCache.getInstance().setState(AppStateCache.ACTIVE);
				}
				else if(resultCode == Activity.RESULT_CANCELED){
					AppStateCache.getInstance().setState(AppStateCache.ACTIVE);	
				}
			}
			// Settings activity result
			else if(requestCode == 6) {
				// Any return from a settings activity logs the user out.
				AppStateCache.getInstance().setState(AppStateCache.LOGOUT);	
			}
		}
		catch(Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		switch (item.getItemId()){
		case android.R.id.home:
			// The home button passes 2 and the hardware back passes 1, so subclasses can treat
			// them differently.
			handleBackPressed(2);
			break;
		case R.id.action_oriented:
			showHomeFragment();
			break;
		case R.id.action_settings:
			if (fragmentHandler.setFragmentSettings())
				setActionBar(ActionBarHandler.PAGE, 4, getString(2131427365));
			break;
		case R.id.action_encrypt:
			startCaptureOrImport("capture");
			break;
		// This item logs out at once: navigateByState clears the session and then reopens login.
		case 2131296470:
			AppStateCache.getInstance().setState(AppStateCache.LOGOUT);	
			navigateByState();
			break;
		case R.id.action_tasks:	
			fragmentHandler.setFragment(new TaskListFragment(), TaskListFragment.TAG);
			updateActionBarForTag(TaskListFragment.TAG);
			break;
		case R.id.action_import:
			startCaptureOrImport("import");
			break;
		// The file is closed and the default handling still runs.
		case R.id.action_nonoriented:
			closeFile();
			// falls through
		default:
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void startCaptureOrImport(String request){
		// A maximum of 0 is treated as a quota that is not loaded yet; update() later passes the
		// GET_PREFS reply's sync id back into this method. With a current count of 9 and a maximum
		// of 10 the capture starts, and at 10 of 10 the dialog is shown.
		if(UserMemoryCache.getInstance().getFileNumMax() == 0) {
			ServerApiRequestManager.getInstance(this).getPrefs(request, null);
		}
		else if(UserMemoryCache.getInstance().getFileNumCurrent() < UserMemoryCache.getInstance().getFileNumMax()) {
			// Set before launching so that onStop, which follows, does not move the app to
			// BACKGROUND.
			launchingExternal = true;
			if(request.equals("capture")) {
				Intent imgIntent = new Intent(this, CameraActivity.class);
				startActivityForResult(imgIntent, 4);
			}
			else if(request.equals("import")) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				// The chooser result arrives as request 5; a request other than "capture" or
				// "import" launches nothing.
				startActivityForResult(Intent.createChooser(intent, getString(2131427414)), 5);
			}
		}
		else {
			new AlertManager(this).showNotificationDialog(getString(2131427394), getString(2131427500),
					getString(2131427366));
		}
	}

	private void navigateByState() {
		// BACKGROUND and LOGOUT recurse after changing the state, e.g. BACKGROUND without a
		// passcode lock goes to LOGOUT, then clears the session, then goes to LOGIN and starts the
		// login screen.
		switch(AppStateCache.getInstance().getState()){
		case AppStateCache.LOGIN:
			startLogin();
			break;
		case AppStateCache.VALIDATION:
			Intent passIntent = new Intent(getApplicationContext(), PassphraseActivity.class);
			startActivityForResult(passIntent, 2);
			break;
		case AppStateCache.ACTIVE:
			// The home fragment is set only on an empty back stack, so returning from a passcode
			// check keeps the current screen.
			if(fragmentManager.getBackStackEntryCount() == 0)
				setHomeFragment();
			// error logs saved while offline go out once the user is in
			ErrorManager.getInstance(this).sendErrorDelayed(new AlertManager(this));
			break;
		case AppStateCache.BACKGROUND:
			if(SharedPreferencesManager.getInstance(getApplicationContext()).isPasscodeLockActivated()){
				AppStateCache.getInstance().setState(AppStateCache.PASSCODE);	
			}
			else
				AppStateCache.getInstance().setState(AppStateCache.LOGOUT);
			navigateByState();
			break;
		case AppStateCache.PASSCODE:
			int code = AppStateCache.getInstance().getPasscodeRequest();
			// A request of 0 means none is pending, so a plain unlock check is sent.
			code = (code==0) ? PasscodeUnlockActivity.REQUEST_CHECK : code;
			Intent unlockIntent = new Intent(getApplicationContext(), PasscodeUnlockActivity.class);
			unlockIntent.putExtra("requestCode", code);
			startActivityForResult(unlockIntent, PASSCODE_UNLOCK_ACTIVITY);
			break;
		case AppStateCache.LOGOUT:
			clearSession();
			AppStateCache.getInstance().setState(AppStateCache.LOGIN);	
			navigateByState();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPressed(1);
	}
	
	public void setHomeFragment() {
		showHomeFragment();
	}

	public void setStepBack() {
		// The tag returned by the handler updates the action bar; super.onBackPressed skips this
		// class's override, which would route back into handleBackPressed.
		String fragmentTag = fragmentHandler.setStepBack();
		updateActionBarForTag(fragmentTag);
		super.onBackPressed();
	}

	/**
	 * Device-specific hooks that subclasses implement.
	 */
	abstract void showHomeFragment();
	abstract void updateActionBarForTag(String tag);
	abstract void closeFile();
	
	private void startLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Used when logging out or exiting the application
	 */
	private void clearSession() {
		// Runs from onDestroy and on LOGOUT navigation, so the next launch must log in again.
		try {
			// Mark the user as not logged in to force re-login
			SharedPreferencesManager.getInstance(this).setUserSuccessfullyLogged(false);
			// Clear all refresh token items
			RefreshServerTokenManager.getInstance(getApplicationContext()).clear();
			// Clear the settings list
			SettingsDataModel.getInstance().getSettingsList().clear();
			// Clear all ServerDataCache
			ServerDataCache.getInstance().clear();
			// Clear cache state
			FileMemoryCache.getInstance().clear();
			// Clear user cache state
			UserMemoryCache.getInstance().clear();
			// Delete upload tasks
			DatabaseManager.getInstance(this).deleteUploadTasksPending();
			DatabaseManager.getInstance(this).deleteUploadTasksActive();
			DatabaseManager.getInstance(this).deleteUploadTasksInvalid();
			// Clear the fragment stack
			fragmentHandler.clearFragmentStack();
		}
		catch(Exception e) {
		}
	}

	public abstract void setActionBar(int viewState, int config, String title);

	/**
	 * Handle the Back Press event according to configuration/application state
	 */
	abstract void handleBackPressed(int methodID);

	/**
	 * Handles the Back press for a subsetting menu, it lets the user choose to save the 
	 * modified subsetting if changes were performed, or to dismiss the modified settings
	 */
	void handleSubSettingBack(String tag) {
		// If the SubSettingFragment had modified the original setting passed to it, do some processing
		SubSettingFragment fragment = (SubSettingFragment) fragmentManager.findFragmentByTag(tag);
		// A changed setting opens a yes/no dialog whose positive button gets the fragment and the
		// alert, and whose negative button gets the alert; an unchanged setting steps back at
		// once.
		if(fragment.isSettingChanged()){
			final AlertManager confirmSaveAlert = new AlertManager(this);
			confirmSaveAlert.showYesNoAlertNotification(getString(2131427376), getString(2131427375));
			Button yesButton = confirmSaveAlert.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_POSITIVE);
			yesButton.setOnClickListener(new SettingsSaveClickListener(this, fragment, confirmSaveAlert));
			Button noButton = confirmSaveAlert.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
			noButton.setOnClickListener(new AlertStepBackClickListener(this, confirmSaveAlert));
		}
		// Setting was not modified, pop-out back
		else{
			setStepBack();
		}
	}

	private void showPasscodeTurnedOffDialog()
	{
		boolean isTurnedOff = SharedPreferencesManager.getInstance(getApplicationContext()).isPasscodeLockTurnedOff();
		// The flag is reset before the dialog is built, so the notice appears once per turn-off.
		if(isTurnedOff) {
			// Reset the flag and refresh the passcode setting in the list
			SharedPreferencesManager.getInstance(getApplicationContext()).setPasscodeLockTurnedOff(false);
			SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(getApplicationContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(2131427431)).setTitle(getString(2131427433))
			.setCancelable(false)
			.setPositiveButton(getString(2131427434), new PasscodeFragmentOpenClickListener(this))
			.setNegativeButton(getString(2131427432), new DialogCancelClickListener(this))
			.show();
		}
	}

	/**
	 * Opens the passcode screen for the given passcode request
	 */
	@Override
	public void onSetPasscode(Bundle bundle) {
		AppStateCache.getInstance().setState(AppStateCache.PASSCODE);	
		// Storing the bundle's "request" value makes the PASSCODE navigation send it instead of
		// REQUEST_CHECK.
		AppStateCache.getInstance().setPasscodeRequest(bundle.getInt("request"));
		navigateByState();
	}
	
	@Override
	public void onFragmentLoaded() {
		// Notify the user if the passcode lock was turned off
		showPasscodeTurnedOffDialog();
	}

	/**
	 * Callback used to set the ActionBar when the folder changes
	 */
	@Override
	public void onFolderChange(boolean isRoot, String folderId) {
		// Both branches use menu config 3; only the view state differs.
		if(isRoot)
			setActionBar(ActionBarHandler.ROOT, 3, "");	
		else
			setActionBar(ActionBarHandler.FOLDER, 3, "");
	}

	/**
	 * Callback from SettingsFragment used to open the selected setting page
	 */
	@Override
	public void onSettingsSelected(int position) {
		
		// The position indexes SettingsDataModel's list; disabled entries are ignored, and a
		// fragment is preferred over an activity.
		Settings setting = SettingsDataModel.getInstance().getSettingsList().get(position);
		if (setting.isEnabled()) {
			int fragID = setting.getId();
			Fragment fragment = setting.getFragment(fragID);
			Intent intent;
			// If the setting page is to be open on a Fragment
			if (fragment != null) {
				fragmentHandler.setFragment(fragment, setting.getFragmentTag());
				setActionBar(ActionBarHandler.PAGE, setting
						.getActionBarMenu(), setting.getTitle());
			}
			// Else on a different activity
			else {
				// Start activity for the selected setting
				intent = setting.getIntent(this, fragID);
				if (intent != null) {
					// Request 6 means onActivityResult logs out on any result from this activity.
					startActivityForResult(intent, 6);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only a GET_PREFS message with code 0 is handled, and the quota is applied only when
		// ErrorManager returns NONE.
		if(data instanceof ServerApiSyncMessage){
			ServerApiSyncMessage message = (ServerApiSyncMessage)data;
			if(message.getApiMethod() == ServerApiMethod.GET_PREFS && message.getMessageCode() == 0){
				GetPrefsResponse response = (GetPrefsResponse)message.getWhat();
				ErrorManager errManager = ErrorManager.getInstance(this);
				switch(errManager.parseResponse(response.getErr(), new ServerApiRequest(message.getSyncId(), message.getApiMethod(), null), new AlertManager(this))){
				case ErrorManager.NONE:
					GetPrefsModel prefs=response.getData();
					UserMemoryCache.getInstance().setFileNumCurrent(prefs.getNumber_of_files());
					UserMemoryCache.getInstance().setFileNumMax(prefs.getMax_files_number());
					// The counts are stored first so the retried check compares the server values.
					startCaptureOrImport(message.getSyncId());
					break;
				}
			}
		}
	}
}
