package com.belsaro.mdc.android.app.support;

import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.SyncNtpClient;

import java.util.Date;

/**
 *
 * Request NTP Server Date/Time to the NTPServlet
 */

public class RequestNtpDateTimeThread extends Thread{

    private String mdcMainSyncUrl                       = null;
    private int intervalSec                             = 0;

    private static final int ONE_SEC                    = 1000;
    private static final int FIRST_SYNC_INTERVAL_SEC    = 5;            // Execute first sync after 5 sec.
    private static final int START_DELAY_MS             = 5000;         // Delay before to start first request

    private static final int MIN_SYNC_INTERVAL_SEC = 30;
    private Date ntpDate = null;
    private long localMillis = 0;
    private volatile boolean isAlive = true;
    private volatile boolean doSync = false;

    private int countDownSec = 0;
    private static final Object _lock = new Object();
    private boolean isFirstDoneRequest = false;

    public RequestNtpDateTimeThread (String mdcMainSyncUrl, int intervalSec) {
        // Intervals below 30 s are raised to 30. For example, 10 becomes 30.
        this.intervalSec = (intervalSec < MIN_SYNC_INTERVAL_SEC) ? MIN_SYNC_INTERVAL_SEC : intervalSec;
        this.mdcMainSyncUrl = mdcMainSyncUrl;
    }

    /**
     * Timing: 5 s start delay, then the first request after a 5 s countdown. It retries every 5 s
     * until one request succeeds, then repeats every intervalSec.
     */
    public void run() {

        Log.println("RequestNtpDateTimeThread.run - started " + intervalSec);

        // Wait delay before to start
        try {
            Log.println("AutoDateTimeAdjustProcess.SyncThread - Waiting delay before start.");
            Thread.sleep(START_DELAY_MS);
        } catch (Exception e) {}

        isFirstDoneRequest = false;
        countDownSec = FIRST_SYNC_INTERVAL_SEC;
        Log.println("RequestNtpDateTimeThread.run - Start interval: " + countDownSec + " sec.");

        while (isAlive) {

            try {
                Thread.sleep(ONE_SEC);

                // Don't down the countdown if we are doing a sync now
                if (!doSync) {
                    countDownSec--;
                }
            } catch (Exception e) {}

            // Sync now!
            if (isAlive && countDownSec <= 0) {
                countDownSec = intervalSec;
                syncNowHelper();

                // Until a request has succeeded, the normal interval is replaced by the short one
                // so failures are retried quickly.
                if (!isFirstDoneRequest) {
                    countDownSec = FIRST_SYNC_INTERVAL_SEC;
                }
                Log.println("AutoDateTimeAdjustProcess.SyncThread - Sync done, next sync in " + countDownSec + " sec.");
            }
        }
        Log.println("AutoDateTimeAdjustProcess.SyncThread - Stopped.");
    }


    /**
     * Return the last date/time retrieved from the NTP servlet and the local millis,
     * or null if no request has succeeded yet.
     */
    public NtpDate getNtpDate () {
        synchronized (_lock) {
            // Both values are read under _lock, so they come from the same request. Current server
            // time is ntpDate + (now - localMillis). For example, 2500 ms after the request gives
            // ntpDate + 2.5 s.
            return (ntpDate != null) ? new NtpDate(ntpDate, localMillis) : null;
        }
    }

    /**
     * Stop the main thread process
     */
    public void stopNtpRequestThread () { isAlive = false; }
    /**
     * True only while the request in syncNowHelper is running.
     */
    public boolean isSyncNow() { return doSync; }

    private synchronized void syncNowHelper() {

        try {
            // Run NTP request
            Log.println("AutoDateTimeAdjustProcess.SyncThread - starting call NTP servlet.");

            doSync = true;
            try {
                SyncNtpClient ntpClient = new SyncNtpClient(mdcMainSyncUrl);
                // The request runs outside _lock, so getNtpDate does not wait for the network.
                // A failed request (null) keeps the last good date and the quick retries.
                Date date = ntpClient.getDateTime();
                if (date == null) return;
                synchronized (_lock) {
                    ntpDate = date;
                    // The local clock is read right after the response, inside the same lock as
                    // ntpDate, so the pair marks one instant.
                    localMillis = System.currentTimeMillis();
                    Log.println("NTPDate : " + ntpDate + " LocalMs : " + localMillis);
                }

                // Set only when a request returned a date. After this, failures keep the previous
                // date and use the full interval.
                isFirstDoneRequest = true;
                Log.println("AutoDateTimeAdjustProces.SyncThread - NTP servlet respose: " + ntpDate + ".");

            }  catch (Exception e ){
                Log.printException(this, e);
            } finally {
                doSync = false;
            }

        } catch (Exception e ){
            Log.printException(this, e);
        }
    }

    /**
     * Immutable-by-use snapshot of one request's result. It is non-static, so it needs an
     * enclosing RequestNtpDateTimeThread instance.
     */
    public class NtpDate {
        private Date ntpDate = null;
        private long localMillis = 0;

        public NtpDate(Date ntpDate, long localMillis) {
            this.ntpDate = ntpDate;
            this.localMillis = localMillis;
        }

        public Date getNtpDate() { return ntpDate; }
        public long getLocalMillis() { return this.localMillis; }

    }
}
