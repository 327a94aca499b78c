/*
 * Uploads one LocationData to a sync server over HTTP. asyncSendBeaconAlarm starts a thread that
 * calls sendBeaconAlarm again every two seconds until it reports success or its sleep throws. Each
 * attempt builds a text payload with createGpsTrackerData and opens a connection with the timeouts
 * read in the constructor. It writes a header, the user, the password and the payload as writeUTF
 * strings, and counts as sent only when the reply is HTTP 200 and its body starts with the login
 * OK and load OK codes. The connection and streams are released after each attempt.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.sync;

import android.content.Context;

import com.belsaro.android.lib.http.HttpURLConnectionHelper;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationData;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.sync.model.SyncHeader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;

/**
 * Client for send data to the server synchronizer
 */
public class SyncBeaconAlarmClient implements AppParams.ParamsKeys {


   // Logs
   private static final boolean DEBUG = false;


   // Request commands
   private static final String CMD_SYNCLOCATIONDATA           = "CMD_SYNCLOCATIONDATA";

   // Data protocol version
   private static final String SYNC_PROTOCOL_VERSION          = "SYV:2";
   /**
    * Written as the VERSION= first line of every payload.
    */
   private static final int SYNC_DATAFILE_VERSION             = 1;

   // Result codes
   private static final int SRV_RET_CODE_LOGIN_ERROR          = 0;
   /**
    * Only the two OK codes are compared; any other integer read back counts as a failure.
    */
   private static final int SRV_RET_CODE_LOGIN_OK             = 1;
   private static final int SRV_RET_CODE_LOADDATA_ERROR       = 11;
   private static final int SRV_RET_CODE_LOADDATA_OK          = 10;

   // File field separator
   private static final String SYNC_FIELD_VALUE_SEPARATOR     = "|?|";

   // Retry interval if the send fails
   private static final int RETRY_SEND_TIMEOUT = 2000;// 2 seconds

   /**
    * Set once by the constructor and shared by every send attempt, including those on the retry
    * thread.
    */
   private Context mContext = null;
   private String mSyncUrl = null;
   private String mSyncArea = null;
   private String mUser = null;
   private String mPwd = null;
   private int mConnectionTimeoutMs = 0;
   private int mReadTimeoutMs = 0;


   public SyncBeaconAlarmClient(Context context, String syncUrl, String syncArea, String user, String pwd) {

      mContext = context;
      mSyncUrl = syncUrl;
      mSyncArea = syncArea;
      mUser = user;
      mPwd = pwd;

      // Get time out params for connection/reading
      AppParams params = AppParams.getInstance();
      // Timeouts are read once here, so later changes to these parameters do not reach an existing
      // client.
      mConnectionTimeoutMs = params.getIntValue("serverconnectiontimeoutms");
      mReadTimeoutMs = params.getIntValue("serverreadtimeoutms");
   }


   /**
    * Each step has its own try, so a null argument (a stream never opened) or a failing close does
    * not stop the remaining steps.
    */
   private void closeAndFreeHttpConnection(HttpURLConnection httpConnection, DataInputStream dataInputStream, DataOutputStream dataOutputStream) {
      try {httpConnection.disconnect();} catch (Exception e1) {}
      try {dataInputStream.close();} catch (Exception e1) {}
      try {dataOutputStream.close();} catch (Exception e2) {}
   }


   /**
    * A fresh header is built for each request from the context, the command, the sync area and the
    * NORMAL format.
    */
   private String getHeader(String command) {
      SyncHeader syncHeader = new SyncHeader(
            mContext,
            command,
            mSyncArea,
            SyncHeader.HeaderFormat.NORMAL);
      return syncHeader.getFormattedHeader();
   }


