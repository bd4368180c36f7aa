/*
 * Turns system and app broadcasts into app-wide session states in the AppStateCache singleton,
 * then asks the container to navigate from that state. Only two groups of actions write a state.
 * Any other action returns before navigation, so refreshNavigation runs once for each handled
 * broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.activity.ContainerActivity;
import com.bradavex.securesnaps.cache.AppStateCache;

/**
 * Receiver registered by the container while it is started. "logoutUser" ends the session (state 6);
 * screen off and daydream put it in the background state 4, which navigateByState turns into the
 * passcode lock or the end of the session. Connectivity changes change no state.
 */
public class ContainerStateReceiver extends BroadcastReceiver {
    final ContainerActivity activity;

    public ContainerStateReceiver(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant string comes first, so a null action fails every check and reaches the
        // early return instead of throwing.
        if ("logoutUser".equals(action)) {
            AppStateCache.getInstance().setState(AppStateCache.LOGOUT);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_DREAMING_STARTED.equals(action)) {
            AppStateCache.getInstance().setState(AppStateCache.BACKGROUND);
        } else {
            return;
        }
        ContainerActivity.refreshNavigation(activity);
    }
}
