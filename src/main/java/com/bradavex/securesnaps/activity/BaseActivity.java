package com.bradavex.securesnaps.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;
import com.bradavex.securesnaps.activity.handler.FragmentHandler;

/**
 * Base class for the activities of the SecureSnaps client.
 * <p/>
 * It houses the references to the action bar and the fragment handler used by the activity, sets up the action bar
 * in onCreate, and handles the orientation for each activity (phones held in landscape are locked to portrait).
 */
public abstract class BaseActivity extends ActionBarActivity
{
    // The reference to the action bar and fragment handler are available to all subclasses
    public FragmentHandler fragmentHandler;
    protected ActionBar actionBar;
    protected ActionBarHandler actionBarHandler;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the action bar, and set the background
        actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that provides one.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bkg_bottom));
        this.fragmentManager = getSupportFragmentManager();
        // Runs after the content setup so a phone started in landscape is locked to portrait
        // before the user sees it.
        updateOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // This callback runs only for configuration changes the activity declares it handles;
        // otherwise the activity is recreated and onCreate runs the check instead.
        updateOrientation();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only ever locks phones to sensor portrait and never releases the lock; tablets are left with
     * whatever orientation they already have.
     */
    private void updateOrientation()
    {
        // Defer to orientation logic based on if the object represents a tablet
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        int newOrientation = computeOrientationMode();
        if (!isTablet)
        {
            switch (newOrientation)
            {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    // Lock phones held in landscape into portrait mode
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the currently used orientation (which otherwise relies on sensor data) to a default orientation depending
     * on the screen size and the current display rotation geometry.
     *
     * @return screen orientation value for use in {@link android.app.Activity#setRequestedOrientation}
     */
    private int computeOrientationMode()
    {
        // Initialization + extract the display and current rotation
        int mOrientationMode;
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        // Width and height follow the current rotation, so a 720x1280 phone at ROTATION_90 reports
        // 1280x720.
        size.set(display.getWidth(), display.getHeight());

        // Example: a 720x1280 phone at ROTATION_90 reports 1280x720, so it takes the wide branch
        // below and maps to LANDSCAPE, or REVERSE_LANDSCAPE at ROTATION_270; a 1280x800 tablet at
        // ROTATION_90 reports 800x1280 and maps to REVERSE_PORTRAIT.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
        {
            // Check if wide screen device
            if (size.x > size.y)
            {
                // Wide screen device currently in portrait orientation, so default orientation = landscape
                mOrientationMode = (rotation == Surface.ROTATION_0) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else
            {
                // Tall screen device currently in portrait orientation, so default orientation = portrait
                mOrientationMode = (rotation == Surface.ROTATION_0) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else
        {
            // Check if wide screen device
            if (size.x > size.y)
            {
                // Wide screen device currently in landscape orientation, so default orientation = landscape
                mOrientationMode = (rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else
            {
                // Tall screen device currently in landscape orientation, so default orientation = portrait
                mOrientationMode = (rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }

        return mOrientationMode;
    }
}
