/*
 * Abstract grid screen for file thumbnails that subclasses adapt by choosing the preview list
 * (refreshPreviewList) and the background bitmap (getBackgroundImage). onCreateView inflates the
 * layout, the pull-to-refresh view and the grid, and binds the grid to an adapter. While the
 * fragment is started, a receiver listens for "updateUI" broadcasts. onStart also triggers one
 * refresh when the cache flags a new upload. updateLayoutData reloads the list from the subclass,
 * pushes it into the adapter and sets the background views to one of three states. A long press on
 * a non-"d" entry opens a yes/no delete dialog.
 */
package com.bradavex.securesnaps.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.ThumbImageAdapter;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.RobotoFont;

import unnamed.CancelDeleteThumbnailListener;
import unnamed.DeleteFileClickListener;
import unnamed.ThumbnailsUpdateReceiver;

public abstract class ViewThumbnailsFragment extends AllFilesFragment implements OnRefreshListener, OnItemLongClickListener  {
    
    public final static String TAG = "SecureSnaps:" + ViewThumbnailsFragment.class.getSimpleName();
    
    protected GridView gridview;
    /**
     * Set to true when the faded custom background is shown, and set back to false by
     * contentRefreshUpdateLayout and by subclasses when the directory changes.
     */
    protected boolean backgroundSet = false;
    
    protected ImageView bgdImage;
    protected ImageView bgdImageCustom;
    protected TextView folderContentEmpty;
    
    /**
     * Holds the list currently shown; updateAdapter and updateLayoutData hand it new lists through
     * update.
     */
    public ThumbImageAdapter adapter;

    /**
     * Registered in onStart and unregistered in onStop, so it receives broadcasts only while the
     * fragment is started.
     */
    BroadcastReceiver updateReceiver = new ThumbnailsUpdateReceiver(this);
    
    /**
     * Static wrapper that lets code outside this class run the private background update on a
     * given fragment.
     */
    public static void updateBackground(ViewThumbnailsFragment fragment) {
        fragment.updateBackgroundViews();
    }
    
    /**
     * Pushes the current previewList without reloading it from the cache; adapter is assigned in
     * onCreateView, so this must not run before that.
     */
    public void updateAdapter() {
        adapter.update(previewList); 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the saved position when the view is recreated.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }
        
        setHasOptionsMenu(true);        
        View view = inflater.inflate(R.layout.fragment_content, container, false);
       
        LayoutInflater inflateLoader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the loader view stays detached until some other code
        // attaches it.
        loaderView = inflateLoader.inflate(R.layout.fragment_dialog_loader, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(2131165216, 2131165217, 2131165218, 2131165219);
        
        // Set folder name
        currentDirView = (TextView) view.findViewById(R.id.textDirLocation);
        RobotoFont.getInstance().setRobotoFont(currentDirView, RobotoFont.ROBOTO_REGULAR_ID);

        gridview = (GridView) view.findViewById(R.id.folder_content);
        // The adapter starts with whatever previewList holds at creation, possibly null; later
        // lists reach it through update.
        adapter = new ThumbImageAdapter(getActivity(), previewList);
        gridview.setAdapter(adapter);
        gridview.setOnItemLongClickListener(this);
        gridview.setOnItemClickListener(this);
        gridview.setOnScrollListener(this);
        
        bgdImage = (ImageView) view.findViewById(R.id.backgroundImage);
        bgdImageCustom = (ImageView) view.findViewById(R.id.backgroundImageCustom);
        folderContentEmpty = (TextView) view.findViewById(R.id.folderContentEmpty);

        return view;  
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        mCallbackFragmentLoaded.onFragmentLoaded();
    }
    
    @Override
    public void onStart() { 
        // Must stay paired with the unregister call in onStop; registering again without
        // unregistering would leave a leaked receiver.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("updateUI"));

        if (FileMemoryCache.getInstance().isNewFileUploaded()) {
            // The flag is cleared before the refresh, so one upload triggers at most one refresh
            // here.
            FileMemoryCache.getInstance().setNewFileUploaded(false);
            getContentRefresh(currentDir, REFRESH);
        }
        // Runs before super.onStart so the empty-folder or background state matches the list
        // already held.
        updateBackgroundViews();
        
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(updateReceiver);

        super.onStop();
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh counts only when the grid is scrolled to the top. The spinner, which the
        // pull has already started, stays only when getContentRefresh returns true.
        if (gridview != null && gridview.getFirstVisiblePosition() == 0) {
            mSwipeRefreshLayout.setRefreshing(getContentRefresh(currentDir, REFRESH));
        } 
    }
    
