/*
 * Keeps one shared wrapper around a support ActionBar and switches it between fixed screen states,
 * with separate setups for phones and tablets. The first getInstance call binds the ActionBar, and
 * later calls return that same wrapper until clear() drops it. Each set method rewrites the home
 * button, up arrow, custom view, title and navigation mode in one go, so the last call alone
 * decides how the bar looks.
 */
package com.bradavex.securesnaps.activity.handler;

import android.support.v7.app.ActionBar;

import com.bradavex.securesnaps.R;

public class ActionBarHandler {
    
    private static final String TAG = "SecureSnaps:" + ActionBarHandler.class.getSimpleName();
    
    // Action bar view types
    public static final int ROOT = 1;
    public static final int FOLDER = 2;
    public static final int PAGE = 3;
    public static final int EXTENDED = 4;
    
    private ActionBar actionBar;
    private static ActionBarHandler instance = null;
    
    
    /**
     * Constructor
     * @param actionBar
     */
    private ActionBarHandler (ActionBar actionBar) {
        this.actionBar = actionBar;
    }
    
    
    /**
     * The argument is used only when no instance exists yet. Once one is created, a different
     * ActionBar passed here is ignored, so clear() must run before a new activity's bar can be
     * bound.
     */
    public static ActionBarHandler getInstance(ActionBar actionBar) {
        if (instance == null) {
            instance = new ActionBarHandler(actionBar);
        }
        
        return instance;
    }
    
    
    /**
     * Clear instance
     */
    public static void clear() {
        instance = null;
    }
    
    
    public ActionBar getActionBar() {
        return actionBar;
    }
    
    
    /**
     * Root screen on a phone: the logo layout replaces the title and no up arrow is shown. Phone
     * setups do not touch the logo or show-home flags, so these keep whatever a previous tablet
     * setup set.
     */
    public void setPhoneRoot () {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    public void setPhoneFolder () {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_spinner);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    /**
     * This is the only state without a custom view: it drops any custom layout and shows the given
     * text as the standard title.
     */
    public void setPhoneTitledPage (String title) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    /**
     * Tablet setups also set the logo and show-home flags, on top of what the phone setups set.
     */
    public void setTabletRoot () {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_logo_button);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    public void setTabletFolder () {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_spinner_button);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    /**
     * This is the only state that disables the home button and hides both the home area and the
     * logo, leaving just the custom preview layout.
     */
    public void setTabletExtendedPreview () {
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_extended_preview_button);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    
    /**
     * Unlike the phone page, this takes no title: the standard title stays hidden and a custom
     * title layout is shown instead.
     */
    public void setTabletPage () {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_title_button);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
}
