/*
 * Builds a one-shot download request through chained setters, then getResource maps the URL to a
 * file in the appsdata folder and fetches it over HTTP only when forced or missing. It reports the
 * outcome to the callback with the file's Uri. The setters only store fields, so they must all run
 * before getResource, which reads them once.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.net.Uri;

import com.belsaro.mdc.android.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource (a library file of the sync) into the appsdata folder, on the calling
 * thread, and calls back there:
 * {@code AppResources.with(ctx).loadDefault(url).forceDownload(true).tag(t).listener(cb).getResource()}.
 */
public class AppResources {

	public interface Callback {
		void onFinish(boolean result, Uri uri, Object tag);
	}

	private String mUrl = "";
	/**
	 * When false, a file that already exists is reused and no network access happens.
	 */
	private boolean mForceDownload = false;
	private Object mTag = null;
	private Callback mCallback = null;

	private AppResources(Context context) {
	}

	public static AppResources with(Context context) {
		return new AppResources(context);
	}

	public AppResources loadDefault(String url) {
		mUrl = url;
		return this;
	}

	public AppResources forceDownload(boolean force) {
		mForceDownload = force;
		return this;
	}

	public AppResources tag(Object tag) {
		mTag = tag;
		return this;
	}

	public AppResources listener(Callback callback) {
		mCallback = callback;
		return this;
	}

	/** The file that a URL downloads to: its last path segment in the appsdata folder. */
	public static File getResourceFile(String url) {
		// Example: a URL whose path ends in /lib/a.js maps to a.js, so two URLs with the same last
		// segment share one file.
		return new File(AppGlobalConstant.PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME + "/appsdata", Uri.parse(url).getLastPathSegment());
	}

	public void getResource() {
		boolean ok = false;
		File file = null;
		try {
			file = getResourceFile(mUrl);
			if (mForceDownload || !file.exists()) {
				// Creates the folder on first use; its result is ignored because mkdirs also
				// returns false when the folder already exists.
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					// Copies 8192-byte chunks until read returns -1 at end of stream.
					for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
						out.write(buf, 0, n);
					}
				} finally {
					conn.disconnect();
				}
			}
			// Also reached when the download was skipped, so a reused file counts as success.
			ok = true;
		} catch (Exception e) {
			// Any failure in connecting, reading or writing is logged here and leaves ok false.
			Log.printException(this, e);
		}
		if (mCallback != null) {
			// The Uri is null whenever ok is false, so a listener must check result first.
			mCallback.onFinish(ok, ok ? Uri.fromFile(file) : null, mTag);
		}
	}
}