    @Override
    public void updateLayoutData() {
        try {
            // The subclass decides which cache list is shown.
            refreshPreviewList();
            
            // Both may still be null if this is called before onCreateView or before any list is
            // loaded.
            if (adapter != null && previewList != null) {
                adapter.update(previewList); 
            }
            updateBackgroundViews();
            
            // After the refresh button, the grid jumps back to the first item once, and the flag
            // is cleared so later updates keep the scroll position.
            if (isRefreshBtnClicked) {
                if (gridview != null)
                    gridview.setSelection(0);
                isRefreshBtnClicked = false;
            }
            
            // Data has arrived, so the spinner started by onRefresh is stopped here.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false); 

        } catch (Exception e) {
            // Ignore
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        // pos indexes previewList directly, so the adapter must show this same list in the same
        // order.
        AllFilesModel entry = previewList.get(pos);
        // Entries of type "d" get no dialog, but the press is still consumed because the method
        // returns true.
        if (! entry.getType().equals("d")) {
            AlertManager alertManager = new AlertManager (getActivity());
            alertManager.showYesNoAlertNotification(getActivity().getString(R.string.delete), "Delete file?");        
            // The buttons are fetched after the dialog is shown. Setting their click listeners
            // directly replaces the dialog's default handlers, so each listener gets alertManager
            // to act on the dialog itself.
            Button btnNo = alertManager.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_NEGATIVE);        
            Button btnYes = alertManager.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_POSITIVE);
           
            btnYes.setOnClickListener(new DeleteFileClickListener(this, entry, alertManager));
            btnNo.setOnClickListener(new CancelDeleteThumbnailListener(this, alertManager));

        }
        // Returning true stops the grid from also treating the long press as a regular item click.
        return true;
    }
    
    @Override
    protected void contentRefreshUpdateLayout(boolean isRefresh) {
      // Clears the flag so the background counts as not yet set after content refreshes.
      backgroundSet = false;
    }

    /*
     * Set visibility of background ImageViews.
     */
    private void updateBackgroundViews() {
        // Called from onStart and updateLayoutData; before onCreateView the views are null and
        // nothing happens.
        if (folderContentEmpty == null || bgdImageCustom == null || bgdImage == null)
            return;
        
        // Three states: a thumbnail exists, the list is null or empty, or the list has items but
        // none has a thumbnail. getBackgroundImage is evaluated again below to set the bitmap.
        if (getBackgroundImage() != null) // Folder is not empty
        {
            folderContentEmpty.setVisibility(View.INVISIBLE);
            bgdImageCustom.setVisibility(View.VISIBLE);
            bgdImage.setVisibility(View.INVISIBLE);
            
            // Create transparent background image
            bgdImageCustom.setImageBitmap(getBackgroundImage());
            // setAlpha(float) exists only from Honeycomb on; older versions take an int from 0 to
            // 255, where 25 gives about 25/255 ≈ 0.098, close to the 0.1 used above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                bgdImageCustom.setAlpha(0.1f);
            else
                bgdImageCustom.setAlpha(25);
                
            backgroundSet = true;
        } else if (previewList == null || previewList.isEmpty()) {
            folderContentEmpty.setVisibility(View.VISIBLE);
            bgdImageCustom.setVisibility(View.INVISIBLE);
            bgdImage.setVisibility(View.VISIBLE);

        } else {
            // Items exist but none has a thumbnail, so all three views are hidden.
            folderContentEmpty.setVisibility(View.INVISIBLE);
            bgdImageCustom.setVisibility(View.INVISIBLE);
            bgdImage.setVisibility(View.INVISIBLE);
        }  
    }
   
    /**
     * Returns the bitmap to fade behind the grid, or null when there is none.
     */
    protected abstract Bitmap getBackgroundImage();
}
