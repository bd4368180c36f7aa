/*
 * Holds in-memory state for browsing and opening files: the current item list split into files and
 * folders, plus the file being opened, its bytes and upload flags. setAllItemsList is the entry
 * point: it replaces or merges the item list, parses file metadata, trims path prefixes from
 * names, then rebuilds the file and folder lists. updateFileList and isFileDownloaded then work on
 * the downloaded flag of those items. Callers share one lazily created instance.
 */
package com.bradavex.securesnaps.cache;

import com.bradavex.securesnaps.api.model.file.AllFilesModel;
import com.bradavex.securesnaps.api.model.file.FileLocalData;
import com.bradavex.securesnaps.api.model.file.Metadata;
import com.bradavex.securesnaps.fragments.AllFilesFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FileMemoryCache {

    private static FileMemoryCache instance;
    private AllFilesModel fileToOpen;
    private String filePath;
    private byte[] decryptedByteArray;
    private boolean externalOpener = false;
    private boolean fileInUse;
    private List<AllFilesModel> allItemsList = new ArrayList<>();
    private List<AllFilesModel> allFilesList = new ArrayList<>();
    private List<AllFilesModel> allFoldersList = new ArrayList<>();
    private String uploadFileId;
    private boolean newFileUploaded = false;

    private static final String TAG = "SecureSnaps:" + FileMemoryCache.class.getSimpleName();

    private FileMemoryCache() {

    }

    public static FileMemoryCache getInstance() {
        if (instance == null) {
            instance = new FileMemoryCache();
        }
        return instance;
    }

    /**
     * Only the static reference is dropped, so the next getInstance starts empty; code still
     * holding the old instance keeps seeing its data.
     */
    public void clear() {
        instance = null;
    }

    public AllFilesModel getFileToOpen() {
        return fileToOpen;
    }

    public void setFileToOpen(AllFilesModel fileToOpen) {
        this.fileToOpen = fileToOpen;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf is
     * -1 and the whole name is returned.
     */
    public String getFileExtension() {
        if (fileToOpen != null) {
            return fileToOpen.getItem_name().substring(fileToOpen.getItem_name().lastIndexOf(".") + 1, fileToOpen.getItem_name().length());
        } else {
            return null;
        }
    }

    public byte[] getDecryptedByteArray() {
        return decryptedByteArray;
    }

    public void setDecryptedByteArray(byte[] decryptedByteArray) {
        this.decryptedByteArray = decryptedByteArray;
    }

    public boolean getExternalOpener() {
        return externalOpener;
    }

    public void setExternalOpener(boolean externalOpener) {
        this.externalOpener = externalOpener;
    }

    public boolean isFileInUse() {
        return fileInUse;
    }

    public void setFileInUse(boolean fileInUse) {
        this.fileInUse = fileInUse;
    }

    public List<AllFilesModel> getAllItemsList() {
        return allItemsList;
    }

    // mode is AllFilesFragment's request type: LOAD overwrites the list, APPEND appends to it,
    // REFRESH replaces it while keeping known local data
    public void setAllItemsList(List<AllFilesModel> allItemsList, int mode) {
        // In LOAD the caller's list object becomes the cache's list, so later changes by either
        // side are shared. APPEND adds to the existing list. Any other mode leaves the list as it
        // was but still runs the steps below.
        switch (mode) {
            case AllFilesFragment.LOAD:
                this.allItemsList = allItemsList;
                break;
            case AllFilesFragment.APPEND:
                this.allItemsList.addAll(allItemsList);
                break;
            case AllFilesFragment.REFRESH:
                // REFRESH: a new item whose id matches an old one takes over the old item's local
                // data, so its downloaded flag and parsed metadata survive. Old items missing from
                // the new list are dropped.
                for (AllFilesModel newFileModel : allItemsList) {
                    for (AllFilesModel localFileModel : this.allItemsList) {
                        if (newFileModel.getItem_id() == localFileModel.getItem_id()) {
                            newFileModel.setLocalData(localFileModel.getLocalData());
                            break;
                        }
                    }
                }
                this.allItemsList = allItemsList;
                break;
        }
        // Runs before the rebuild so file items carry a FileLocalData when updateFileList or
        // isFileDownloaded reads it.
        fillLocalMetadata(this.allItemsList);

        if (this.allItemsList != null && allItemsList.size() > 0) {
            // strip any path prefix from item names
            for (AllFilesModel item : this.allItemsList) {
                String name = item.getItem_name();
                if (name.contains("/")) {
                    item.setItem_name(name.substring(name.lastIndexOf("/") + 1, name.length()));
                }
            }
        }
        rebuildFileLists();
    }

    public List<AllFilesModel> getAllFilesList() {
        return allFilesList;
    }

    public List<AllFilesModel> getAllFoldersList() {
        return allFoldersList;
    }

    /**
     * Both loops usually reach the same object, because rebuildFileLists fills allFilesList with
     * references taken from allItemsList.
     */
    public void updateFileList(AllFilesModel fileModel) {
        for (AllFilesModel localFileModel : allFilesList) {
            if (localFileModel.getItem_id() == fileModel.getItem_id()) {
                localFileModel.getLocalData().setDownloaded(true);
                break;
            }
        }
        for (AllFilesModel localFileModel : allItemsList) {
            if (localFileModel.getItem_id() == fileModel.getItem_id()) {
                localFileModel.getLocalData().setDownloaded(true);
                break;
            }
        }
    }

    /**
     * The downloaded flag that updateFileList set on the item in the file list; false when the
     * file is not listed.
     */
    public boolean isFileDownloaded(AllFilesModel fileModel) {
        for (AllFilesModel localFileModel : allFilesList) {
            if (localFileModel.getItem_id() == fileModel.getItem_id()) {
                return localFileModel.getLocalData().isDownloaded();
            }
        }
        return false;
    }

    /**
     * Only items of type "f" get local data and parsed metadata. Metadata already present, for
     * example carried over by a REFRESH, is not parsed again.
     */
    private void fillLocalMetadata(List<AllFilesModel> allFilesList) {
        for (AllFilesModel fileObject : allFilesList) {
            // Failures are caught per item, so an item with a null type or malformed metadata JSON
            // keeps what it had and the loop moves on.
            try {
                if (fileObject.getType().equals("f")) {
                    if (fileObject.getLocalData() == null) {
                        fileObject.setLocalData(new FileLocalData());
                    }
                    if (fileObject.getLocalData().getMetadata() == null) {
                        Gson gson = new Gson();
                        Metadata metadata = gson.fromJson(fileObject.getItem_metadata(), Metadata.class);
                        fileObject.getLocalData().setMetadata(metadata);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reuses the existing list objects, so lists returned earlier by getAllFilesList and
     * getAllFoldersList see the new content. Items of any type other than "f" or "d" stay only in
     * allItemsList.
     */
    private void rebuildFileLists() {
        if (allFilesList != null) {
            allFilesList.clear();
        } else {
            allFilesList = new ArrayList<>();
        }
        if (allFoldersList != null) {
            allFoldersList.clear();
        } else {
            allFoldersList = new ArrayList<>();
        }
        for (AllFilesModel fileObject : allItemsList) {
            if (fileObject.getType().equals("f")) {
                allFilesList.add(fileObject);
            } else if (fileObject.getType().equals("d")) {
                allFoldersList.add(fileObject);
            }
        }
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public boolean isNewFileUploaded() {
        return newFileUploaded;
    }

    public void setNewFileUploaded(boolean hasNewFileBeenUploaded) {
        this.newFileUploaded = hasNewFileBeenUploaded;
    }
}
