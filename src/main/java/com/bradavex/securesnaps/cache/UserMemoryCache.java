/*
 * Process-wide holder of short-lived UI state: whether the mobile-data warning was shown, the
 * all-files screen's first-show flag, a cancel flag for running operations, a current and maximum
 * file counter, and the time of the last user alert. It is used as a 5-second throttle on alerts.
 */
package com.bradavex.securesnaps.cache;

public class UserMemoryCache {
    private static UserMemoryCache instance;
    private boolean mobileDataWarningPresented = false;
    private boolean allFilesFragmentInitialState = true;
    private long alertUserTime = 0;

    private boolean operationCancelled;

    private int fileNumCurrent;
    private int fileNumMax;

    private UserMemoryCache() {

    }

    public static UserMemoryCache getInstance() {

        if (instance == null) {
            instance = new UserMemoryCache();
        }

        return instance;
    }

    /**
     * Only the static reference is dropped; the next getInstance() starts again from the field
     * defaults.
     */
    public void clear() {
        instance = null;
    }

    public boolean isAllFilesFragmentInitialState() {
        return allFilesFragmentInitialState;
    }

    public void setAllFilesFragmentInitialState(boolean allFilesFragmentInitialState) {
        this.allFilesFragmentInitialState = allFilesFragmentInitialState;
    }

    public boolean getOperationCancelled() {
        return operationCancelled;
    }

    public void setOperationCancelled(boolean operationCancelled) {
        this.operationCancelled = operationCancelled;
    }

    public boolean isMobileDataWarningPresented() {
        return mobileDataWarningPresented;
    }

    public void setMobileDataWarningPresented(boolean mobileDataWarningPresented) {
        this.mobileDataWarningPresented = mobileDataWarningPresented;
    }

    // set alert user time to timeout alert dialogs for user warnings
    public void setAlertUserTime(long alertUserTime) {
        this.alertUserTime = alertUserTime;
    }


    /*
    check if time has elapsed since the last alert user for warnings
    5 seconds
     */
    public boolean getAlertUserTimeOut() {
        // True once more than 5000 ms have passed since setAlertUserTime; set at 10000 it gives
        // false at 15000 and true at 15001. Before any set, alertUserTime is 0, so it is true at
        // once.
        return (System.currentTimeMillis() - alertUserTime > 5000);
    }

    public int getFileNumCurrent() {
        return fileNumCurrent;
    }

    public void setFileNumCurrent(int fileNumCurrent) {
        this.fileNumCurrent = fileNumCurrent;
    }

    public int getFileNumMax() {
        return fileNumMax;
    }

    public void setFileNumMax(int fileNumMax) {
        this.fileNumMax = fileNumMax;
    }

}
