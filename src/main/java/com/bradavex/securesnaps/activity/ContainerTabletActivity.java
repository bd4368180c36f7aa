/*
 * Runs a two-pane tablet screen: a folder browser in the first frame, and thumbnails or an opened
 * file swapped into the second frame through showFragment. Fragment callbacks for file open, sync
 * finished, cancelled download, finished display and gallery swipe update openedFileName, swap the
 * second-frame fragment and refresh the custom action bar title. setActionBar sets both the custom
 * bar layout and the menu config that onCreateOptionsMenu reads, and stores each non-EXTENDED
 * setup in actionBarState so closePreview can replay it. Back presses collapse an open preview
 * first and otherwise go to handleBackPressed, and static helpers let outside listener classes
 * toggle or close the preview.
 */
package com.bradavex.securesnaps.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.activity.handler.ActionBarHandler;
import com.bradavex.securesnaps.adapters.AllFilesNavigationCustomSpinnerAdapter;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.AllFilesFragment;
import com.bradavex.securesnaps.fragments.MobileDataFragment;
import com.bradavex.securesnaps.fragments.ViewFileFragment;
import com.bradavex.securesnaps.fragments.ViewFoldersFragment;
import com.bradavex.securesnaps.fragments.ViewThumbnailsImagesFragment;
import com.bradavex.securesnaps.storage.CacheManager;
import com.bradavex.securesnaps.util.AppTitleMap;

import unnamed.TabletHideFrameClickListener;
import unnamed.TabletRefreshClickListener;
import unnamed.TabletStateHolder;

/**
 * Tablet container. Fragments passed to showFragment replace the content of
 * containerTabletSecondFrame, and closePreview makes containerTabletFirstFrame visible again
 * when an expanded preview closes.
 */
