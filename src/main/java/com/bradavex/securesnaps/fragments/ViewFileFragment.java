/*
 * Displays the file the cache names as the file to open. While the file downloads, a progress
 * screen is shown. Once it is available, the fragment shows it as an image in a pager, plays it as
 * a video, or hands it to an external app chooser. A small state machine in state (1 =
 * downloading, 2 = showing) drives updateState. The broadcast receiver and the touch and page
 * listeners are built with this fragment and work through its static methods: refreshCachedState
 * switches to showing, swipeFile moves to a neighbouring file, and getters expose the title,
 * progress bar, pager and current file. The hosting activity must implement the three listener
 * interfaces, which onAttach checks. onStart looks up views in the activity's layout before
 * calling updateState.
 */
package com.bradavex.securesnaps.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradavex.securesnaps.R;
import com.bradavex.securesnaps.adapters.TouchImageAdapter;
import com.bradavex.securesnaps.alerts.AlertManager;
import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.cache.ExtensionOpenMap;
import com.bradavex.securesnaps.cache.FileMemoryCache;
import com.bradavex.securesnaps.cache.RobotoFont;
import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.image.BitmapHelper;
import com.bradavex.securesnaps.image.ExtendedViewPager;
import com.bradavex.securesnaps.manager.ActionManager;
import com.bradavex.securesnaps.storage.LogManager;
import com.bradavex.securesnaps.util.FileChooser;

import java.io.File;
import java.util.List;

import unnamed.CancelDownloadClickListener;
import unnamed.SwipeTouchListener;
import unnamed.ViewFileBroadcastReceiver;
import unnamed.ViewPagerPageListener;

/**
 * This fragment is responsible for opening the decrypted file.
 */
public class ViewFileFragment extends Fragment {
    public static final String TAG = "SecureSnaps:" + ViewFileFragment.class.getSimpleName();

//--------------------------------------
//  Member variables
//--------------------------------------

    //receiver to route to proper receiver method
    private BroadcastReceiver receiver;

    //Listeners that communicate with parent activity
    private OnCancelDownloadListener cancelListener;
    private OnDisplayFileFinishListener finishListener;
    private OnGallerySwipeListener swipeListener;

    private RelativeLayout contentLayout;
    private RelativeLayout progressLayout;
    private ImageView imageView;
    private VideoView videoView;
    private ExtendedViewPager pager;
    private TextView titleView;
    private ProgressBar progressBar;
    private AllFilesModel currentFile;

    /**
     * Touch coordinates kept for swipe handling; this class only stores and returns them through
     * the static setters and getters.
     */
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    /**
     * 0 before the first updateState, 1 while downloading, 2 while showing the file; onPause,
     * onDestroy and cancelDownload branch on it.
     */
    private int state;
    /**
     * Set by openFile from the file extension: 5 shows an image in the pager, 2 plays a video, 1
     * opens an external app. onPause and releaseBitmap read it later.
     */
    private int openerId;
    private int position = -1;

    /**
     * Makes the chooser launch only once per fragment instance. Without it, another updateState in
     * state 2, such as the one from onStart after returning from the chooser, would launch it
     * again.
     */
    private boolean openedExternally = false;

    private Bitmap bitmap;
    /**
     * Captured in onPause. A value above zero makes openFile seek and resume instead of setting
     * the video URI again.
     */
    private int videoPosition = 0;

