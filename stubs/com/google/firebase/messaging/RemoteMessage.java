/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), a received push message:
 * a plain replacement built from the values the message carries ("from", "message_type",
 * "google.sent_time"; every other value is the message's data).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle mBundle;
    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
        for (String key : bundle.keySet()) {
            // Keys starting with "gcm." stay in the data here, though Firebase's getData leaves
            // them out.
            if (!key.equals("from") && !key.equals("message_type") && !key.startsWith("google.")) {
                mData.put(key, String.valueOf(bundle.get(key)));
            }
        }
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getMessageType() {
        return mBundle.getString("message_type");
    }

    public long getSentTime() {
        return mBundle.getLong("google.sent_time");
    }
}
