package com.belsaro.mdc.android.advancedfeatures.analyticsfacebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Log;

/**
 * Analytics FaceBook Manager <br>
 * For Facebook analytics support, add facebook libraries to your Module dependencies
 * and set the application id in strings.xml:<br><br>
 * &lt;!--FaceBook--&gt;<br>
 * &lt;string name="facebook_app_id"&gt;YOUR_FACEBOOK_APP_ID&lt;/string&gt;<br>
 */
public class FacebookAnalyticsManager {


   private static FacebookAnalyticsManager me;// Singleton object

   /**
    * Set only after an app id was found and the logger was created. Every logEvent returns early
    * while it is false.
    */
   private boolean mInit = false;

   private static final String FB_EVENT_MDC_CUSTOM = "CUSTOM_EVENT";
   private static final int FB_EVENT_NAME_MAX_LENGTH = 40;

   // Facebook variable
   private AppEventsLogger mFacebookLogger;


   // Private constructor. Called by getInstance()
   private FacebookAnalyticsManager () {


      // Initialize facebook
      try {
         String fbAppId = StringUtils.trim(App.getInstance().getString(R.string.facebook_app_id));
         // A blank facebook_app_id leaves the manager disabled without creating a logger.
         if (fbAppId.isEmpty()) {
            return;
         } else {
            mFacebookLogger = AppEventsLogger.newLogger(App.getInstance());
         }
         // Reached only after the logger exists, so mFacebookLogger is non-null whenever mInit is
         // true.
         mInit = true;
      } catch (Exception e) {
         // Any exception during setup leaves mInit false, so logging stays a no-op.
         Log.println("FacebookAnalyticsManager not initialized");
      }

   }


   // Class is a singleton
   public static FacebookAnalyticsManager getInstance() {
      if (me == null) {
         // Built on the first call and reused afterwards. Setup runs only once, even if it
         // disabled the manager.
         me = new FacebookAnalyticsManager();
      }
      return me;
   }


   /**
    * Track an event in FaceBook
    *
    * @param action
    */
   public void logEvent(String action) {
      if (!mInit) {
         return;
      }
      try {
         // All single-argument events share this one name. The action text travels only in
         // fb_description.
         String actionName = FB_EVENT_MDC_CUSTOM;// FaceBook standard event name
         Bundle bundle = new Bundle();
         bundle.putString("fb_description", StringUtils.trim(action));
         mFacebookLogger.logEvent(actionName, bundle);
      } catch (Exception e) {
         // Failures are logged and swallowed so analytics never breaks the caller.
         Log.printException(this, e);
      }
   }


   /**
    * Track an event in FaceBook
    *
    * @param eventName Facebook event name
    * @param action
    */
   public void logEvent(String eventName, String action) {
      if (!mInit) {
         return;
      }
      try {
         String actionName = StringUtils.trim(eventName);//FaceBook standard event name
         // FaceBook Events name can be up to 40 characters in length and may contain only alpha - numeric characters, underscores and spaces.
         if (actionName.length() > FB_EVENT_NAME_MAX_LENGTH) {
            // Exceeding max name length
         } else if (actionName.startsWith(" ")) {
            // Starts with a space
         } else if (actionName.startsWith("-")) {
            // Starts with a minus
         }
         Bundle bundle = new Bundle();
         bundle.putString("fb_description", StringUtils.trim(action));
         mFacebookLogger.logEvent(actionName, bundle);
      } catch (Exception e) {
         Log.printException(this, e);
      }
   }

}
