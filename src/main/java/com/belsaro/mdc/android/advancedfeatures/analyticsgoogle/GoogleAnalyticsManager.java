/*
 * Sends hits to Google Analytics through a lazily created singleton. The constructor reads and
 * trims the ga_trackingId string resource. When that value is empty it returns with mInit left
 * false; otherwise it gets the GoogleAnalytics instance and creates one Tracker for that id before
 * setting mInit. Both log methods return at once while mInit is false, build a hit only from
 * arguments that hold text, and log any exception instead of rethrowing it.
 */
package com.belsaro.mdc.android.advancedfeatures.analyticsgoogle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Log;

/**
 * Analytics GoogleAnalytics Manager <br>
 * For Google analytics support, add google libraries to your Module dependencies
 * and set the tracking id in strings.xml:<br><br>
 * &lt;!--Google Analytics--&gt;<br>
 * &lt;string name="ga_trackingId"&gt;UA-XXXXXXXX-X&lt;/string&gt;<br>
 */
public class GoogleAnalyticsManager {


   private static GoogleAnalyticsManager me;// Singleton object

   private boolean mInit = false;

   // Google Analytics variable
   private GoogleAnalytics mGAnalytics;
   private Tracker mTracker;


   // Private constructor. Called by getInstance()
   private GoogleAnalyticsManager () {


      // Initialize google analytics
      try {
         String trackingId = StringUtils.trim(App.getInstance().getString(R.string.ga_trackingId));
         if (trackingId.isEmpty()) {
            return;
         } else {
            mGAnalytics = GoogleAnalytics.getInstance(App.getInstance());
            mTracker = mGAnalytics.newTracker(trackingId);
            // Set only after newTracker returns. An exception before this line leaves mInit false,
            // so both log methods do nothing.
            mInit = true;
         }
      } catch (Exception e) {
         // An exception here leaves mTracker null.
         Log.println("GoogleAnalyticsManager not initialized");
      }

   }


   // Class is a singleton
   public static GoogleAnalyticsManager getInstance() {
      if (me == null) {
         me = new GoogleAnalyticsManager();
      }
      return me;
   }


   private void logEvent(String category, String action, String label, Long value) {
      if (!mInit) {
         return;
      }
      try {
         if (mTracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            // Each field is added only when its trimmed text is not empty, but the untrimmed text
            // is what gets set: an action of " Buy " is sent with its spaces, and "  " is left
            // out.
            if (! "".equals(StringUtils.trim(category))) {
               builder = builder.setCategory(category);
            }
            if (! "".equals(StringUtils.trim(action))) {
               builder = builder.setAction(action);
            }
            if (! "".equals(StringUtils.trim(label))) {
               builder = builder.setLabel(label);
            }
            // The value is optional: a null Long adds none, while 0 is still sent.
            if (value != null) {
               builder = builder.setValue(value);
            }
            mTracker.send(builder.build());
         }
      } catch (Exception e) {
         Log.printException(this, e);
      }
   }


   private void logScreen(String screenName) {
      if (!mInit) {
         return;
      }
      try {
         if (mTracker != null) {
            // setScreenName stores the name on the tracker, so it runs before the screen view hit
            // is built and sent. An empty trimmed name sends nothing.
            if (!"".equals(StringUtils.trim(screenName))) {
               mTracker.setScreenName(screenName);
               mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
         }
      } catch (Exception e) {
         Log.printException(this, e);
      }
   }

}
