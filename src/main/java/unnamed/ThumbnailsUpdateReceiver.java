/*
 * Reacts to updateUI broadcasts for the thumbnail screen. A broadcastAction of 1 reloads the
 * current folder with mode 3, a value of 2 only refreshes the adapter, and any value then updates
 * the background.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradavex.securesnaps.fragments.ViewThumbnailsFragment;

/**
 * Ovaj Receiver osluskuje updateUI broadcast
 * i prosledjuje zahtjev za osvjezavanjem prikaza thumbnailova.
 */
public class ThumbnailsUpdateReceiver extends BroadcastReceiver {
    final ViewThumbnailsFragment fragment;

    public ThumbnailsUpdateReceiver(ViewThumbnailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("updateUI") && intent.hasExtra("broadcastAction")) {
            int extra = intent.getIntExtra("broadcastAction", -1);
            if (extra == 1) {
                fragment.getContentRefresh(fragment.currentDir, 3);
            }
            else if (extra == 2) {
                fragment.updateAdapter();
            }
            // Runs for every updateUI intent that has the extra, including values other than 1 and
            // 2.
            ViewThumbnailsFragment.updateBackground(fragment);
        }
    }
}
