/*
 * Lets a form take back the request code, result code and returned intent of the activities it
 * launched.
 */
package com.belsaro.mdc.android.gui.model;

import android.content.Intent;

/**
 * Receives the results of the activities a form started.
 */
public interface OnActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
