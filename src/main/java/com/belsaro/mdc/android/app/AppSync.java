/*
 * Tracks sync operations through one shared instance, which builds a new SyncProcessImpl for each
 * operation, attaches listeners to it and starts the matching asynchronous call. Data sync and
 * login share the busy flag mSyncNow: it is set just before the start call and cleared by an
 * internal listener when the end callback arrives, or at once if starting throws. Register,
 * signup, profile update and function calls neither check nor change that flag. The
 * addSyncProcessListener overloads forward to whichever process was created last.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncProcess;
import com.belsaro.mdc.android.sync.SyncProcessCallFunctionListener;
import com.belsaro.mdc.android.sync.SyncProcessCmRegisterListener;
import com.belsaro.mdc.android.sync.SyncProcessLoginListener;
import com.belsaro.mdc.android.sync.SyncProcessSignupListener;
import com.belsaro.mdc.android.sync.SyncProcessSyncDataListener;
import com.belsaro.mdc.android.sync.SyncProcessUpdateUserProfileListener;
import com.belsaro.mdc.android.sync.model.server.LoginExtraData;
import com.belsaro.mdc.android.sync.model.server.SyncUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton entry point that starts the @SyncProcess operations
 */
public class AppSync {

    /**
     * Process of the latest started operation; every start method overwrites it, and it stays null
     * until the first one runs.
     */
    private SyncProcessImpl sp                  = null;
    private static AppSync me                   = null;
    /**
     * True from the start of a data sync or login until its end callback, or until its start
     * throws.
     */
    private AtomicBoolean mSyncNow              = new AtomicBoolean(false);

    private class SyncProcessImpl extends SyncProcess {
        public SyncProcessImpl(Context context) {
            super(context);
        }
    }

    private AppSync () {
        mSyncNow.set(false);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static AppSync getInstance (){
        if (me == null) {
            me = new AppSync();
        }
        return me;
    }

    /**
     * Returns true when the sync was started. Returns false when a sync or login is still flagged
     * as running, or when starting threw; the caller's listener may be null.
     */
    public boolean asyncSyncData (Context context, SyncProcessSyncDataListener listener) {
        boolean ret = true;

        // Data sync and login share this flag, so a running login also makes this call return
        // false.
        if (!mSyncNow.get()) {
            // Create new Syncprocess
            sp = new SyncProcessImpl(context);

            // Add a listener of sync process to set to false the flag mSyncNow
            sp.addSyncProcessListener(new SyncProcessSyncDataListener() {
                // Clears the flag on every end callback, whether isResultOK is true or false.
                @Override
                public void onSyncProcessEndSyncData(boolean isResultOK, boolean isPredefined, boolean isAppBarChanged, int groupsSent, int photosSent, boolean isQuestionnaireChanged) {
                    mSyncNow.set(false);
                }
                @Override
                public void onSyncProcessStartSync() { }
                @Override
                public void onSyncProcessShowMessage(String message) {}
            });

            // Add a user-defined listener if available
            if (listener != null) sp.addSyncProcessListener(listener);

            // Start sync process
            try {
                // Set before starting, so an end callback that arrives during asyncStartSync still
                // leaves the flag cleared.
                mSyncNow.set(true);
                sp.asyncStartSync();
            } catch (Exception e) {
                Log.printException(this, e);
                // Cleared here so that a failed start does not make later calls return false.
                mSyncNow.set(false);
                ret = false;
            }
        } else {
            Log.println("AppSync.asyncSyncData - Can't start (sync now).");
            ret = false;
        }
        return ret;
    }

    public boolean asyncLogin (Context context, SyncProcessLoginListener listener) {
        boolean ret = true;

        // Same flag as asyncSyncData, so a running data sync blocks login too.
        if (!mSyncNow.get()) {
            // Create new Syncprocess
            sp = new SyncProcessImpl(context);

            // Add a listener of sync process to set to false the flag mSyncNow
            sp.addSyncProcessListener(new SyncProcessLoginListener() {
                @Override
                public void onSyncProcessEndLogin(boolean isError, SyncUser syncUser, LoginExtraData syncExtraData) {
                    mSyncNow.set(false);
                }
                @Override
                public void onSyncProcessStartSync() { }
                @Override
                public void onSyncProcessShowMessage(String message) {}
            });

            // Add a user-defined listener if available
            if (listener != null) sp.addSyncProcessListener(listener);

            // Start sync process
            try {
                mSyncNow.set(true);
                sp.asyncStartLogin();
            } catch (Exception e) {
                Log.printException(this, e);
                mSyncNow.set(false);
                ret = false;
            }
        } else {
            Log.println("AppSync.asyncStartLogin - Can't start (login now).");
            ret = false;
        }
        return ret;
    }

    /**
     * No busy check here; it returns false only if starting throws.
     */
    public boolean asyncCmRegister (Context context, SyncProcessCmRegisterListener listener) {
        boolean ret = true;

        // Create new Syncprocess
        sp = new SyncProcessImpl(context);

        // Add a user-defined listener if available
        if (listener != null) sp.addSyncProcessListener(listener);

        // Start sync process
        try {sp.asyncStartCmRegister(); } catch (Exception e) {
            Log.printException(this, e);
            ret = false;
        }
        return ret;
    }

    public boolean asyncSignup (Context context, SyncProcessSignupListener listener) {
        boolean ret = true;

        // Create new Syncprocess
        sp = new SyncProcessImpl(context);

        // Add a user-defined listener if available
        if (listener != null) sp.addSyncProcessListener(listener);

        // Start sync process
        try {sp.asyncStartSignup(); } catch (Exception e) {
            Log.printException(this, e);
            ret = false;
        }
        return ret;
    }

    public boolean asyncUpdateUserProfile (Context context, SyncProcessUpdateUserProfileListener listener) {
        boolean ret = true;

        // Create new Syncprocess
        sp = new SyncProcessImpl(context);

        // Add a user-defined listener if available
        if (listener != null) sp.addSyncProcessListener(listener);

        // Start sync process
        try {sp.asyncStartUpdateUserProfile(); } catch (Exception e) {
            Log.printException(this, e);
            ret = false;
        }
        return ret;
    }


    /**
     * Passes the name and parameter on unchanged; returns false only if the call throws.
     */
    public boolean callFunction (Context context, String syncFunctionName, String syncFunctionParam, SyncProcessCallFunctionListener listener) {
        boolean ret = true;

        // Create new Syncprocess
        sp = new SyncProcessImpl(context);

        // Add a user-defined listener if available
        if (listener != null) sp.addSyncProcessListener(listener);


        // Call function to server
        try { sp.callFunction(syncFunctionName, syncFunctionParam); } catch (Exception e) {
            Log.printException(this, e);
            ret = false;
        }
        return ret;
    }


    /**
     * Reflects only data sync and login, not the other operations.
     */
    public boolean isSyncNow() {
        return mSyncNow.get();
    }

    /**
     * Does nothing before the first operation is started; otherwise it adds to the latest process,
     * even if that process has already ended.
     */
    public void addSyncProcessListener (SyncProcessLoginListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
    public void addSyncProcessListener (SyncProcessCmRegisterListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
    public void addSyncProcessListener (SyncProcessSignupListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
    public void addSyncProcessListener (SyncProcessSyncDataListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
    public void addSyncProcessListener (SyncProcessUpdateUserProfileListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
    public void addSyncProcessListener (SyncProcessCallFunctionListener l) {
        if (sp != null) sp.addSyncProcessListener(l);
    }
}
