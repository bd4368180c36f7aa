/*
 * Fragment that shows every item the file cache holds in the thumbnail grid, using the cache's
 * full item list. Its background is the thumbnail of the first entry whose type is "f" and that
 * has local data with a thumbnail.
 */
package com.bradavex.securesnaps.fragments;

import android.graphics.Bitmap;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.storage.LogManager;

public class ViewThumbnailsAllFragment extends ViewThumbnailsFragment {
    public final static String TAG = "SecureSnaps:" + ViewThumbnailsAllFragment.class.getSimpleName();
    
    @Override
    public void onStart() { 
        // Content is loaded before super.onStart, which registers the update receiver, may start a
        // refresh and sets the background views from the current list.
        loadContent();
        
        super.onStart();
    }
    
    @Override
    protected void refreshPreviewList() {       
        previewList = FileMemoryCache.getInstance().getAllItemsList();
    }
    
    @Override
    protected Bitmap getBackgroundImage() {
        if (previewList != null && ! previewList.isEmpty()) {
            try {
                for (AllFilesModel file : previewList)
                {
                    // Only entries of type "f" qualify; entries of any other type are skipped even
                    // when they carry a thumbnail.
                    if (file.getType().equals("f") && file.getLocalData() != null && file.getLocalData().getThumbnail() != null) { 
                        return file.getLocalData().getThumbnail();
                    }
                }
            } catch (Exception e) {
                // A failure while scanning is logged and falls through to null, which the base
                // class treats as having no background image.
                LogManager.add(TAG, "Thumbnail not found", e, false, null);
            }
        }
        return null;
    }
}
