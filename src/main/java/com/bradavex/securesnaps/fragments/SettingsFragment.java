package com.bradavex.securesnaps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.SettingsBaseAdapter;
import com.bradavex.securesnaps.settings.Settings;
import com.bradavex.securesnaps.settings.SettingsDataModel;

import java.util.List;

/**
 * Shows the settings list. The host activity must implement OnSettingsSelectedListener, or
 * onAttach throws.
 */
public class SettingsFragment extends ListFragment {
    public static final String TAG = "SecureSnaps:" + SettingsFragment.class.getSimpleName();

    //position of list item that is selected
    private int position = ListView.INVALID_POSITION;

    //listener that client activity needs to implement
    private OnSettingsSelectedListener selectionListener;

    //if the saved instance has a position, change the current position
    //to be the saved one
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read only when a saved state exists. onSaveInstanceState always writes this key, so
            // a restored bundle carries it.
            position = savedInstanceState.getInt("position");
        }

        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        List<Settings> settingsList = SettingsDataModel.getInstance().getSettingsList();

        // Settings are loaded only when the shared model has none, so later starts reuse the list
        // already in SettingsDataModel. The result of loadSettings can be null, which the next
        // check covers.
        if (settingsList.isEmpty()) {
            settingsList = SettingsDataModel.getInstance().loadSettings(getActivity().getApplicationContext(),
                    SettingsDataModel.USER_SETTINGS);
        }

        if (settingsList != null) {
            ListView myList = (ListView) getActivity().findViewById(android.R.id.list);
            SettingsBaseAdapter settingsAdapter = new SettingsBaseAdapter(getActivity().getApplicationContext(),
                    settingsList);

            // An empty adapter is not attached, so the list is left without an adapter.
            if (settingsAdapter.getCount() > 0) {
                myList.setAdapter(settingsAdapter);
            }
        }
    }

    //when the fragment is attached to a activity
    //The activity has to implement OnSettingsSelectedListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //check to see if the activity correctly implemented listener
        try {
            selectionListener = (OnSettingsSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host missing the interface fails at attach
            // time rather than on the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Highlight the selected item and notify the listener
        getListView().setItemChecked(position, true);

        selectionListener.onSettingsSelected(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super  .onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("position", position);
    }

    public interface OnSettingsSelectedListener {
        // fragment calls this interface method when a setting list item
        // is clicked, passing the position of the clicked item
        public void onSettingsSelected(int position);
    }

}