   /**
    * Async sending
    * @param locationData
    */
   public void asyncSendBeaconAlarm(final LocationData locationData) {

      Log.println("SyncBeaconAlarmClient.asyncSendBeaconAlarm start");

      // Use a thread for send data. Allow more send attempts
      new Thread() {

         public void run() {

            // Send in progress
            boolean tryToSend = true;

            // sendBeaconAlarm returns true on success, so the loop goes on only while it fails,
            // with no limit on attempts.
            while (tryToSend) {

               // Try to send
               tryToSend = !sendBeaconAlarm(locationData);
               if (tryToSend) {

                  // Pause between a send and another
                  try {
                     // If the sleep throws, for example when the thread is interrupted, the loop
                     // ends without another attempt and the closing message below is still logged.
                     Thread.sleep(RETRY_SEND_TIMEOUT);
                     // Send retry
                     Log.println("SyncBeaconAlarmClient.asyncSendBeaconAlarm retry");
                  } catch (Exception e) {
                     // Exit
                     tryToSend = false;
                  }
               }
            }

            Log.println("SyncBeaconAlarmClient.asyncSendBeaconAlarm sent");
         }
      }.start();
   }


   /**
    * Sync send
    * @param locationData
    * @return true/false if the send was successful
    */
   private boolean sendBeaconAlarm(LocationData locationData) {

      HttpURLConnection httpConnection = null;
      DataInputStream dataInputStream = null;
      DataOutputStream dataOutputStream = null;

      // Result send
      boolean sent = false;

      // Whole body of data to send
      StringBuffer syncData = null;

      // Get data to be sent to the server
      boolean createRequestDataOk = true;
      // A failure while building the payload skips the network entirely, so the attempt returns
      // false and the async loop retries.
      try {
         // Add data
         syncData = new StringBuffer(createGpsTrackerData(locationData));
      } catch (Exception e1) {
         Log.printException(this, e1);
         createRequestDataOk = false;
      }

      // Proceed only if there is data to send
      if (createRequestDataOk) {

         // Send data to the server
         boolean conectionOk = true;
         try {
            // On failure httpConnection stays null and no upload is tried; cleanup below still
            // runs.
            httpConnection = HttpURLConnectionHelper.getHttpURLConnection(mSyncUrl, mConnectionTimeoutMs, mReadTimeoutMs);
         } catch (Exception e) {
            Log.printException(this, e);
            conectionOk = false;
         }
         if (conectionOk) {
            boolean uploadOk = true;
            try {
               // Open output stream
               DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
               // Kept in the outer variable so cleanup can close it even when a later write
               // throws.
               dataOutputStream = dos;

               // Write header
               dos.writeUTF(getHeader(CMD_SYNCLOCATIONDATA));

               // Write credentials
               dos.writeUTF(mUser);
               // writeUTF prefixes each string with its two-byte encoded length, so header, user,
               // password and data blocks reach the reader as separate strings in this order.
               dos.writeUTF(mPwd);

		         /*
                  * Write data
		         */

               if (syncData.length() == 0) {
                  // An empty payload still sends one empty string, so the data part is never
                  // missing.
                  dos.writeUTF("");

               } else {
                  // Size of a block
                  int blockSize = 1024;

                  // The block count is rounded up: 2500 characters gives 2500 / 1024 = 2, plus one
                  // for the 452 left over, so three blocks: 0-1024, 1024-2048 and 2048-2500. 1024
                  // characters encode to at most 3072 bytes, well under the 65535-byte limit of
                  // one writeUTF call.
                  int maxBlock = syncData.length() / blockSize;
                  if ((syncData.length() % blockSize) != 0) {
                     maxBlock++;
                  }

                  // Send file blocks
                  String syncDataString = syncData.toString();

                  for (int block = 0; block < maxBlock; block++) {

                     // Every block but the last is exactly blockSize long. The last ends at the
                     // payload length, which also covers a length that is an exact multiple of
                     // blockSize.
                     if (block < maxBlock - 1) {
                        // Full-size block
                        dos.writeUTF(syncDataString.substring(block * blockSize, (block + 1) * blockSize));

                     } else {
                        // You've reached the last block
                        dos.writeUTF(syncDataString.substring(block * blockSize, syncData.length()));
                     }
                  }
               }

               // Freeing resources
               try {
                  // The request body is closed before getResponseCode asks for the reply.
                  dos.close();
               } catch (Exception e) {
               }

               // The procedure ends successfully if there are no exceptions and the server answers HTTP OK
               uploadOk = httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
               Log.printException(this, e);
               uploadOk = false;
            }

            // The reply body is read only after HTTP 200; any other status leaves sent false.
            if (uploadOk) {
               boolean isLoginOk  = false;
               boolean isSyncOk   = false;
               try {
                  // Receive the response from the server
                  DataInputStream dis = new DataInputStream(httpConnection.getInputStream());
                  dataInputStream = dis;

                  // Two big-endian ints are read in order, login result then load result. An
                  // exception, such as a body shorter than eight bytes, leaves both false.
                  isLoginOk = dis.readInt() == SRV_RET_CODE_LOGIN_OK;
                  isSyncOk = dis.readInt() == SRV_RET_CODE_LOADDATA_OK;

               } catch (Exception e) {
                  Log.printException(this, e);
               }
               // Success needs both codes OK, e.g. replies 1 and 10; 1 and 11 means login worked
               // but loading failed.
               sent = isLoginOk && isSyncOk;

               // Free resources, disconnect http connection
               closeAndFreeHttpConnection(httpConnection, dataInputStream, dataOutputStream);
            }
         }
      }

      // Free the resources and disconnect the http connection
      closeAndFreeHttpConnection(httpConnection, dataInputStream, dataOutputStream);

      // False on every failure path, which makes the async loop try again.
      return sent;
   }


