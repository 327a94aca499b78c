/*
 * Schedules a repeating wake-up alarm aimed at AppAutoSyncProcessAlarmBroadcastReceiver and keeps
 * the listener that an automatic sync calls. startSyncProcess reads the synctype and syncinterval
 * params, cancels any earlier alarm, stores the listener and schedules the alarm only for a
 * positive interval. stopSyncProcess clears the listener and cancels the alarm. syncNowHelper
 * writes a sync log entry and then calls the listener if one is still set, so the mAspl field ties
 * the three together.
 */
package com.belsaro.mdc.android.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belsaro.mdc.android.log.Log;

public class AppAutoSyncProcess implements AppParams.ParamsKeys {




    private static AppAutoSyncProcess       me              = null;
    /**
     * Null means no sync runs: syncNowHelper logs the attempt and then returns.
     */
    private AppAutoSyncProcessListener      mAspl           = null;


    private AppAutoSyncProcess() {
        _init(true);
    }

    private void _init(boolean created) {
        Log.println("AutoSyncProcess - " + (created ? "Created" : "Initialized") + " succesfuly.");
    }

    public static AppAutoSyncProcess getInstance() {
        if (me == null)
            me = new AppAutoSyncProcess();
        return me;
    }

 
    public void stopSyncProcess() {
    	mAspl = null;
        Log.println("AutoSyncProcess - Stopping.");
        Context ctx = App.getInstance();
        Intent intent = new Intent(ctx, AppAutoSyncProcessAlarmBroadcastReceiver.class);
        // Built with the same intent target and request code 0 as in the scheduling method, so
        // cancel matches the alarm that setRepeating registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(App.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public void startSyncProcess(AppAutoSyncProcessListener appAutoSyncProcessListener) {
        // Calcolo l'intervallo di sincronizzazione  a seconda del tipo di sync settato
        int syncType = AppParams.getInstance().getIntValue("synctype");
        int syncInterval = AppParams.getInstance().getIntValue("syncinterval");
        int _syncInterval = 0;
        // Only sync types 1 and 2 use the interval. For example, synctype 3 with syncinterval 600
        // gives 0, and no alarm is scheduled.
        if (syncType == 1 || syncType == 2)
            _syncInterval = syncInterval;
        this.startSyncProcess(appAutoSyncProcessListener, _syncInterval);
    }

    /**
     * @param appAutoSyncProcessListener - il listener x le chiamate di sincronizzazione
     * @param seconds - schedulo il processo ciclico di sincronizzazione con questo intervallo di secondi
     */
    private void startSyncProcess(AppAutoSyncProcessListener appAutoSyncProcessListener, int seconds) {
        // Stopping first keeps at most one alarm. Because stopSyncProcess nulls mAspl, the
        // listener must be assigned after this call, or it would be wiped.
        this.stopSyncProcess();
        this.mAspl = appAutoSyncProcessListener;
        // With zero or a negative value, nothing is scheduled, but the old alarm has already been
        // cancelled.
        if (seconds > 0) {
            Context ctx = App.getInstance();
            AlarmManager am = (AlarmManager) ctx.getSystemService(App.ALARM_SERVICE);
            Intent intent = new Intent(ctx, AppAutoSyncProcessAlarmBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
            // With seconds = 300 the first alarm fires 300000 ms from now, then every 300000 ms.
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, seconds * 1000L, pendingIntent);
            Log.println("AutoSyncProcess - Scheduled: " + seconds);
        }
        else
            Log.println("AutoSyncProcess - not started (Sync interval is 0).");
    }


    void syncNowHelper() {
        /*
         * Leggo e loggo il log delle sincroniz.
         */
        AppSyncLog sl = AppSyncLog.getInstance();
        // The log entry is written before the listener check, so an attempt is recorded even when
        // no listener is set.
        AppSyncLog.LogSync lg = sl.new LogSync(true, "Auto syncnow.", "");
        sl.addSyncLog(lg);
        /*
         * lancio il processo di sincronizzazione
         */
        try {
        	if (this.mAspl == null)
                return;
            try {
                // Any exception from the listener is caught here and dropped without logging.
                this.mAspl.onAutoSyncProcess();
            } catch (Exception e) {
                // non loggo
            }
        } catch (Exception e) {
            Log.printException(this, e);
        }
    }

}
