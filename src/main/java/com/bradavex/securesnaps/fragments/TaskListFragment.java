/*
 * Shows the current user's upload tasks as one list built from three lists that UserManager
 * supplies: conflicts, then active uploads, then pending uploads, with the first item of each
 * non-empty group flagged as a header. onCreateView inflates the layout, builds the adapter and
 * shows or hides the empty view. updateViews, reachable from outside through the static
 * refreshViews, reloads the same lists and pushes them into that adapter. onStart adds the
 * fragment as a SyncManager observer and registers the receiver for "updateUI". onDestroyView
 * removes both.
 */
package com.bradavex.securesnaps.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.TaskListBaseAdapter;
import com.bradavex.securesnaps.manager.model.UploadItem;
import com.bradavex.securesnaps.service.SyncManager;
import com.bradavex.securesnaps.storage.UserManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.TaskListUpdateReceiver;
import unnamed.UploadActionListener;

public class TaskListFragment extends ListFragment implements Observer {
    public static final String TAG = "SecureSnaps:" + TaskListFragment.class.getSimpleName();

    public static final int UPLOADING = 1;
    public static final int DELETE_CONFLICT = 2;
    public static final int CANCEL_UPLOAD = 3;

    /**
     * Created in onCreateView and exposed through getAdapter; updateViews pushes every reloaded
     * list into this same instance.
     */
    private TaskListBaseAdapter adapter;

    //position of list item that is selected
    private int position = ListView.INVALID_POSITION;

    /**
     * Looked up in onCreateView, so updateViews depends on onCreateView having reached that
     * lookup.
     */
    private RelativeLayout emptyView;

    private View rootView;

    private BroadcastReceiver receiver;

    /**
     * The same receiver instance is registered in onStart and unregistered in onDestroyView, which
     * is why it is built once here rather than per registration.
     */
    public TaskListFragment() {
        receiver = new TaskListUpdateReceiver(this);
    }

    /**
     * Shows the empty view when the combined list is null or empty, otherwise hides it, then hands
     * the list to the existing adapter.
     */
    private void updateViews() {
        List<UploadItem> uploadItemsList = loadUploadItems();

        if (uploadItemsList == null || uploadItemsList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.updateAdapter(uploadItemsList);
    }

    /**
     * Static accessors give code outside the class access to the private adapter and refresh
     * logic, given a fragment instance.
     */
    public static TaskListBaseAdapter getAdapter(TaskListFragment fragment) {
        return fragment.adapter;
    }

    public static void refreshViews(TaskListFragment fragment) {
        fragment.updateViews();
    }

    // Prepare list of upload items to display in ListView
    private List<UploadItem> loadUploadItems() {
        // The conflict list is used as the container for the result; the active and pending lists
        // are appended to it further down.
        List<UploadItem> allUploadsList = UserManager.getInstance(getActivity()).getCurrentUserConflictList();

        //if list is not empty then set first item as header
        if (!allUploadsList.isEmpty()) {
            // Every flag is cleared before the first item is marked, so each group ends with
            // exactly one header whatever the items held before.
            for (UploadItem item : allUploadsList) {
                item.setHeaderItem(false);
            }
            allUploadsList.get(0).setHeaderItem(true);
        }

        List<UploadItem> activeUploads = UserManager.getInstance(getActivity()).getCurrentUserActiveList();

        //if list is not empty then set first item as header
        if (!activeUploads.isEmpty()) {
            for (UploadItem item : activeUploads) {
                item.setHeaderItem(false);
            }
            activeUploads.get(0).setHeaderItem(true);
        }

        List<UploadItem> pendingUploads = UserManager.getInstance(getActivity()).getCurrentUserPendingList();

        //if list is not empty then set first item as header
        if (!pendingUploads.isEmpty()) {
            for (UploadItem item : pendingUploads) {
                item.setHeaderItem(false);
            }
            pendingUploads.get(0).setHeaderItem(true);
        }

        //combine all three lists into one
        allUploadsList.addAll(activeUploads);
        // Order is conflicts, active, pending. With 2 conflicts, 1 active and 3 pending, the
        // result has 6 items and headers at indexes 0, 2 and 3.
        allUploadsList.addAll(pendingUploads);

        return allUploadsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }

        // Any exception during setup is swallowed, so the method returns whatever rootView holds
        // at that point. That is null if inflation itself threw.
        try {
            rootView = inflater.inflate(R.layout.fragment_task_list, container, false);
            ListView myList = (ListView) rootView.findViewById(android.R.id.list);

            // Load the upload items and hook them to the list
            List<UploadItem> uploadItems = loadUploadItems();

            adapter = new TaskListBaseAdapter(getActivity(), uploadItems);
            myList.setAdapter(adapter);

            //show the empty text view if uploadItems is empty
            emptyView = (RelativeLayout) rootView.findViewById(R.id.task_list_empty_text_view);

            if (uploadItems == null || uploadItems.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            // The listener is given this fragment so it can reach the fragment through its static
            // accessors.
            adapter.setOnUploadActionListener(new UploadActionListener(this));

            setHasOptionsMenu(true);
        } catch (Exception e) {}

        return rootView;
    }

    /**
     * Only marks the row as checked; no callback is made and the position field is not changed.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Highlight the selected item
        getListView().setItemChecked(position, true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super  .onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("position", position);
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void onDestroyView() {
        //remove this fragment from observable list
        SyncManager.getInstance().deleteObserver(this);

        //un-register the broadcast receiver
        getActivity().unregisterReceiver(receiver);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        //add this fragment to list of observers
        SyncManager.getInstance().addObserver(this);

        // Register the receiver
        IntentFilter filter = new IntentFilter("updateUI");
        // Pairs with the unregister call in onDestroyView.
        getActivity().registerReceiver(receiver, filter);

        super.onStart();
    }

}
