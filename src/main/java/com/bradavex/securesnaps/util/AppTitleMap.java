/*
 * Builds a lookup from tag to title once, in the constructor, from the context's string resources,
 * and answers getTitleByViewTag from it afterwards. Titles are read from the resources in effect
 * at construction, so an existing instance does not see a later change of language. Each settings
 * id n reads settingsTitles[n - 1], so an array shorter than the largest id throws during
 * construction.
 */
package com.bradavex.securesnaps.util;

import android.content.Context;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.fragments.AboutFragment;
import com.bradavex.securesnaps.fragments.MobileDataFragment;
import com.bradavex.securesnaps.fragments.MyAccountFragment;
import com.bradavex.securesnaps.fragments.PasscodeFragment;
import com.bradavex.securesnaps.fragments.SettingsFragment;
import com.bradavex.securesnaps.fragments.TaskListFragment;
import com.bradavex.securesnaps.settings.SettingsDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Action bar titles of the pages, by fragment tag. The setting pages carry their row titles, read
 * by the SettingsDataModel ids (1 to 5, in the order of the titles array). A null or unknown tag
 * gives an empty title.
 */
public class AppTitleMap {
    private Map<String, String> titles = new HashMap<String, String>();

    public AppTitleMap(Context context) {
        String[] settingsTitles = context.getResources().getStringArray(R.array.main_activity_settings_titles);
        titles.put(SettingsFragment.TAG, context.getString(R.string.page_title_settings));
        titles.put(TaskListFragment.TAG, context.getString(R.string.menu_tasks));
        // Example: an id of 1 reads index 0, the first title in the array.
        titles.put(MyAccountFragment.TAG, settingsTitles[SettingsDataModel.MY_ACCOUNT - 1]);
        titles.put(PasscodeFragment.TAG, settingsTitles[SettingsDataModel.PASSCODE_LOCK - 1]);
        titles.put(MobileDataFragment.TAG, settingsTitles[SettingsDataModel.MOBILE_DATA_USAGE - 1]);
        titles.put(AboutFragment.TAG, settingsTitles[SettingsDataModel.ABOUT - 1]);
    }

    public String getTitleByViewTag(String tag) {
        // HashMap allows a null key in get, so a null tag reaches the empty-string fallback
        // instead of throwing.
        String title = titles.get(tag);
        return title != null ? title : "";
    }
}
