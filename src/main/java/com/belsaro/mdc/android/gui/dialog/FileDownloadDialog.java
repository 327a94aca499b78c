/*
 * Downloads one URL into the public download folder, naming the file after the URL's last path
 * segment. startDownload checks the folder and any existing copy on the calling thread, and shows
 * the progress dialog through MainThreadUtil unless silent. It then copies the response on a new
 * thread through a ".part" file that is renamed onto the target. Every ending goes through end,
 * which closes the dialog if one was shown and reports completion or the error text to the
 * listener on the main thread. The listener must be set before startDownload, since every path
 * calls it.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.helper.MainThreadUtil;
import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A progress dialog that downloads a URL into the app's download folder on its own thread and
 * tells its listener how the download ended. It may be built and started from any thread.
 */
public class FileDownloadDialog {

    private final Context mContext;
    private final String mUrl;
    /**
     * When true, an existing file is downloaded again without asking the listener.
     */
    private final boolean mForce;
    private FileDownloadDialogListener mListener = null;
    /**
     * Stays null for a silent download, so end only dismisses a dialog that was shown.
     */
    private MaterialDialog mDialog = null;

    /** @param force download even when the file is already in the download folder */
    public FileDownloadDialog(Context context, String url, boolean force) {
        mContext = context;
        mUrl = url;
        mForce = force;
    }

    public void setFileDownloadDialogListener(FileDownloadDialogListener listener) {
        mListener = listener;
    }

    /** @param silent download without showing the progress dialog */
    public void startDownload(final boolean silent) {
        final File folder = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME);
        // Ends early when the folder is neither a directory already nor can be created; nothing is
        // downloaded.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFileDownloadCreateFolderError(folder);
                }
            });
            return;
        }
        // e.g. a URL ending in /files/report.pdf?v=2 gives report.pdf, since Uri's last path
        // segment leaves out the query.
        final File file = new File(folder, Uri.parse(mUrl).getLastPathSegment());
        // Keeping an existing copy finishes at once as a completed download of that file, with no
        // dialog and no thread.
        if (file.exists() && !mForce && mListener.onFileDownloadAlreadyExist(file)) {
            end(file, null);
            return;
        }
        if (!silent) {
            MainThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mDialog = new MaterialDialog.Builder(mContext)
                            .content(mContext.getString(R.string.msgDownloading, file.getName()))
                            .progress(true, 0)
                            .widgetColor(AppGuiCustomization.getInstance().getAccentColor())
                            .cancelable(false)
                            .show();
                }
            });
        }
        // The network and file work run off the calling thread; any exception, including an HTTP
        // status other than 200, is logged and reported as an error.
        new Thread() {
            @Override
            public void run() {
                try {
                    download(file);
                    end(file, null);
                } catch (Exception e) {
                    Log.printException(FileDownloadDialog.this, e);
                    // The listener gets the exception's toString, e.g. "java.io.IOException: HTTP
                    // 404 " followed by the URL.
                    end(file, e.toString());
                }
            }
        }.start();
    }

    /** Downloads through a file beside the target, so that a failure keeps the copy of before. */
    private void download(File file) throws IOException {
        // e.g. report.pdf is written as report.pdf.part until the copy is complete.
        File part = new File(file.getPath() + ".part");
        AppParams params = AppParams.getInstance();
        URLConnection conn = new URL(mUrl).openConnection();
        // Both timeouts come from the app parameters.
        conn.setConnectTimeout(params.getIntValue("serverconnectiontimeoutms"));
        conn.setReadTimeout(params.getIntValue("serverreadtimeoutms"));
        // For HTTP the status is checked before any byte is written, so a refused request leaves
        // no .part file.
        if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode() + " " + mUrl);
        }
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 8192 bytes is written as it is read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The rename puts the finished file in place; if it fails, the partial file is removed and
        // the error is reported.
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("Unable to write " + file);
        }
    }

    private void end(final File file, final String error) {
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Null for silent downloads and for an existing file that was kept.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (error == null) {
                    mListener.onFileDownloadCompleted(file);
                } else {
                    mListener.onFileDownloadError(error, file);
                }
            }
        });
    }
}
