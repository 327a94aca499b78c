/*
 * Callbacks for each way a FileDownloadDialog can finish, plus the choice about an existing file.
 */
package com.belsaro.mdc.android.gui.dialog;

import java.io.File;

/**
 * Told by FileDownloadDialog how a download ended; called on the main thread, except
 * onFileDownloadAlreadyExist, which the starting thread asks.
 */
public interface FileDownloadDialogListener {

    /**
     * Called when the folder is neither a directory nor can be created; no download follows.
     */
    void onFileDownloadCreateFolderError(File downloadFolder);

    /** @return true to keep the file already downloaded, false to download it again */
    boolean onFileDownloadAlreadyExist(File file);

    /** @param file the file of the URL in the download folder (a copy of before, if it exists) */
    void onFileDownloadError(String message, File file);

    /**
     * Also called, with the existing file, when onFileDownloadAlreadyExist returns true.
     */
    void onFileDownloadCompleted(File file);
}
