/*
 * Tracks which screen fills the single content container by wrapping one FragmentManager and
 * keeping a list of fragment tags beside its back stack. setFragment replaces the container and
 * pushes the tag, and setStepBack pops it and reports the tag now on top. clearFragmentStack
 * removes every fragment, empties the back stack and then the tag list. The instance is shared
 * through getInstance and stays bound to the first FragmentManager it receives until clear() is
 * called. A separate flag records whether a file preview is showing, and only
 * removeViewFileFragment clears it internally.
 */
package com.bradavex.securesnaps.activity.handler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.fragments.SettingsFragment;
import com.bradavex.securesnaps.fragments.ViewFileFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentHandler {
    
    private static final String TAG = "SecureSnaps:" + FragmentHandler.class.getSimpleName();
    
    private static FragmentHandler instance = null;
    
    /**
     * Tags in push order. After setFragment or setStepBack, the last entry, if any, equals
     * fragmentActiveTag.
     */
    private List<String> fragmentStack = new ArrayList<String>();
    private FragmentManager fragmentManager;
    /**
     * Null until the first setFragment, and null again once setStepBack empties the tag list.
     */
    private String fragmentActiveTag;
    private boolean fragmentPreviewActive;
    
    /**
     * Constructor
     * @param fragmentManager
     */
    private FragmentHandler (FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
    
    
    /**
     * As in the action bar handler, the FragmentManager argument only counts on the first call
     * after creation or after clear().
     */
    public static FragmentHandler getInstance(FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new FragmentHandler(fragmentManager);
        }
        
        return instance;
    }
    
    
    /**
     * Clear instance
     */
    public static void clear() {
        instance = null;
    }
    
    
    /**
     * @return the fragmentActiveTag
     */
    public String getFragmentActiveTag() {
        return fragmentActiveTag;
    }


    public boolean isFragmentPreviewActive () {
        return fragmentPreviewActive;
    }


    /**
     * Activate fragment preview
     * @param fragmentPreviewActive
     */
    public void setFragmentPreviewActive (boolean fragmentPreviewActive) {
        this.fragmentPreviewActive = fragmentPreviewActive;
    }
    
    
    /**
     * Activate fragment
     * @param fragment
     * @param fragment_tag
     */
    public void setFragment (Fragment fragment, String fragment_tag) {
        // Any exception, such as one from the transaction, is swallowed, and the call returns with
        // no signal to the caller.
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The replace is committed even when the tag matches the top of the list. In that case
            // the new fragment is shown, but no back stack entry or tag is added. With tags [A,
            // B], setFragment(f, "B") swaps B's view and keeps [A, B], so a later step back leads
            // to A.
            fragmentTransaction.replace(R.id.contentFragment, fragment, fragment_tag);
            
            // Add to FragmentStack 
            if (!(this.fragmentStack != null && this.fragmentStack.size() > 0 && fragment_tag.equals(this.fragmentStack.get(this.fragmentStack.size() - 1)))) {
                // If not the same fragment add to Backstack
                fragmentTransaction.addToBackStack(null);
                
                // Set active fragment tag 
                this.fragmentActiveTag = fragment_tag;
                
                // Add to FragmentStack
                this.fragmentStack.add(fragment_tag);
            }
            
            // As removeFragment: a switch after the activity state was saved still happens, so the
            // tag stack above never names a screen that is not shown.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {}
    }
    
    
    /**
     * Returns true only when it actually switched to settings. It does nothing while no screen is
     * active yet or while settings is already active.
     */
    public boolean setFragmentSettings () {
        if (this.fragmentActiveTag != null && !this.fragmentActiveTag.equals(SettingsFragment.TAG)) {
            // Change to Settings fragment
            setFragment(new SettingsFragment(), SettingsFragment.TAG);
            return true;
        }
        
        return false;
    }
    
    
    /**
     * @return the new active fragment tag
     */
    public String setStepBack () {
        // Only the tag list changes here; the FragmentManager back stack is left as it is. With
        // [A, B, C] and C active the result is B, and with [A] it is null.
        String fragment_tag = this.fragmentActiveTag;
        
        // Remove active fragment
        removeTopFragmentTag(fragment_tag);
        
        return this.fragmentActiveTag; 
    }
    
    
    /**
     * @param fragment_tag
     */
    private void removeTopFragmentTag (String fragment_tag) {
        
        // Nothing happens unless the tag is on top, so a null or outdated tag leaves both the list
        // and the active tag untouched.
        if (this.fragmentStack != null && this.fragmentStack.size() > 0 && (this.fragmentStack.get(this.fragmentStack.size() - 1)).equals(fragment_tag)) {
            // Remove top
            this.fragmentStack.remove(this.fragmentStack.size() - 1);
            
            if (this.fragmentStack != null && this.fragmentStack.size() > 0) {
                // Set active fragment tag 
                this.fragmentActiveTag = this.fragmentStack.get(this.fragmentStack.size() - 1);
            } else {
                this.fragmentActiveTag = null;
            }
        }
    }
    
    
    
    /**
     * Reset backStack
     */
    public void clearFragmentStack () {
        // Remove all fragments
        removeAllFragments();
        
        // Clear backStack
        clearFragmentBackStack();
        
        // Clear fragmentStack
        this.fragmentStack.clear();
    }
    
    
    public void clearFragmentBackStack () {
        // The entry count is read once, so the loop runs exactly that many pops. Each pop is tried
        // immediately first and, if that throws, is queued with popBackStack instead; any further
        // exception is ignored.
        int backStackSize = this.fragmentManager.getBackStackEntryCount();
        
        for (int i = 0; i < backStackSize; i++) {
            try {
                try {
                    this.fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    this.fragmentManager.popBackStack();
                }
            } catch (Exception e) {}
        }
    }


    public void removeAllFragments() {
        // Walks the manager's fragment list from last to first, skips null entries and removes
        // each fragment in its own transaction.
        List<Fragment> fragments = this.fragmentManager.getFragments();
        
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() -1 ; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                
                if (fragment != null) {
                    removeFragment(fragment);
                }
            }
        }
    }
    
    
    /**
     * The preview flag is cleared even when no preview fragment is found.
     */
    public void removeViewFileFragment () {
        ViewFileFragment fragment = (ViewFileFragment) this.fragmentManager.findFragmentByTag(ViewFileFragment.TAG);
        
        if (fragment != null) {
            removeFragment(fragment);
        }
        
        // Fragment preview is not active
        this.fragmentPreviewActive = false;
    }


    /**
     * @param fragment
     */
    public void removeFragment(Fragment fragment) {
        // A null fragment is ignored. Otherwise the removal plays the close transition and is
        // committed allowing state loss, with any exception swallowed.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception err) {}
        }
    }


    /**
     * Forwards to the preview fragment if one is attached under its tag; otherwise nothing
     * happens.
     */
    public void cancelDownload () {
        ViewFileFragment fragment = (ViewFileFragment) this.fragmentManager.findFragmentByTag(ViewFileFragment.TAG);
        
        if (fragment != null) {
            fragment.cancelDownload();
        }
    }

}
