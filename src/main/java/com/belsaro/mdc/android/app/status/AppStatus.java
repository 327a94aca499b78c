/*
 * Keeps a process-wide busy flag whose release is delayed. setBusy marks the app busy. isBusy(l)
 * queues l while busy. release, when busy, starts a thread that sleeps 500 ms and then posts back
 * to the caller's looper, where it clears the flag, calls each queued listener with the time it
 * was queued and empties the queue. _lock is taken in release and freed only in the posted
 * runnable, so other threads calling isBusy or release wait through the delay.
 */
package com.belsaro.mdc.android.app.status;

import android.os.Handler;
import android.os.Looper;

import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handle the app status in pool of other thread/process using separate thread without UI
 * @TODO: this is a test, need a better algoritm
 */
public final class AppStatus {

    /**
     * Held from release until the posted runnable ends, which spans the whole delay.
     */
    private static final ReentrantLock _lock = new ReentrantLock();
    private static final AtomicBoolean mBusy = new AtomicBoolean(false);
    private static final ArrayList<ListenerContainer> mAppStatusListeners = new ArrayList<ListenerContainer>();
    private static final int RELEASE_DELAY_MS = 500;
    private static volatile Thread mReleaseThread = null;

    private static class ListenerContainer {
        /**
         * Time the listener was queued; it is passed to onRelease.
         */
        private long mListenerAddedTs = 0;
        private AppStatusListener mListener = null;
        private ListenerContainer (AppStatusListener l) {
            mListenerAddedTs = AppDateTime.getTimeStampFromDate(new Date());
            mListener = l;
        }
        public long getListenerAddedTs() {return mListenerAddedTs; }
        public AppStatusListener getListener() {return mListener; }
    }

    private AppStatus (){}

    /**
     * If already busy, it interrupts the pending release thread and forgets it. That cancels the
     * delayed release, also one whose delay has ended and whose release is still to run: the state
     * stays busy and the queued listeners stay queued.
     */
    public static void setBusy(final String from) {
        Log.println("AppStatus: setBusy(" + from + ")");
        // Succeeds only on the change from free to busy; failure means the app was already busy.
        boolean success = mBusy.compareAndSet(false, true);
        if (success == false) {
            // mReleaseThread is null when no release is pending; the exception that follows is
            // swallowed.
            try { mReleaseThread.interrupt(); } catch (Exception e) { }
            mReleaseThread = null;
        }
    }

    public static boolean isBusy() {
        return isBusy(null);
    }
    public static boolean isBusy(AppStatusListener l) {
        boolean ret;
        _lock.lock();
        try {
            Log.println("AppStatus: " + ((mBusy.get()) ? "busy" : "free"));
            if (mBusy.get() == true) {
                // Each call made while busy queues one more entry, so the same listener passed
                // twice is notified twice.
                if (l != null) mAppStatusListeners.add(new ListenerContainer(l));
            }
            ret = mBusy.get();
        } finally { _lock.unlock(); }
        return ret;
    }

    public static void release(final String from) {

        _lock.lock();
        // When the app is already free, the lock is freed at once and no listener is called.
        if (mBusy.get() == true) {

            Log.println("AppStatus: releasing(" + from + ") Thread " + Thread.currentThread());
            // Bound to the calling thread's looper, so the unlock runs on the thread that took the
            // lock, as ReentrantLock requires; release therefore needs a thread that has a Looper.
            final Handler releaseHandler = new Handler(Looper.myLooper());
            mReleaseThread = new Thread () {
                public void run () {
                    try {
                        // An interrupt from setBusy ends this sleep and leads to the catch path
                        // below.
                        Thread.sleep(RELEASE_DELAY_MS);
                        releaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // setBusy came after the delay: the release is cancelled
                                if (mReleaseThread == null) { _lock.unlock(); return; }
                                mBusy.set(false);
                                for (ListenerContainer c : mAppStatusListeners) {
                                    try {
                                        c.getListener().onRelease(c.getListenerAddedTs());
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                                mAppStatusListeners.clear();
                                Log.println("AppStatus: released(" + from + ") Thread " + Thread.currentThread());
                                _lock.unlock();
                            }
                        });
                    } catch (Exception e) {
                        // Frees the lock only; the flag stays busy and the queued listeners stay
                        // queued.
                        Log.println("AppStatus: interrupted release(" + from + ") Thread " + Thread.currentThread());
                        releaseHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                _lock.unlock();
                            }
                        });
                    }
                };
            };
            mReleaseThread.start();
        } else {
            _lock.unlock();
        }
    }
}
