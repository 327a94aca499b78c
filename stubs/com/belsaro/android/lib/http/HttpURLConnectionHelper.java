/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.http;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpURLConnectionHelper {

    private HttpURLConnectionHelper() {
    }

    /** A connection ready for a POST body, with the given timeouts. */
    public static HttpURLConnection getHttpURLConnection(String url, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        return conn;
    }

    /** The same, with basic authentication when a user is given. */
    public static HttpURLConnection getHttpURLConnection(String url, String user, String pwd, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection conn = getHttpURLConnection(url, connectTimeoutMs, readTimeoutMs);
        if (user != null && !user.isEmpty()) {
            String credentials = user + ":" + (pwd == null ? "" : pwd);
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return conn;
    }
}
