/*
 * Holds two storage folder paths as static fields, which stay empty until init fills them. One
 * folder is under the app's external files folder and one under its internal files folder, each in
 * a subfolder named download; init creates only the external one.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's storage, set from the application's context when the app starts.
 */
public final class AppGlobalConstant {

	/** Files the user and other apps see (downloads, photos, shared documents). */
	public static String PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME = "";

	/** Files only the app reads (library files of the sync, scripts' data). */
	public static String PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME = "";

	private AppGlobalConstant() {
	}

	static void init(Context context) {
		PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME = new File(context.getExternalFilesDir(null), "download").getAbsolutePath();
		PRIVATE_ROOT_DOWNLOAD_FOLDER_NAME = new File(context.getFilesDir(), "download").getAbsolutePath();
		// Scripts save files there (JSMUtil.saveFile) before any download made it
		new File(PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME).mkdirs();
	}
}
