/*
 * Phone form of the container: a device that matches the boolean resource is sent to the tablet
 * activity instead. It implements the base hooks with ViewThumbnailsAllFragment as home and sets
 * the action bar per view state, and setActionBar's config chooses the options menu when it is
 * rebuilt. Opening a file pushes ViewFileFragment with the file name as the title, and finishing,
 * cancelling or swiping in the viewer is handled like back or a title refresh.
 */
package com.bradavex.securesnaps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;
import com.bradavex.securesnaps.adapters.AllFilesNavigationCustomSpinnerAdapter;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.AllFilesFragment;
import com.bradavex.securesnaps.fragments.MobileDataFragment;
import com.bradavex.securesnaps.fragments.ViewFileFragment;
import com.bradavex.securesnaps.fragments.ViewThumbnailsAllFragment;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.util.AppTitleMap;

/**
 * Container logic for activity on the phone
 * 
 */
public class ContainerPhoneActivity extends ContainerActivity implements AllFilesFragment.OnFileOpenRequestListener, AllFilesFragment.OnSyncFinishedListener,
ViewFileFragment.OnCancelDownloadListener, ViewFileFragment.OnDisplayFileFinishListener, ViewFileFragment.OnGallerySwipeListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate has already run, so the session setup happens even when this activity
		// hands off to the tablet one.
		boolean widthMatch = getResources().getBoolean(2131099654);
		if (widthMatch) {
			startActivity(new Intent(this, ContainerTabletActivity.class));
			finish();
		}
		else
			setContentView(2130903066);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Configs 3 and 4 inflate the same menu, with 4 hiding the lock item; config 2 uses
		// another menu, and any other value, such as 1 while a file is shown, inflates none.
		switch (actionBarMenu) {
		case 3: {
			getMenuInflater().inflate(2131558400, menu);
		}
			break;
		case 2:
			getMenuInflater().inflate(2131558402, menu);
			break;
		case 4:
			getMenuInflater().inflate(2131558400,	menu);
			MenuItem lockItem = menu.findItem(R.id.action_lock);
			lockItem.setVisible(false);
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		handleBackPressed(1);
	}

	@Override
	public void onFileOpenRequest() {
		// Show the name of the file to open in the ActionBar
		setActionBarFileTitle();
		// The title is set before the viewer fragment replaces the current one, and the cache is
		// updated first.
		CacheManager.updateCache(this);
		fragmentHandler.setFragment(new ViewFileFragment(), ViewFileFragment.TAG);
	}

	@Override
	public void onSyncFinished(AllFilesModel result) {
		// Nothing to do on the phone
	}

	@Override
	public void onDisplayFinish() {
		// Finishing the display is treated like the hardware back, methodID 1.
		handleBackPressed(1);
	}

	@Override
	public void onCancelDownload() {
		handleBackPressed(1);
	}
	
	@Override
	public void onGallerySwipe(String id) {
		setActionBarFileTitle();
	}
	
	/**
	 * Only used to update the ActionBar title
	 */
	private void setActionBarFileTitle(){
		// An empty title is used when no file is pending to open.
		setActionBar(ActionBarHandler.PAGE, 1, 
		FileMemoryCache.getInstance().getFileToOpen() != null ?
			FileMemoryCache.getInstance().getFileToOpen().getItem_name() : "");
	}
	
	@Override
	public void setActionBar(int viewState, int config, String title) {
		// Stored before the switch so that supportInvalidateOptionsMenu, at the end, rebuilds the
		// menu with this config.
		actionBarMenu=config;
		switch(viewState){
		case ActionBarHandler.ROOT:
			actionBarHandler.setPhoneRoot();
			break;
		case ActionBarHandler.FOLDER:
		{
			// Set up the ActionBar, only if the ViewThumbnailsAllFragment is not on its root dir.
			ViewThumbnailsAllFragment fragment = (ViewThumbnailsAllFragment) fragmentManager.findFragmentByTag(ViewThumbnailsAllFragment.TAG);
			// The folder bar is set only for a present, non-root thumbnails fragment; otherwise
			// the bar stays as it was, but the menu is still rebuilt.
			if (fragment != null && !fragment.isRootFolder()) {
				actionBarHandler.setPhoneFolder();
				// Set up the Spinner ActionBar
				Spinner spinner = ((Spinner) actionBar.getCustomView().findViewById(R.id.spinner_title));
				// The spinner comes from the custom view set by setPhoneFolder and is filled from
				// the fragment's navigation list.
				if (spinner !=null){
					AllFilesNavigationCustomSpinnerAdapter adapter = new AllFilesNavigationCustomSpinnerAdapter(this,
							2130903090, fragment.getNavigationList());
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(fragment.getNavigationSpinnerListener());
				}
			}
		}
			break;
		case ActionBarHandler.PAGE:
			actionBarHandler.setPhoneTitledPage(title);
			RobotoFont.getInstance().setRobotoTitleActionBarDefault(this);
			break;
		}
		supportInvalidateOptionsMenu();
	}
	
	@Override
	void updateActionBarForTag(String tag) {
		// The thumbnails tag picks ROOT or FOLDER; null or any other tag gives a titled page with
		// menu config 4 and the title looked up by tag.
		if (tag!=null && tag.equals(ViewThumbnailsAllFragment.TAG)){
			ViewThumbnailsAllFragment fragment = (ViewThumbnailsAllFragment) fragmentManager.findFragmentByTag(ViewThumbnailsAllFragment.TAG);
		if (fragment.isRootFolder())
			setActionBar(ActionBarHandler.ROOT, 3, "");
		else
			setActionBar(ActionBarHandler.FOLDER, 3, "");	
		}
		else{
			setActionBar(ActionBarHandler.PAGE, 4, 
					(new AppTitleMap(this)).getTitleByViewTag(tag));				
		}
	}

	@Override
	void showHomeFragment() {
		UserMemoryCache.getInstance().setAllFilesFragmentInitialState(true);
		// The stack is cleared first, and an existing thumbnails fragment is reused when it is
		// found by tag.
		fragmentHandler.clearFragmentStack();
		Fragment fragment = fragmentManager.findFragmentByTag(ViewThumbnailsAllFragment.TAG);
		if (fragment == null)
			fragment = new ViewThumbnailsAllFragment();
		fragmentHandler.setFragment(fragment, ViewThumbnailsAllFragment.TAG);
		setActionBar(ActionBarHandler.ROOT, 3, "");
	}
	
	@Override
	void closeFile() {
		// Nothing to do on the phone
	}
	
	@Override
	public void handleBackPressed(int methodID) {
		try{
			String tag = fragmentHandler.getFragmentActiveTag();
			// With no active tag the home fragment is shown; MobileDataFragment gets the
			// save-or-discard check, and other tags step back.
			if (tag!=null){
				// Check for sub_setting
				if (tag.equals(MobileDataFragment.TAG))
					handleSubSettingBack(tag);
				// for photo files and folders back button 
				else if (tag.equals(ViewThumbnailsAllFragment.TAG)){
					// Leave only on the back button and when the fragment allows it
					ViewThumbnailsAllFragment fragmentAll=  ((ViewThumbnailsAllFragment)fragmentManager.findFragmentByTag(ViewThumbnailsAllFragment.TAG));
					// Only the hardware back (1), and only when the fragment allows it, leaves the
					// app; the home button (2) does nothing on this screen.
					if (fragmentAll!=null && fragmentAll.allowBackPressed() && methodID == 1){
						// The pending download is cancelled and the cache updated before the
						// activity finishes.
						fragmentHandler.cancelDownload();
						CacheManager.updateCache(this);
						finish();
					}
				}
				else{
					setStepBack();
				}
			}
			else
				setHomeFragment();			
		}
		catch(Exception e){
		}
	}
}