public class ContainerTabletActivity extends ContainerActivity implements AllFilesFragment.OnFileOpenRequestListener, AllFilesFragment.OnSyncFinishedListener, ViewFileFragment.OnCancelDownloadListener, ViewFileFragment.OnDisplayFileFinishListener,
        ViewFileFragment.OnGallerySwipeListener {

    /**
     * Set only through setPreviewVisible; while true, back collapses the preview instead of
     * navigating.
     */
    private boolean previewVisible = false;
    /**
     * The last action bar setup that was not EXTENDED. closePreview replays it when the preview
     * closes.
     */
    private TabletStateHolder actionBarState = new TabletStateHolder(this);
    /**
     * Taken from actionBarHandler in onCreate. Its custom view holds the title, subtitle, spinner
     * and buttons that setActionBarText and initCustomActionBar look up, so those methods depend
     * on onCreate having run.
     */
    private ActionBar tabletActionBar;
    /**
     * The menu last inflated for config 2, 3 or 4. It stays null until then, so the EXTENDED
     * branch hides nothing before the first such inflation.
     */
    private Menu optionsMenu;
    /**
     * Title of the file in the second frame, or empty when none is open; a non-empty value makes
     * the view-file-to-device item visible both here and in setActionBarText.
     */
    private String openedFileName = "";

    /**
     * Directory last handed to showThumbnails; onCancelDownload shows it again so cancelling
     * returns to the same folder.
     */
    private AllFilesModel currentDirModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet_container);
        tabletActionBar = actionBarHandler.getActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // actionBarMenu holds the last config given to setActionBar other than -1. Config 2
        // inflates the contacts menu, 3 and 4 the file menu, and any other value adds no items.
        switch (actionBarMenu) {
            case 2: {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_view_contacts, menu);
                optionsMenu = menu;
                break;
            }
            case 3:
            case 4: {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_view_all_files, menu);
                optionsMenu = menu;
                MenuItem item = optionsMenu.findItem(R.id.action_view_file_to_device);
                // The item is visible only while a file name is set, for example after
                // onFileOpenRequest, and hidden again once onDisplayFinish or onCancelDownload
                // clear the name.
                item.setVisible(openedFileName != null && !openedFileName.equals(""));
                break;
            }
            default: {
                break;
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        if (previewVisible) {
            closePreview();
        } else {
            // Code 1 is the only code for which handleBackPressed finishes the activity from the
            // folder browser.
            handleBackPressed(1);
        }

    }

    /**
     * Leaves the expanded preview and replays the saved state. That state never holds EXTENDED, so
     * replaying it cannot store the preview as the state to return to.
     */
    private void closePreview() {

        // Making the first frame visible again restores the folder pane beside the second frame.
        FrameLayout frame = (FrameLayout) findViewById(R.id.containerTabletFirstFrame);
        frame.setVisibility(View.VISIBLE);
        previewVisible = false;

        setActionBar(actionBarState.getViewState(), actionBarState.getConfig(), actionBarState.getTitle());
        // Rebuilding the menu restores the items that EXTENDED hid.
        supportInvalidateOptionsMenu();
    }


    // ************************************************************************
    // *                         BEGIN FRAGMENT COMMUNICATORS                            *
    // ************************************************************************
    @Override
    public void onFileOpenRequest() {
        // An empty name is used when the cache holds no file, so the title shows empty text rather
        // than null.
        openedFileName = (FileMemoryCache.getInstance().getFileToOpen() != null ? FileMemoryCache.getInstance().getFileToOpen().getItem_name() : "");
        // The running download and the old viewer are dealt with before the new ViewFileFragment
        // replaces the second frame.
        fragmentHandler.cancelDownload();
        fragmentHandler.removeViewFileFragment();
        CacheManager.updateCache(this);
        // A null page title leaves the subtitle as it was; only the file title changes.
        setActionBarText(null, openedFileName);
        showFragment(new ViewFileFragment(), ViewFileFragment.TAG);
    }

    @Override
    public void onDisplayFinish() {
        openedFileName = "";
        setActionBarText(null, openedFileName);
    }

    @Override
    public void onCancelDownload() {
        openedFileName = "";
        setActionBarText(null, openedFileName);
        FileMemoryCache.getInstance().setFileToOpen(null);
        // Clearing the cached file first means a later onFileOpenRequest starts from an empty
        // selection; thumbnails for currentDirModel then take the second frame back.
        fragmentHandler.removeViewFileFragment();
        showThumbnails(currentDirModel);
    }

    @Override
    public void onGallerySwipe(String title) {
        // Closing the expanded preview replays the saved state, which shows openedFileName as the
        // file title, so the swiped-to title is kept and the saved page title stays.
        this.openedFileName = title;
        setActionBarText(null, openedFileName);
    }

    @Override
    public void onSyncFinished(AllFilesModel dir) {
        // The name is cleared before the thumbnails for the synced directory are shown, and dir
        // becomes the new currentDirModel.
        openedFileName = "";
        showThumbnails(dir);
    }
    // ************************************************************************
    // *                         END FRAGMENT COMMUNICATORS                             *
    // ************************************************************************

    /**
     * Show fragment
     */
    void showFragment(Fragment fragment, String tag) {
        try {
            // replace drops whatever was in the second frame. commitAllowingStateLoss lets the
            // swap go through even after the activity state was saved, at the cost of the change
            // not being restored with that state.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerTabletSecondFrame, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
            // Each fragment shown here marks the preview as active. If the transaction throws, the
            // catch skips this flag.
            fragmentHandler.setFragmentPreviewActive(true);
        } catch (Exception e) {
        }
    }

    @Override
    void showHomeFragment() {
        // Home resets the all-files start flag and the fragment stack before rebuilding the panes.
        UserMemoryCache.getInstance().setAllFilesFragmentInitialState(true);
        fragmentHandler.clearFragmentStack();

        // check if ViewFoldersFragment is created. If not: create
        ViewFoldersFragment viewFoldersFragment = (ViewFoldersFragment) fragmentManager.findFragmentByTag(ViewFoldersFragment.TAG);
        // A ViewFoldersFragment already known by its tag is reused, so its folder position
        // survives returning home.
        if (viewFoldersFragment == null) {
            viewFoldersFragment = new ViewFoldersFragment();
        }

        fragmentHandler.setFragment(viewFoldersFragment, ViewFoldersFragment.TAG);

        // Passing null keeps the thumbnail fragment's current directory when it already exists;
        // the bar is then set to the root layout with file menu config 3.
        showThumbnails(null);
        setActionBar(ActionBarHandler.ROOT, 3, "");
    }

    private void showThumbnails(AllFilesModel dir) {
        ViewThumbnailsImagesFragment viewThumbnailsImagesFragment = (ViewThumbnailsImagesFragment) fragmentManager.findFragmentByTag(ViewThumbnailsImagesFragment.TAG);
        if (viewThumbnailsImagesFragment == null) {
            viewThumbnailsImagesFragment = new ViewThumbnailsImagesFragment();
        } else {
            // With an existing fragment a null dir means "keep the current one", e.g.
            // showHomeFragment. A new fragment receives null as its directory.
            if (dir == null) {
                dir = viewThumbnailsImagesFragment.getCurrentDir();
            }
        }
        // A new fragment, or one that clearFragmentStack took out of the pane, is shown there.
        if (!viewThumbnailsImagesFragment.isAdded()) {
            showFragment(viewThumbnailsImagesFragment, ViewThumbnailsImagesFragment.TAG);
        }

        // The directory is set and the layout refreshed each time, even when the fragment was
        // already shown.
        viewThumbnailsImagesFragment.setCurrentDir(dir);
        viewThumbnailsImagesFragment.updateLayoutData();
        currentDirModel = dir;
    }

    @Override
    void updateActionBarForTag(String tag) {
        // The folder tag picks ROOT or FOLDER by whether the browser is at its root; every other
        // tag, null included, gets the PAGE layout with menu config 4 and a title from
        // AppTitleMap.
        if (tag != null && tag.equals(ViewFoldersFragment.TAG)) {
            ViewFoldersFragment viewFolders = (ViewFoldersFragment) fragmentManager.findFragmentByTag(ViewFoldersFragment.TAG);
            if (viewFolders.isRootFolder()) {
                setActionBar(ActionBarHandler.ROOT, 3, "");
            } else {
                setActionBar(ActionBarHandler.FOLDER, 3, "");
            }
        } else {
            AppTitleMap map = new AppTitleMap(this);
            String title = map.getTitleByViewTag(tag);
            setActionBar(ActionBarHandler.PAGE, 4, title);
        }
    }

    /**
     * Set action bar
     */
    @Override
    public void setActionBar(int viewState, int config, String title) {

        // -1 keeps the previous menu config, so the bar layout can change without changing the
        // menu; the new config only takes effect when the menu is rebuilt.
        if (config != -1) {
            actionBarMenu = config;
        }

        // the extended preview state is not remembered
        if (viewState != ActionBarHandler.EXTENDED) {
            // So closePreview always falls back to a non-preview bar.
            actionBarState.setViewState(viewState);
            // A -1 config is stored as is, so replaying it in closePreview also leaves
            // actionBarMenu unchanged.
            actionBarState.setConfig(config);
            actionBarState.setTitle(title);
        }

        switch (viewState) {
            case ActionBarHandler.ROOT: {
                actionBarHandler.setTabletRoot();
                break;
            }
            case ActionBarHandler.FOLDER: {
                ViewFoldersFragment viewFoldersFragment = (ViewFoldersFragment) fragmentManager.findFragmentByTag(ViewFoldersFragment.TAG);
                // The folder layout and spinner are applied only when the browser exists and is
                // below its root; otherwise the previous layout stays and only the title is
                // refreshed.
                if (viewFoldersFragment != null && !viewFoldersFragment.isRootFolder()) {
                    actionBarHandler.setTabletFolder();

                    Spinner spinner = (Spinner) tabletActionBar.getCustomView().findViewById(R.id.actionbar_tablet_spinner);
                    if (spinner != null) {
                        // The spinner lists the browser's navigation path, and picking an entry is
                        // handled by the browser's own listener.
                        spinner.setAdapter(new AllFilesNavigationCustomSpinnerAdapter(this, R.layout.spinner_custom_item, viewFoldersFragment.getNavigationList()));
                        spinner.setOnItemSelectedListener(viewFoldersFragment.getNavigationSpinnerListener());
                    }
                }
                setActionBarText(null, openedFileName);
                break;
            }
            case ActionBarHandler.PAGE: {
                actionBarHandler.setTabletPage();
                // PAGE is the only state that also sets the subtitle, from the title argument.
                setActionBarText(title, openedFileName);
                break;
            }
            case ActionBarHandler.EXTENDED: {
                actionBarHandler.setTabletExtendedPreview();

                // These hidden items are not saved. They come back when closePreview rebuilds
                // the menu.
                if (optionsMenu != null) {
                    MenuItem likeItem = optionsMenu.findItem(R.id.action_like);
                    MenuItem archiveFileItem = optionsMenu.findItem(R.id.action_archive_file);
                    MenuItem openFileItem = optionsMenu.findItem(R.id.action_view_open_file);

                    if (likeItem != null)
                        likeItem.setVisible(false);

                    if (archiveFileItem != null)
                        archiveFileItem.setVisible(false);

                    if (openFileItem != null)
                        openFileItem.setVisible(false);
                }

                setActionBarText(null, openedFileName);
                break;
            }
            // Unknown view states change no layout, but the button listeners below are still
            // rebound.
            default:
                break;
        }

        // Listeners are bound again after every switch, since the custom view may now hold
        // different buttons.
        initCustomActionBar();
    }

    /**
     * Set action bar text
     */
    public void setActionBarText(String pageTitle, String fileTitle) {

        // Fonts are applied on every call. A null fileTitle is passed to setText and shows as
        // empty text.
        try {
            View view = tabletActionBar.getCustomView();
            TextView titleTextView = (TextView) view.findViewById(R.id.actionbar_tablet_title);
            if (titleTextView != null) {
                RobotoFont.getInstance().setRobotoFont(titleTextView, RobotoFont.ROBOTO_REGULAR_ID);
                titleTextView.setText(fileTitle);
            }

            TextView subtitleTextView = (TextView) view.findViewById(R.id.actionbar_tablet_subtitle);
            if (subtitleTextView != null && pageTitle != null) {
                RobotoFont.getInstance().setRobotoFont(subtitleTextView, RobotoFont.ROBOTO_MEDIUM_ID);
                subtitleTextView.setText(pageTitle);
            }

            // While optionsMenu is still null this call throws and the catch ends the method,
            // after the title and subtitle have already been set.
            MenuItem openFileItem = optionsMenu.findItem(R.id.action_view_file_to_device);
            if (openFileItem != null)
                openFileItem.setVisible(fileTitle != null && !fileTitle.equals(""));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fill custom action bar
     */
    public void initCustomActionBar() {
        // Returns early when the current bar has no custom view; each button is bound only if the
        // current layout contains it.
        View customView = tabletActionBar.getCustomView();
        if (customView == null) {
            return;
        }

        ImageButton showHideButton = (ImageButton) customView.findViewById(R.id.actionbar_tablet_show_hide);
        if (showHideButton != null) {
            showHideButton.setOnClickListener(new TabletHideFrameClickListener(this));
        }

        ImageButton folderActions = (ImageButton) customView.findViewById(R.id.actionbar_tablet_folder_actions);
        ViewFoldersFragment viewFoldersFragment = (ViewFoldersFragment) fragmentManager.findFragmentByTag(ViewFoldersFragment.TAG);
        // The folder-actions button uses the browser fragment's refresh listener, so it stays
        // unbound until that fragment exists.
        if (folderActions != null && viewFoldersFragment != null) {
            folderActions.setOnClickListener(viewFoldersFragment.getRefreshClickListener());
        }

        ImageButton refresh = (ImageButton) customView.findViewById(R.id.actionbar_tablet_refresh);
        if (refresh != null) {
            refresh.setOnClickListener(new TabletRefreshClickListener(this));
        }
    }


    /**
     * Override method from super class
     */
    @Override
    public void handleBackPressed(int backCode) {

        try {
            // The active tag decides the step: the mobile data settings go to
            // handleSubSettingBack, the folder browser may finish the activity, any other tag
            // steps back, and no active tag returns home.
            String fragmentTag = fragmentHandler.getFragmentActiveTag();

            if (fragmentTag != null) {
                if (fragmentTag.equals(MobileDataFragment.TAG)) {
                    handleSubSettingBack(fragmentTag);
                } else if (fragmentTag.equals(ViewFoldersFragment.TAG)) {
                    ViewFoldersFragment viewFoldersFragment = (ViewFoldersFragment) fragmentManager.findFragmentByTag(ViewFoldersFragment.TAG);
                    // The activity finishes only when the browser allows back and the code is 1,
                    // after the download is cancelled and the cache updated; otherwise back does
                    // nothing.
                    if (viewFoldersFragment != null && viewFoldersFragment.allowBackPressed()) {
                        if (backCode == 1) {
                            fragmentHandler.cancelDownload();
                            CacheManager.updateCache(this);
                            finish();
                        }
                    }
                } else {
                    setStepBack();
                }
            } else {
                setHomeFragment();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    void closeFile() {
        // Closing a file reuses the cancel path, which clears the title and shows thumbnails
        // again.
        onCancelDownload();
    }

    /**
     * Returns the value just assigned, so a caller can set and test the flag in one expression.
     */
    public static boolean setPreviewVisible(ContainerTabletActivity activity, boolean visible) {
        return (activity.previewVisible = visible);
    }

    public static void hidePreviewFor(ContainerTabletActivity activity) {
        activity.closePreview();
    }
}
