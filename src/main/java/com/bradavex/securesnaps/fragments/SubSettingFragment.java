package com.bradavex.securesnaps.fragments;

import android.support.v4.app.Fragment;

/**
 * Base class for all Fragment that the user can change the settings of. It extends
 * Android Support Library Fragment class.
 * <br></br>
 * Provides an abstract method saveSettings() so that each of the fragments that extend this can use it to save
 * the user settings
 *
 */
public abstract class SubSettingFragment extends Fragment {
    /**
     * Starts false and changes only through setSettingChanged. Nothing in this class resets it
     * after saveSettings.
     */
    private boolean settingChanged = false;

    public SubSettingFragment() {}

    /**
     * Each subclass persists its own settings. This base class never calls it.
     */
    public abstract void saveSettings();

    public boolean isSettingChanged() {
        return settingChanged;
    }

    public void setSettingChanged(boolean settingChanged) {
        this.settingChanged = settingChanged;
    }
}