    public ViewFileFragment() {
        // Built in the constructor so the same receiver instance is both registered and
        // unregistered.
        receiver = new ViewFileBroadcastReceiver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //check to see if the activity correctly implemented listeners
        try {
            // All three casts share one catch, so if the activity lacks any one interface the
            // fragment fails to attach with a message naming all three.
            cancelListener = (OnCancelDownloadListener) activity;
            finishListener = (OnDisplayFileFinishListener) activity;
            swipeListener = (OnGallerySwipeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDisplayFileListener, OnCancelDownloadListener and OnGallerySwipeListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }

        setHasOptionsMenu(false);

        //register a broadcast receiver to receive download status
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateProgressBar");
        filter.addAction("downloadAborted");
        filter.addAction("updateUI");
        // Registered here and unregistered in onDestroyView, so download progress, abort and
        // update broadcasts reach the fragment only while its view exists.
        getActivity().registerReceiver(receiver, filter);

        return inflater.inflate(R.layout.fragment_view_file, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();

        //hold content information
        progressLayout = (RelativeLayout) getActivity().findViewById(R.id.view_file_progress_layout);
        contentLayout = (RelativeLayout) getActivity().findViewById(R.id.view_file_content_layout);
        imageView = (ImageView) getActivity().findViewById(R.id.view_img_file);
        videoView = (VideoView) getActivity().findViewById(R.id.view_video_file);
        // Listeners are attached on every onStart because the views are looked up in the activity
        // again each time.
        videoView.setOnTouchListener(new SwipeTouchListener(this));
        pager = (ExtendedViewPager) getActivity().findViewById(R.id.view_gallery_image);
        pager.setOnPageChangeListener(new ViewPagerPageListener(this));

        //now update the state
        updateState();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        // state 2: showing the decrypted file, opener 2: video
        if (state == 2 &&
                videoView != null && openerId == 2) {
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
            FileMemoryCache.getInstance().setFileInUse(true);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView(){
        // Any exception from unregistering is ignored, so super.onDestroyView still runs.
        try {
            //un-register the broadcast receiver
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {}

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // When a file was shown, the in-use flag is cleared and the bitmap reference dropped.
        // cancelDownload then acts only if the fragment is still in state 1.
        if (state == 2) {
            FileMemoryCache.getInstance().setFileInUse(false);

            //release bitmap(s) from memory
            releaseBitmap();
        }

        //cancel download
        cancelDownload();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super  .onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("position", position);
        savedInstanceState.putInt("video_position", videoPosition);
    }

//--------------------------------------
//  Lifecycle Helper Functions
//--------------------------------------

    //acting as finite state machine: 1 = downloading, 2 = showing the decrypted file
    private void updateState() {
        // Only the first call moves from 0 to downloading. Later calls keep whatever state
        // enterCachedState or showAdjacentFile set.
        if (this.state == 0) {
            //enter downloading state
            this.state = 1;
        }

        switch (this.state) {
        case 1:
            imageView.setVisibility(ImageView.GONE);

            //make content progress holder visible
            progressLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            //get the file to download
            currentFile = FileMemoryCache.getInstance().getFileToOpen();
            // The same id 1 is passed to stopDownload in cancelDownload. A null file is not
            // downloaded.
            if (currentFile != null) {
                ActionManager.getInstance(getActivity()).startDownload(
                        1, currentFile, getActivity());
            }
            // Called even with a null file so that setupViews can show the finish text in place of
            // the progress controls.
            setupViews(currentFile);

            if (currentFile != null) {
                // Tells the activity the name of the file now being fetched, both on first open
                // and after a swipe.
                swipeListener.onGallerySwipe(currentFile.getItem_name());
            }
            break;

        // Reached through enterCachedState once the file is available.
        case 2:
            imageView.setVisibility(ImageView.GONE);

            //make content holder visible
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            //show the decrypted file
            openFile();
            break;
        default:
            break;
        }
    }

    /**
     * Looks up the title and progress views in the activity and stores them in fields so the
     * static getters can return them to the receiver.
     */
    private void setupViews(AllFilesModel currentFile) {
        //set the title of current file being opened
        titleView = (TextView) getActivity().findViewById(R.id.view_file_content_title);
        RobotoFont.getInstance().setRobotoFont(titleView, RobotoFont.ROBOTO_REGULAR_ID);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.view_file_progressbar);
        // From API 14 the progress drawable is tinted; older versions only get a transparent
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progressBar.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.progress_bar_color), PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        Button cancelButton = (Button) getActivity().findViewById(R.id.view_file_cancel_download_button);
        RobotoFont.getInstance().setRobotoFont(cancelButton, RobotoFont.ROBOTO_REGULAR_ID);

        // If file is valid
        if (currentFile != null) {
            //hook click listener
            cancelButton.setOnClickListener(new CancelDownloadClickListener(this));
        } else {
            // With no file to download, the progress bar and cancel button are hidden and the
            // title shows the finish text.
            progressBar.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            titleView.setText(getString(R.string.file_display_finish_text));
        }
    }

    /**
     * Codes 1 to 5 each show their own message; any other code shows no dialog. In every case the
     * activity is then told the download was cancelled.
     */
    public void downloadCancelled(int abortCode) {
        switch (abortCode) {
        case 1:
            new AlertManager(getActivity()).showNotificationDialog(
                    getString(R.string.view_file_remote_deleted), null, null);
            break;

        case 2:
            new AlertManager(getActivity()).showNotificationDialog(
                    getString(R.string.view_file_operation_cancelled), null, null);
            break;
        case 3:
            new AlertManager(getActivity()).showNotificationDialog(
                    getString(R.string.view_file_remote_conflict_deleted), null, null);
            break;

        case 4:
            new AlertManager(getActivity()).showNotificationDialog(
                    getString(R.string.view_file_user_cancelled), null, null);
            break;

        case 5:
            new AlertManager(getActivity()).showNotificationDialog(
                    getString(R.string.view_file_user_changed), null, null);
            break;

        default:
            break;
        }

        // send control back to parent activity
        cancelListener.onCancelDownload();
    }

    /**
     * Acts only while downloading. The cancelled flag is set before stopDownload, using the same
     * id 1 that startDownload was given.
     */
    public void cancelDownload() {
        //cancel the view download process
        if (this.state == 1) {
            UserMemoryCache.getInstance().setOperationCancelled(true);

            ActionManager.getInstance(getActivity()).stopDownload(1);
        }
    }

    //switch to showing the decrypted file
    private void enterCachedState() {
        // Forcing state 2 before updateState makes it hide the progress layout and open the file.
        this.state = 2;

        updateState();
    }

    /**
     * Static entry points let the receiver and listeners drive this fragment's private state,
     * given a fragment instance.
     */
    public static void refreshCachedState(ViewFileFragment fragment) {
        fragment.enterCachedState();
    }

    public static TextView getTitleView(ViewFileFragment fragment) {
        return fragment.titleView;
    }

    public static ProgressBar getProgressBar(ViewFileFragment fragment) {
        return fragment.progressBar;
    }

    public static AllFilesModel getCurrentFile(ViewFileFragment fragment) {
        return fragment.currentFile;
    }

    public static ExtendedViewPager getPager(ViewFileFragment fragment) {
        return fragment.pager;
    }

    public static void setStartX(ViewFileFragment fragment, float x) {
        fragment.startX = x;
    }

    public static void setStartY(ViewFileFragment fragment, float y) {
        fragment.startY = y;
    }

    public static void setLastX(ViewFileFragment fragment, float x) {
        fragment.lastX = x;
    }

    public static void setLastY(ViewFileFragment fragment, float y) {
        fragment.lastY = y;
    }

    public static float getStartX(ViewFileFragment fragment) {
        return fragment.startX;
    }

    public static float getStartY(ViewFileFragment fragment) {
        return fragment.startY;
    }

    public static float getLastX(ViewFileFragment fragment) {
        return fragment.lastX;
    }

    public static float getLastY(ViewFileFragment fragment) {
        return fragment.lastY;
    }

    /**
     * Direction 1 moves to the next file and 2 to the previous one; see showAdjacentFile.
     */
    public static void swipeFile(ViewFileFragment fragment, int direction) {
        fragment.showAdjacentFile(direction);
    }

//--------------------------------------
//  File opening helper functions
//--------------------------------------

    private void openFile(){
        // Reads the decrypted bytes, path and extension that the cache holds for the downloaded
        // file.
        byte[] unencryptedObject = FileMemoryCache.getInstance().getDecryptedByteArray();
        String filePath = FileMemoryCache.getInstance().getFilePath();
        String extension = FileMemoryCache.getInstance().getFileExtension();

        // Both are hidden first so that only the view chosen by the opener below ends up visible.
        videoView.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);

        try {
            // With a null extension nothing is shown and onDisplayFinish is not called.
            if (extension != null) {
                openerId = ExtensionOpenMap.getInstance().getExtensionOpenerId(extension);

                // open in an external app when the flag is set
                if (FileMemoryCache.getInstance().getExternalOpener()) {
                    // The cache's external-opener flag overrides the mapped opener, so any file
                    // type goes to the chooser.
                    openerId = 1;
                }

                switch (openerId) {
                    // image shown in the gallery pager
                    case 5:
                        // The bitmap is loaded from the bytes and path, then scaled. A null result
                        // ends the display with code 6.
                        bitmap = BitmapHelper.loadBitmap(getActivity(), unencryptedObject, filePath);
                        bitmap = BitmapHelper.scaleBitmap(getActivity(), bitmap);

                        if (bitmap != null && pager != null) {
                            Bitmap sideImage = BitmapFactory.decodeResource(getActivity().getResources(),
                                    R.drawable.gallery_placeholder);
                            pager.setAdapter(new TouchImageAdapter(bitmap, sideImage));
                            pager.setCurrentItem(1);
                            imageView.setVisibility(View.GONE);
                            pager.setVisibility(View.VISIBLE);
                        } else {
                            //image loading failed
                            notifyDisplayFinished(6);
                        }
                        break;

                    // video
                    case 2:
                        if (videoView != null) {
                            imageView.setVisibility(View.GONE);
                            videoView.setVisibility(View.VISIBLE);

                            // A stored position means playback was paused in onPause, so it
                            // resumes from there instead of restarting.
                            if (videoPosition > 0) {
                                videoView.seekTo(videoPosition);
                                videoView.start();

                            } else if (filePath != null){
                                videoView.setVideoURI(Uri.parse(filePath));
                                videoView.setMediaController(new MediaController(getActivity()));
                                videoView.requestFocus();
                                videoView.start();
                            } else {
                                //video playing failed
                                notifyDisplayFinished(3);
                            }
                        } else {
                            // Code 0 ends the display without an error dialog.
                            notifyDisplayFinished(0);
                        }
                        break;

                    // external app
                    case 1:
                    {
                        imageView.setVisibility(View.VISIBLE);
                        if (!openedExternally) {
                            openedExternally = true;

                            if (filePath != null) {
                                Uri path = Uri.fromFile(new File(filePath));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, FileChooser.getTypeForFileChooser(
                                        FileMemoryCache.getInstance().getFileExtension()));
                                // NO_HISTORY keeps the viewer activity off the back stack once the
                                // user leaves it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                Intent chooser = Intent.createChooser(intent, getString(R.string.view_file_chooser_title));

                                try {
                                    startActivity(chooser);
                                    // The display ends only after the chooser started. If no app
                                    // handles the type, the dialog is shown and onDisplayFinish is
                                    // not called.
                                    notifyDisplayFinished(0);
                                } catch (ActivityNotFoundException exception) {
                                    // No application on the device will be able to handle so raise an error
                                    new AlertManager(getActivity()).showNotificationDialog(
                                            getString(R.string.file_no_app_found), null, null);
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        } catch (OutOfMemoryError e) {
            // The error message is logged only when present. Code 5 then shows the error dialog
            // and ends the display.
            if (e.getMessage() != null) {
                LogManager.add(TAG, e.getMessage(), null, false, null);
            }

            notifyDisplayFinished(5);
        }
    }

    /**
     * Only the image opener holds a bitmap, so other openers need no release.
     */
    private void releaseBitmap() {

        switch (openerId) {
        case 5:
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    bitmap = null;
                } else {
                    bitmap = null;
                }
            }
            break;
        default:
            //do nothing if not bitmap type
            break;
        }
    }

    // Shows an error dialog for failure codes 3, 5 and 6, then notifies the activity that displaying finished
    private void notifyDisplayFinished(int failureCode) {

        // All three failure codes show the same dialog text.
        switch (failureCode) {
            case 5:
            case 3:
            case 6:
                new AlertManager(getActivity()).showNotificationDialog(getString(R.string.file_no_app_found), null, null);
                //no break intentionally

            case 0:
                // no issue with opening the file
            default:
                break;
        }

        finishListener.onDisplayFinish();
    }

    /**
     * The current file is located by item id. If no id matches, the loop ends with index equal to
     * the list size.
     */
    private void showAdjacentFile(int direction) {
        AllFilesModel allFilesModel = FileMemoryCache.getInstance().getFileToOpen();
        List<AllFilesModel> filesList = FileMemoryCache.getInstance().getAllFilesList();
        int index = 0;

        // Get the index of the current file being viewed
        for (AllFilesModel file : filesList) {
            if (file.getItem_id() == allFilesModel.getItem_id()) {
                break;
            }

            index++;
        }

        int newIndex = index;

        // Example with 4 files: index 3 and direction 1 gives no change because 3 is not below 3,
        // and index 0 and direction 2 gives no change. If the current file is not found, index is
        // 4, so direction 2 selects index 3.
        if ((direction == 1) &&
                (index < (filesList.size() - 1))) {
            newIndex = index + 1;

        } else if ((direction == 2) &&
                (index > 0)) {
            newIndex = index - 1;

        }

        if (index != newIndex) {
            AllFilesModel nextFileModel = FileMemoryCache.getInstance().getAllFilesList().get(newIndex);

            // Set the next file in mFileToOpen so that it can be loaded
            FileMemoryCache.getInstance().setFileToOpen(nextFileModel);
            // Forced to 1 even when the fragment was showing a file, so updateState downloads the
            // neighbour and shows progress.
            state = 1;

            updateState();
        }
    }

    /**
     * Implemented by the activity hosting ViewFileFragment. Called when
     * the file download is cancelled.
     */
    public interface OnCancelDownloadListener
    {
        /**
         * Called when the file download is cancelled.
         *
         */
        public void onCancelDownload();
    }

    /**
     * Implemented by the activity hosting ViewFileFragment. Called when
     * displaying a file has finished.
     *
     */
    public interface OnDisplayFileFinishListener
    {
       /**
        * Called when a displaying file request has finished executing.
        *
        */
        public void onDisplayFinish();
    }

    /**
     * Receives the name of each file as its download starts in updateState.
     */
    public interface OnGallerySwipeListener {

        public void onGallerySwipe(String fileName);
    }

}
