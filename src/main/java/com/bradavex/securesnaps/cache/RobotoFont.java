/*
 * Applies Roboto typefaces loaded from the app's assets to views. setRobotoFont maps a font id to
 * an asset path through getFontAssetPath and sets the typeface on a TextView.
 * setRobotoTitleActionBarDefault does the same for the platform action bar title. One lazily
 * created instance is shared, and its fields keep the last TextView and Typeface used.
 */
package com.bradavex.securesnaps.cache;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class RobotoFont {

    public static final int ROBOTO_REGULAR_ID = 1;
    public static final int ROBOTO_LIGHT_ID = 2;
    public static final int ROBOTO_MEDIUM_ID = 3;
    public static final int ROBOTO_THIN_ID = 4;
    public static final int ROBOTO_CONDENSED_BOLD_ID = 5;
    private static RobotoFont instance;
    private Typeface typeface;
    private TextView textView;
    private static final String TAG = "SecureSnaps:" + RobotoFont.class.getSimpleName();

    private RobotoFont() {
    }

    public static RobotoFont getInstance() {
        if (instance == null) {
            instance = new RobotoFont();
        }
        return instance;
    }

    /**
     * Each call loads a new Typeface from the asset file. Ids outside 1 to 5 match no case and
     * change nothing. Any exception, such as a missing asset, is swallowed and the view keeps its
     * typeface.
     */
    public void setRobotoFont(View v, int fontId) {
        try {
            if (v instanceof TextView) {
                textView = (TextView) v;
            }
            switch (fontId) {
                case ROBOTO_REGULAR_ID:
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), getFontAssetPath(fontId));
                    textView.setTypeface(typeface);
                    break;
                case ROBOTO_LIGHT_ID:
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), getFontAssetPath(fontId));
                    textView.setTypeface(typeface);
                    break;
                case ROBOTO_MEDIUM_ID:
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), getFontAssetPath(fontId));
                    textView.setTypeface(typeface);
                    break;
                case ROBOTO_THIN_ID:
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), getFontAssetPath(fontId));
                    textView.setTypeface(typeface);
                    break;
                case ROBOTO_CONDENSED_BOLD_ID:
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), getFontAssetPath(fontId));
                    textView.setTypeface(typeface);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a path relative to the assets root, so ROBOTO_LIGHT_ID gives
     * "roboto/Roboto-Light.ttf"; an unknown id gives an empty string.
     */
    private String getFontAssetPath(int fontId) {
        String path = "";
        try {
            switch (fontId) {
                case ROBOTO_REGULAR_ID:
                    path = "roboto/Roboto-Regular.ttf";
                    break;
                case ROBOTO_LIGHT_ID:
                    path = "roboto/Roboto-Light.ttf";
                    break;
                case ROBOTO_MEDIUM_ID:
                    path = "roboto/Roboto-Medium.ttf";
                    break;
                case ROBOTO_THIN_ID:
                    path = "roboto/Roboto-Thin.ttf";
                    break;
                case ROBOTO_CONDENSED_BOLD_ID:
                    path = "roboto/RobotoCondensed-Bold.ttf";
                    break;
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Finds the title view by resolving "action_bar_title" in the android package at run time. If
     * the layout has no such view, nothing is applied. Unlike setRobotoFont, a failure loading the
     * asset is not caught here and reaches the caller.
     */
    public void setRobotoTitleActionBarDefault(Activity activity) {
        typeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "roboto/Roboto-Medium.ttf");
        TextView actionBarTitle = (TextView) activity.findViewById(activity.getApplicationContext().getResources().getIdentifier("action_bar_title", "id", "android"));
        if (actionBarTitle != null) {
            actionBarTitle.setTypeface(typeface);
        }
    }
}
