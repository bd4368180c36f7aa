/*
 * Base for queued file operations: it holds the context, the result callback and an id that
 * subclasses hand back when reporting finish or error, and requires pause and resume hooks.
 */
package com.bradavex.securesnaps.manager.action;

import android.content.Context;

public abstract class Action {

    protected Context context;
    protected OnActionResult callback;
    protected boolean statusPaused = false;
    protected int id;
    
    public Action(Context context, OnActionResult callback, int id) {
        this.context = context;
        this.callback = callback;
        this.id = id;
    }
    
    public boolean isStatusPaused() {
        return statusPaused;
    }
    
    public void setStatusPaused(boolean statusPaused) {
        this.statusPaused = statusPaused;
    }
    
    public int getId() {
        return id;
    }
    
    public abstract void pauseTasks();
    
    public abstract void resumeTasks();
    
    /**
     * The default does nothing, so actions without cancellable work need not override it.
     */
    public void cancelTasks() {
        //override in classes that need it
    }

    public interface OnActionResult {
        void onActionFinished(int id);
        void onActionError(int id, int errorCode);
        void onCloudTokenExpired(int id);
        void onCloudThrottle(int id);
    }

}
