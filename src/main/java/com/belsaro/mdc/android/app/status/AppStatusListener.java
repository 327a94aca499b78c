package com.belsaro.mdc.android.app.status;

/**
 * Called once on the thread that called release(), with the time the listener was registered
 * through isBusy. After that the listener is dropped.
 */
public interface AppStatusListener {

    /**
     * Release app status, is called only if listener is added before, only the lock
     * of setBusy() / release() ..
     */
    public void onRelease(long listenerAddedTs);
}
