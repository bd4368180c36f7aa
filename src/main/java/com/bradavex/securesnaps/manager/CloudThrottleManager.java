/*
 * Checks through a CloudManager whether the given cloud is still throttled and schedules the
 * shared retry runnable on a Handler. While the throttle stays active, the delay doubles from 1000
 * ms on each call: 1000, 2000, 4000, 8000, then 16000 ms, each plus 1 to 999 ms of jitter. The
 * call after that, finding pauseMiliSec at 16000, reports an error to the listener and resets the
 * pause to 0. When the throttle is no longer active, the runnable is posted after the current
 * pause with no jitter. The running flag is only stored here; the caller sets and clears it.
 */
package com.bradavex.securesnaps.manager;

import android.content.Context;
import android.os.Handler;

import com.bradavex.securesnaps.cache.ServerDataCache;
import com.bradavex.securesnaps.clouds.CloudManager;

import java.util.Random;

import unnamed.ThrottleResolveSuccessRunnable;
import unnamed.ThrottleResponseListener;

/*
   Manager which retries resolving a cloud throttle with exponential backoff and a random delay
 */
public class CloudThrottleManager {
    private static CloudThrottleManager instance = null;
    private Context context;

    private boolean running;
    private long pauseMiliSec = 0L;
    private OnCloudThrottleResolve listener;

    /**
     * A single runnable built around this manager, reposted for every retry.
     */
    private Runnable retryRunnable = new ThrottleResolveSuccessRunnable(this);

    private int cloudId;

    // Gives the helper classes outside this package access to the listener
    public static OnCloudThrottleResolve getListener(CloudThrottleManager manager) {
        return manager.listener;
    }

    private CloudThrottleManager(Context context) {
        this.context = context;
    }

    public static CloudThrottleManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudThrottleManager(context);
        }
        return instance;
    }


    public void start(int aCloudId, OnCloudThrottleResolve listener) {
        cloudId = aCloudId;
        this.listener = listener;
        // The no-argument Handler constructor binds to the calling thread's Looper, so start must
        // run on a thread that has one.
        CloudManager cloudManager = new CloudManager(context, new ThrottleResponseListener(this));
        cloudManager.setProvider(context, ServerDataCache.getInstance().getUserCloudById(cloudId));
        boolean throttleActive = cloudManager.resolveCloudThrottle();
        if (throttleActive) {
            // Cap check: with the pause already at 16000 ms, no retry is scheduled and the
            // listener is told of the failure with -1.
            if (pauseMiliSec >= 16000L) {
                this.listener.onCloudThrottleResolveError(-1);
                pauseMiliSec = 0L;
            }
            else {
                if (pauseMiliSec == 0L) {
                    pauseMiliSec = 1000; // start directly with exp backoff
                } else {
                    pauseMiliSec *= 2;
                }
                // add the random integer between 1-999 ms
                new Handler().postDelayed(retryRunnable, pauseMiliSec + new Random().nextInt(999) + 1);
            }
        } else {
            // With the pause still at 0, the runnable runs on the next pass of the looper.
            new Handler().postDelayed(retryRunnable, pauseMiliSec); // rerun function after a while
        }
    }

    public long getMiliSecPause() {
        return pauseMiliSec;
    }

    /**
     * ActionManager sets this back to 0 whenever an action finishes, which restarts the backoff
     * sequence.
     */
    public void setMiliSecPause(long pauseMiliSec) {
        this.pauseMiliSec = pauseMiliSec;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public interface OnCloudThrottleResolve {
        void onCloudThrottleResolveSuccess();

        void onCloudThrottleResolveError(int cloudID);
    }

}
