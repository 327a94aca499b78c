/*
 * Posts work to the main thread through one Handler bound to the main looper, which is created on
 * first use under the class lock. Every call posts, even from the main thread, so the runnable
 * always runs on a later message-loop turn rather than inline.
 */
package com.belsaro.mdc.android.gui.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

public class MainThreadUtil {

    @Nullable
    private static Handler mMainHandler;

    /**
     * @return true if the calling thread is the main/UI thread
     */
    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Run a runnable on the main/UI thread
     */
    public static void runOnMainThread(Runnable runnable) {
        runOnMainThread(runnable, 0);
    }

    /**
     * Run a runnable on the main/UI thread after a specified delay
     */
    public static void runOnMainThread(Runnable runnable, int delayMillis) {
        synchronized (MainThreadUtil.class) {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
        }

        // A delay of exactly 0 uses post; any other value goes to postDelayed.
        if (delayMillis == 0) {
            mMainHandler.post(runnable);
        } else {
            mMainHandler.postDelayed(runnable, delayMillis);
        }
    }
}