   /**
    * Create a normalized string for GPS
    * @param locationData
    * @return
    */
   private String createGpsTrackerData(LocationData locationData) {

      // Create data for gpstracker file
      String gpsDataLine = "V=" + locationData.getTime() + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getTimeZone() + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getLatitude() + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getLongitude() + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getAltitude() + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getSpeed() + SYNC_FIELD_VALUE_SEPARATOR +
                           "0" + SYNC_FIELD_VALUE_SEPARATOR +
                           "0" + SYNC_FIELD_VALUE_SEPARATOR +
                           locationData.getLocationType() +
                           "\n";

      // The key line repeats the timestamp, so the key field millis matches the first value of the
      // data line.
      String gpsKeyLine = "VK=" + locationData.getTime() + "\n";

      // TF names nine columns and TFT gives nine codes, in the same order as the nine values of
      // the data line, where direction and distance are a literal 0. For millis 1000, zone UTC,
      // latitude 45, longitude 9, and zero altitude and speed, the data line is
      // V=1000|?|UTC|?|45.0|?|9.0|?|0.0|?|0.0|?|0|?|0|?|40.
      StringBuffer gpsData = new StringBuffer("VERSION=" + SYNC_DATAFILE_VERSION + "\n" +
            "TH=gpstracker" + SYNC_FIELD_VALUE_SEPARATOR + "1\n" +
            "T=gpstracker\n" +
            "TF=millis" + SYNC_FIELD_VALUE_SEPARATOR + "timezone" + SYNC_FIELD_VALUE_SEPARATOR + "latitude" + SYNC_FIELD_VALUE_SEPARATOR + "longitude" + SYNC_FIELD_VALUE_SEPARATOR + "altitude" + SYNC_FIELD_VALUE_SEPARATOR + "speed" + SYNC_FIELD_VALUE_SEPARATOR + "direction" + SYNC_FIELD_VALUE_SEPARATOR + "distance" + SYNC_FIELD_VALUE_SEPARATOR + "loctype" + "\n"+
            "TFT=3" + SYNC_FIELD_VALUE_SEPARATOR + "3" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "2" + SYNC_FIELD_VALUE_SEPARATOR + "1" + "\n" +
            "TKF=millis\n" +
            "TKT=3\n" +
            "RO=0\n" +
            gpsDataLine +
            gpsKeyLine);

      return gpsData.toString();
   }

}
