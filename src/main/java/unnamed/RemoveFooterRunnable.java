package unnamed;

import com.bradavex.securesnaps.fragments.ViewFoldersFragment;

/**
 * Provjerava se da li je poslednji folder na listi vidljiv do kraja ekrana
 * Ako jeste pozove se metoda koja uklanja footer
 */
public class RemoveFooterRunnable implements Runnable {

    final ViewFoldersFragment fragment;

    public RemoveFooterRunnable(ViewFoldersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int lastPos = ViewFoldersFragment.getFolderListView(fragment).getLastVisiblePosition();
        // The footer is removed only when the last adapter item is visible and its bottom fits
        // inside the list height.
        if (lastPos ==  ViewFoldersFragment.getFolderListView(fragment).getAdapter().getCount()-1) {
            if (ViewFoldersFragment.getFolderListView(fragment).getChildAt(ViewFoldersFragment.getFolderListView(fragment).getChildCount() - 1).getBottom() <= ViewFoldersFragment.getFolderListView(fragment).getHeight()) {
                // zadnja pozicija
                fragment.removeFooter();
            }
        }
    }
}
