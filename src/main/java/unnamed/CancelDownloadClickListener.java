/*
 * Stops the running download of the shown file on click and then reports the cancellation to the
 * same fragment.
 */
package unnamed;

import android.view.View;

import com.bradavex.securesnaps.fragments.ViewFileFragment;

/**
* click listener cancel download
* dugme za prekid download-a
*/
public class CancelDownloadClickListener implements View.OnClickListener {
    final ViewFileFragment fragment;

    public CancelDownloadClickListener(ViewFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelDownload();
        // Code 0 is passed here, while the downloadAborted broadcast path passes the error code
        // carried by the broadcast.
        fragment.downloadCancelled(0);
    }
}
