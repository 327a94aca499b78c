/*
 * Holds one location fix as a mutable, serializable value: time in milliseconds, time zone,
 * coordinates, altitude, speed, two accuracies, a hidden flag, an NMEA sentence, a provider name
 * and free-text extra info. Every field has a plain getter and setter, getLocationType returns the
 * same constant for every instance, and toXML returns an empty string. The sync client in this
 * document reads the time, time zone, coordinates, altitude, speed and location type to build its
 * upload line.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class LocationData implements ModelInterface, Serializable {


   /**
    * Fixed serialization id; changing it makes instances serialized with the old value fail to
    * deserialize.
    */
   private static final long serialVersionUID = 917190974207523467L;

   /**
    * Returned by getLocationType whatever the field values, and written by the sync client as the
    * last column, loctype, of its data line.
    */
   public static final int LOCATION_TYPE_ALARM = 40;

   private long millis;
   private String timeZone;
   private double latitude;
   private double longitude;
   private double altitude;
   private double speed;
   private boolean hidden;
   private double horizontalAccuracy;
   private double verticalAccuracy;
   private String nmeaSentence;
   private String provider;
   /**
    * Kept as a StringBuffer: getExtraInfo returns a String copy of its content, while setExtraInfo
    * stores the given buffer itself, so later changes to that buffer show through.
    */
   private StringBuffer extraInfo;


   /**
    * Empty constructor
    */
   public LocationData() {
      this.millis = 0;
      this.timeZone = "";
      this.latitude = 0;
      this.longitude = 0;
      this.altitude = 0;
      this.speed = 0;
      this.hidden = false;
      this.horizontalAccuracy = 0;
      this.verticalAccuracy = 0;
      this.nmeaSentence = "";
      // These defaults leave every String field non-null: empty strings, provider "NONE" and an
      // empty extra info buffer, so getExtraInfo returns "" here.
      this.provider = "NONE";
      this.extraInfo = new StringBuffer();
   }


   public LocationData(
         long millis,
         String timeZone,
         double latitude,
         double longitude,
         double altitude,
         double speed,
         boolean hidden,
         double horizontalAccuracy,
         double verticalAccuracy,
         String nmeaSentence,
         String extraInfo,
         String provider) {
      this.millis = millis;
      this.timeZone = timeZone;
      this.latitude = latitude;
      this.longitude = longitude;
      this.altitude = altitude;
      this.speed = speed;
      this.hidden = hidden;
      this.horizontalAccuracy = horizontalAccuracy;
      this.verticalAccuracy = verticalAccuracy;
      this.nmeaSentence = nmeaSentence;
      this.provider = provider;
      // A null extraInfo becomes "-" rather than empty, unlike the no-argument constructor; the
      // other strings are stored as given, null included.
      if (extraInfo == null) {
         this.extraInfo = new StringBuffer("-");
      } else {
         this.extraInfo = new StringBuffer(extraInfo);
      }
   }


   public double getAltitude() {
      return this.altitude;
   }


   public boolean isHidden() {
      return this.hidden;
   }


   public double getHorizontalAccuracy() {
      return this.horizontalAccuracy;
   }


   public double getLatitude() {
      return this.latitude;
   }


   public double getLongitude() {
      return this.longitude;
   }


   /**
    * The sync client uses this value twice, as the first field of its data line and as its key
    * line.
    */
   public long getTime() {
      return this.millis;
   }


   public String getTimeZone() {
      return this.timeZone;
   }


   public String getNmeaSentence() {
      return this.nmeaSentence;
   }


   public double getSpeed() {
      return this.speed;
   }


   public double getVerticalAccuracy() {
      return this.verticalAccuracy;
   }


   /**
    * Calls toString on the buffer, so setExtraInfo must not have been given null.
    */
   public String getExtraInfo() {
      return this.extraInfo.toString();
   }


   public String getProvider() {
      return provider;
   }


   public void setMillis(long millis) {
      this.millis = millis;
   }


   public void setTimeZone(String timeZone) {
      this.timeZone = timeZone;
   }


   public void setLatitude(double latitude) {
      this.latitude = latitude;
   }


   public void setLongitude(double longitude) {
      this.longitude = longitude;
   }


   public void setAltitude(double altitude) {
      this.altitude = altitude;
   }


   public void setSpeed(double speed) {
      this.speed = speed;
   }


   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }


   public void setHorizontalAccuracy(double horizontalAccuracy) {
      this.horizontalAccuracy = horizontalAccuracy;
   }


   public void setVerticalAccuracy(double verticalAccuracy) {
      this.verticalAccuracy = verticalAccuracy;
   }


   public void setNmeaSentence(String nmeaSentence) {
      this.nmeaSentence = nmeaSentence;
   }


   public void setProvider(String provider) {
      this.provider = provider;
   }


   public void setExtraInfo(StringBuffer extraInfo) {
      this.extraInfo = extraInfo;
   }


   @Override
   public String toString() {
      return "LocationData{" +
            "millis=" + millis +
            ", timeZone='" + timeZone + '\'' +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", altitude=" + altitude +
            ", speed=" + speed +
            ", hidden=" + hidden +
            ", horizontalAccuracy=" + horizontalAccuracy +
            ", verticalAccuracy=" + verticalAccuracy +
            ", nmeaSentence='" + nmeaSentence + '\'' +
            ", provider='" + provider + '\'' +
            ", extraInfo=" + extraInfo +
            '}';
   }


   public int getLocationType() {
      return LOCATION_TYPE_ALARM;
   }


   /**
    * Part of ModelInterface; returns an empty string for every instance.
    */
   @Override
   public String toXML() {
      return "";
   }
}
