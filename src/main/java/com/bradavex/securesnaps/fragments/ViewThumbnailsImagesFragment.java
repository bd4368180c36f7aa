/*
 * Thumbnail grid over the cache's file list, with the directory label hidden. The background is
 * the first local thumbnail in the list regardless of entry type. Callers can set which directory
 * the base class refreshes through setCurrentDir.
 */
package com.bradavex.securesnaps.fragments;

import android.graphics.Bitmap;
import android.view.View;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.storage.LogManager;

public class ViewThumbnailsImagesFragment extends ViewThumbnailsFragment {
    public final static String TAG = "SecureSnaps:" + ViewThumbnailsImagesFragment.class.getSimpleName();

    /*
     * Set the current directory and reset the background state.
     */
    public void setCurrentDir(AllFilesModel entry) {
        // currentDir is the directory the base class passes to getContentRefresh on start and on
        // pull-to-refresh.
        currentDir = entry;
        backgroundSet = false;  
    } 
     
    @Override
    public void onStart() {
        // Hide directory name
        currentDirView.setVisibility(View.GONE);
        
        super.onStart();
    }
    
    @Override
    protected void refreshPreviewList() {       
        previewList = FileMemoryCache.getInstance().getAllFilesList();
    }
    
    @Override
    protected Bitmap getBackgroundImage() {
        if (previewList != null && ! previewList.isEmpty()) {
            try {
                for (AllFilesModel file : previewList)
                {
                    // Unlike the all-items fragment, no type check is made, so the first entry of
                    // any type with a thumbnail is used.
                    if (file.getLocalData() != null && file.getLocalData().getThumbnail() != null) {
                        return file.getLocalData().getThumbnail();
                    }
                }
            } catch (Exception e) {
                LogManager.add(TAG, "Thumbnail not found", e, false, null);
            }
        }
        return null;
    }
}
