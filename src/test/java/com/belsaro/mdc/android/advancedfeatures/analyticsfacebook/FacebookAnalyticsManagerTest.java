/*
 * Checks that the analytics manager sends events to the Facebook AppEventsLogger only when the
 * facebook_app_id string resource gives an id. A subclass of App swaps in Resources that answer
 * that one id. The @Before step clears the private static singleton field by reflection, so each
 * test gets a manager built under its own application config. Sent events are observed through
 * Robolectric's ShadowLog under the AppEventsLogger tag.
 */
package com.belsaro.mdc.android.advancedfeatures.analyticsfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAnalyticsManagerTest {

    /** The app as built with a Facebook app id in facebook_app_id. */
    public static class AppWithFacebookId extends App {
        /**
         * Built lazily on the first getResources call and then reused, so every caller sees the
         * same overriding Resources.
         */
        private Resources res;

        @Override
        public Resources getResources() {
            if (res == null) {
                Resources base = super.getResources();
                // Copies assets, metrics and configuration from the real Resources, so every other
                // lookup behaves as before and only getString for facebook_app_id changes.
                res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.facebook_app_id ? "1234567890" : super.getString(id);
                    }
                };
            }
            return res;
        }
    }

    @Before
    public void newManager() throws Exception {
        Field me = FacebookAnalyticsManager.class.getDeclaredField("me");
        me.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes the next
        // getInstance call build a new manager rather than reuse one made under another
        // application.
        me.set(null, null);
    }

    @Test
    @Config(application = AppWithFacebookId.class)
    public void eventIsBuiltFromTheActionWhenAnAppIdIsSet() {
        // Surrounding spaces are trimmed, so the logged description is "order sent". With no event
        // name the logged name is CUSTOM_EVENT; with two arguments the first is the event name and
        // the second becomes fb_description.
        FacebookAnalyticsManager.getInstance().logEvent(" order sent ");
        FacebookAnalyticsManager.getInstance().logEvent("Purchase", "card");

        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals(2, sent.size());
        assertEquals("CUSTOM_EVENT Bundle[{fb_description=order sent}]", sent.get(0).msg);
        assertEquals("Purchase Bundle[{fb_description=card}]", sent.get(1).msg);
    }

    @Test
    public void nothingIsSentWithoutAnAppId() {
        FacebookAnalyticsManager.getInstance().logEvent("order sent");

        // Runs under the default App, without the overriding Resources, so the logger is never
        // reached.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
    }
}
