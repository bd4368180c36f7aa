/*
 * Holds the display data for one settings row, filled in through setters by SettingsDataModel. It
 * also maps a setting id to what tapping that row opens: a detail fragment for four ids, or a
 * browser intent for SUPPORT. The fragment tag has no setter. It comes from the last getFragment
 * call that returned a fragment, so callers that add the fragment by tag must read the tag after
 * that call.
 */
package com.bradavex.securesnaps.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.bradavex.securesnaps.fragments.AboutFragment;
import com.bradavex.securesnaps.fragments.MobileDataFragment;
import com.bradavex.securesnaps.fragments.MyAccountFragment;
import com.bradavex.securesnaps.fragments.PasscodeFragment;

public class Settings {

  /**
   * Set by the model to one of SettingsDataModel's item constants, MY_ACCOUNT through ABOUT.
   */
  private int id;
  private String title;
  private String text;
  /**
   * Row icon, decoded from the icon resource array at the row's index.
   */
  private Bitmap imageIcon;
  /**
   * Null for the rows titled with the about or FAQ string; every other row shares one decoded
   * bitmap.
   */
  private Bitmap imageNavigation;
  /**
   * Empty for every id except MY_ACCOUNT, PASSCODE_LOCK and SUPPORT.
   */
  private String blockTitle;
  private String fragmentTag;
  /**
   * Menu type from SettingsDataModel.getMenuType: 2 for mobile data usage, 1 for the other known
   * ids, 0 for an unknown id.
   */
  private int actionBarMenu;
  /**
   * False only for the row titled My account while the maximum security level is on.
   */
  private boolean enabled;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Bitmap getImageIcon() {
    return imageIcon;
  }

  public void setImageIcon(Bitmap imageIcon) {
    this.imageIcon = imageIcon;
  }

  public Bitmap getImageNavigation() {
    return imageNavigation;
  }

  public void setImageNavigation(Bitmap imageNavigation) {
    this.imageNavigation = imageNavigation;
  }

  public String getBlockTitle() {
    return blockTitle;
  }

  public void setBlockTitle(String blockTitle) {
    this.blockTitle = blockTitle;
  }

  /**
   * Only SUPPORT yields an intent, which views the FAQ URL. Every other id returns null, so
   * callers must check before starting it.
   */
  public Intent getIntent(Context context, int settingId) {
    Intent intent = null;
    switch (settingId) {
      case SettingsDataModel.SUPPORT:
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/faq/"));
        break;
    }
    return intent;
  }

  /**
   * Builds a new fragment on every call and records its tag as a side effect, so getFragmentTag is
   * meaningful only after this call. SUPPORT and unknown ids return null and leave the previous
   * tag unchanged.
   */
  public Fragment getFragment(int settingId) {
    Fragment fragment = null;
    switch (settingId) {
      case SettingsDataModel.MY_ACCOUNT:
        fragment = new MyAccountFragment();
        fragmentTag = MyAccountFragment.TAG;
        break;
      case SettingsDataModel.PASSCODE_LOCK:
        fragment = new PasscodeFragment();
        fragmentTag = PasscodeFragment.TAG;
        break;
      case SettingsDataModel.MOBILE_DATA_USAGE:
        fragment = new MobileDataFragment();
        fragmentTag = MobileDataFragment.TAG;
        break;
      case SettingsDataModel.ABOUT:
        fragment = new AboutFragment();
        fragmentTag = AboutFragment.TAG;
        break;
    }
    return fragment;
  }

  public int getActionBarMenu() {
    return actionBarMenu;
  }

  public void setActionBarMenu(int actionBarMenu) {
    this.actionBarMenu = actionBarMenu;
  }

  public String getFragmentTag() {
    return fragmentTag;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
