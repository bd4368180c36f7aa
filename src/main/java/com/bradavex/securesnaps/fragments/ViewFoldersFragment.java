/*
 * Shows the folder list with the loading and refresh logic inherited from AllFilesFragment.
 * onCreateView builds a swipe-to-refresh list whose FolderArrayAdapter is backed by the inherited
 * previewList. onStart calls the inherited loadContent. The overridden hooks fill in the
 * folder-specific parts: refreshPreviewList takes the folder list from FileMemoryCache,
 * updateLayoutData pushes it into the adapter and finishes a refresh, and addFooter and
 * removeFooter show or hide the loading footer row.
 */
package com.bradavex.securesnaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.FolderArrayAdapter;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.RobotoFont;

import unnamed.RemoveFooterRunnable;

public class ViewFoldersFragment extends AllFilesFragment implements OnRefreshListener
{
    public static final String TAG = "SecureSnaps:" +
            ViewFoldersFragment.class.getSimpleName();

    private ListView listView;

    //adapter for the folders displayed in the list
    private FolderArrayAdapter folderAdapter;

    /**
     * Static accessor so code outside the class can reach the private list view, given a fragment
     * instance.
     */
    public static ListView getFolderListView(ViewFoldersFragment fragment) {
        return fragment.listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_view_folders, container, false);
        loaderView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.load_more_view, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_style_color_scheme_blue,
                R.color.refresh_style_color_scheme_red, R.color.refresh_style_color_scheme_green,
                R.color.refresh_style_color_scheme_orange);

        // Set the font of the current directory view
        currentDirView = (TextView) rootView.findViewById(R.id.current_directory_text_view);
        RobotoFont.getInstance().setRobotoFont(currentDirView, RobotoFont.ROBOTO_REGULAR_ID);

        listView = (ListView)rootView.findViewById(android.R.id.list);
        // Adding a footer before setAdapter lets the ListView wrap the adapter, so addFooter can
        // add the loader again later. It is removed at once until loading is needed.
        listView.addFooterView(loaderView);
        folderAdapter = new FolderArrayAdapter(getActivity().getApplicationContext(),
                R.layout.row_layout, previewList);
        listView.setAdapter(folderAdapter);
        listView.removeFooterView(loaderView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        loadContent();

        super.onStart();
    }

    @Override
    public void onRefresh() {
        // Keep the refresh indicator only at the top of the list and when a refresh was started
        mSwipeRefreshLayout.setRefreshing(listView.getFirstVisiblePosition() == 0 &&
                getContentRefresh(currentDir, REFRESH));
    }

    @Override
    protected void updateLayoutData() {
        try {
            // Refresh the preview list
            refreshPreviewList();

            // Null checks guard calls made before onCreateView has built the adapter or before any
            // list has been loaded.
            if (folderAdapter != null && previewList != null) {
                // Pass the file to adapter to notify the ListView
                folderAdapter.update(previewList);
            }

            // Scroll list to top via button
            if (isRefreshBtnClicked) {
                // After a refresh started from the refresh button, the list returns to its top and
                // the flag is reset so later updates keep their scroll position.
                listView.setSelection(0);
                isRefreshBtnClicked = false;
            }

            mCallbackSync.onSyncFinished(currentDir);

            if (listView != null && folderAdapter != null &&
                    folderAdapter.getCount() > 0) {
                // Footer handling is queued on the list's message queue with this fragment rather
                // than done inline, and only when the adapter has rows.
                listView.post(new RemoveFooterRunnable(this));
            }

            // The spinner is stopped last, after every other step of the update has run; any
            // exception skips it.
            mSwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }
    }

    @Override
    protected void contentRefreshUpdateLayout(boolean posted) {
        // The footer is added only when the refresh was actually posted.
        if (posted) {
            addFooter();
        }
    }

    @Override
    protected void addFooter() {
        // Checking for zero footers stops the loader from being added twice; the adapter is then
        // notified so the list redraws.
        if (listView != null && listView.getFooterViewsCount() == 0 && loaderView != null){
            listView.addFooterView(loaderView);
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void removeFooter(){
        // The footer is removed only if one is present, followed by the same adapter notification.
        if (listView != null && listView.getFooterViewsCount() != 0 && loaderView != null) {
            listView.removeFooterView(loaderView);
            folderAdapter.notifyDataSetChanged();
        }
    }

    // Load the folders list from the cache
    @Override
    protected void refreshPreviewList() {
        // Replaces the inherited previewList with the cache's folder list; updateLayoutData then
        // hands it to the adapter.
        previewList = FileMemoryCache.getInstance().getAllFoldersList();
    }

}
