/*
 * Builds and keeps the single list of settings rows, pairing a fixed id order with string and icon
 * resource arrays by index. loadSettings rebuilds that list in place and returns it. The two
 * refresh methods later patch the same row objects when the passcode or security preference
 * changes, so callers holding the list see the updates without reloading. The list stays empty
 * until loadSettings runs with USER_SETTINGS.
 */
package com.bradavex.securesnaps.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.storage.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsDataModel {

  /**
   * Selector for loadSettings and resolveBlockTitle; it shares the value 1 with MY_ACCOUNT, but
   * the two are switched on in separate places.
   */
  public static final int USER_SETTINGS = 1;

  public static final int MY_ACCOUNT = 1;
  public static final int PASSCODE_LOCK = 2;
  public static final int MOBILE_DATA_USAGE = 3;
  public static final int SUPPORT = 4;
  public static final int ABOUT = 5;

  private static SettingsDataModel instance;
  private int[] settingIds;
  private List<Settings> settingsList;

  private SettingsDataModel() {
    // Row order is fixed here and must match the order of the title and icon resource arrays,
    // since loadSettings pairs them by index. refreshSettingsListWithPasscodeSetting also relies
    // on PASSCODE_LOCK sitting at index 1.
    settingIds = new int[] { MY_ACCOUNT, PASSCODE_LOCK, MOBILE_DATA_USAGE, SUPPORT, ABOUT };
    settingsList = new ArrayList<>();
  }

  public static SettingsDataModel getInstance() {
    // Created on the first call and reused afterwards, so every caller shares one settings list.
    return instance != null ? instance : (instance = new SettingsDataModel());
  }

  public List<Settings> loadSettings(Context context, int settingsType) {
    String[] settingsTitles = null;
    TypedArray settingsIcons = null;
    int[] settingsMenuTypes = null;
    int[] settingsIds = null;
    int settingsCount = 0;
    Resources res = context.getResources();
    Bitmap imageNavigation = BitmapFactory.decodeResource(res, R.drawable.ic_navigation_settings);

    // The shared list is cleared rather than replaced, so references returned by earlier calls
    // stay current. For any settingsType other than USER_SETTINGS the count stays 0 and the list
    // comes back empty.
    settingsList.clear();
    switch (settingsType) {
      case USER_SETTINGS:
        settingsTitles = res.getStringArray(R.array.main_activity_settings_titles);
        settingsIcons = res.obtainTypedArray(R.array.main_activity_settings_images);
        settingsCount = settingIds.length;
        settingsIds = new int[settingsCount];
        System.arraycopy(this.settingIds, 0, settingsIds, 0, settingsCount);
        // Menu types are computed from the same id order, so settingsMenuTypes[i] belongs to
        // settingsIds[i].
        settingsMenuTypes = mapMenuTypes(this.settingIds);
        break;
    }
    for (int i = 0; i < settingsCount; i++) {
      Settings settings = new Settings();
      settings.setId(settingsIds[i]);
      String settingTitle = settingsTitles[i];
      settings.setTitle(settingTitle);
      // Rows are matched by localized title, not by id, so editing either string resource changes
      // which rows lose the navigation image.
      if (settingTitle.equals(res.getString(R.string.main_activity_settings_about))
          || settingTitle.equals(res.getString(R.string.main_activity_settings_faq))) {
        settings.setImageNavigation(null);
      } else {
        settings.setImageNavigation(imageNavigation);
      }
      // Only the Passcode lock row gets description text, chosen by the passcode lock state.
      if (settingsIds[i] == PASSCODE_LOCK) {
        if (SharedPreferencesManager.getInstance(context).isPasscodeLockActivated()) {
          settings.setText(res.getString(R.string.main_activity_settings_my_account_on_description));
        } else {
          settings.setText(res.getString(R.string.main_activity_settings_my_account_off_description));
        }
      }
      settings.setImageIcon(BitmapFactory.decodeResource(res,
          settingsIcons.getResourceId(i, -1)));
      settings.setActionBarMenu(settingsMenuTypes[i]);
      settings.setBlockTitle(resolveBlockTitle(i, context, settingsType));
      // With the maximum security level, the row titled My account is disabled.
      // refreshSettingsListWithSecuritySetting applies the same title rule later.
      if (SharedPreferencesManager.getInstance(context).isSecurityLevelMaximum()
          && settingTitle.equals(context.getString(R.string.main_activity_settings_my_account_title))) {
        settings.setEnabled(false);
      } else {
        settings.setEnabled(true);
      }
      settingsList.add(settings);
    }
    // The TypedArray is recycled once all icons are decoded; it is still null when settingsType
    // matched no case.
    if (settingsIcons != null) settingsIcons.recycle();

    return settingsList;
  }

  private int[] mapMenuTypes(int[] settingIds) {
    int[] menuTypes = new int[settingIds.length];
    int j = 0;
    for (int settingId : settingIds) {
      menuTypes[j++] = getMenuType(settingId);
    }
    return menuTypes;
  }

  /**
   * For example, MOBILE_DATA_USAGE gives 2, the other four ids give 1, and an unknown id falls
   * through to 0.
   */
  private int getMenuType(int id) {
    int menuType = 0;
    switch (id) {
      case MY_ACCOUNT:
      case PASSCODE_LOCK:
      case SUPPORT:
      case ABOUT:
        menuType = 1;
        break;
      case MOBILE_DATA_USAGE:
        menuType = 2;
        break;
    }
    return menuType;
  }

  public List<Settings> getSettingsList() {
    return settingsList;
  }

  /**
   * Updates only the row at index 1, which loadSettings fills with PASSCODE_LOCK. With fewer than
   * two rows, as before any load, it does nothing.
   */
  public void refreshSettingsListWithPasscodeSetting(Context context) {
    if (settingsList != null && settingsList.size() >= 2) {
      if (SharedPreferencesManager.getInstance(context).isPasscodeLockActivated()) {
        settingsList.get(1).setText(context.getString(
            R.string.main_activity_settings_my_account_on_description));
      } else {
        settingsList.get(1).setText(context.getString(
            R.string.main_activity_settings_my_account_off_description));
      }
    }
  }

  /**
   * Recomputes enabled for every row from the current security preference. Only a row titled My
   * account can end up disabled.
   */
  public void refreshSettingsListWithSecuritySetting(Context context) {
    if (settingsList != null) {
      if (SharedPreferencesManager.getInstance(context).isSecurityLevelMaximum()) {
        for (Settings settings : settingsList) {
          if (settings.getTitle().equals(context.getString(R.string.main_activity_settings_my_account_title))) {
            settings.setEnabled(false);
          } else {
            settings.setEnabled(true);
          }
        }
      } else {
        for (Settings settings : settingsList) {
          settings.setEnabled(true);
        }
      }
    }
  }

  /**
   * Looks up the id by position in settingIds, which matches the row index only because
   * loadSettings copies that same array. Ids without a case here, MOBILE_DATA_USAGE and ABOUT, get
   * an empty string.
   */
  private String resolveBlockTitle(int position, Context context, int settingsType) {
    String blockTitle = "";
    switch (settingsType) {
      case USER_SETTINGS:
        switch (settingIds[position]) {
          case MY_ACCOUNT:
            blockTitle = context.getString(R.string.main_activity_settings_my_account_block_title);
            break;
          case PASSCODE_LOCK:
            blockTitle = context.getString(R.string.main_activity_settings_security_settings_block_title);
            break;
          case SUPPORT:
            blockTitle = context.getString(R.string.main_activity_settings_support_block_title);
            break;
        }
        break;
    }
    return blockTitle;
  }
}
