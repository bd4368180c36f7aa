package unnamed;

import com.bradavex.securesnaps.api.response.GetFolderContentResponse;
import com.bradavex.securesnaps.fragments.AllFilesFragment;

/**
 * Runnable koji obradjuje podatke dobijene sa servera o sadrzaju foldera i azurira layout
 * sa ovim podacima.
 */
public class UpdateLayoutRunnable implements Runnable {
    /**
     * Holds a folder-content response so the layout update can be queued as a Runnable and run
     * later.
     */
    final AllFilesFragment fragment;
    final GetFolderContentResponse response;
    public UpdateLayoutRunnable(AllFilesFragment fragment, GetFolderContentResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void run() {

        // Only the data part of the response is passed to the layout.
        fragment.updateLayout(response.getData());
    }
}
