/*
 * Turns an EmailMessage into JSON with Gson and posts it to the serviceutil address, on the
 * caller's thread or on a new one. send reports each stage to the listener, which must be set
 * first. It calls start message and start connect, then at most one stage error plus the
 * exception, and always ends with end message and the result.
 */
package com.belsaro.mdc.android.advancedfeatures.serviceutil;

import android.content.Context;

import com.belsaro.android.lib.http.HttpURLConnectionHelper;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppParams;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the sync server's service (path "serviceutil" beside the sync URL): it posts an
 * e-mail as JSON and the server answers "1" when it has sent it.
 */
public class ServiceUtilClient implements AppParams.ParamsKeys {

	private ServiceUtilClientMessageListener mListener = null;

	/** The context is not needed: the settings give the server. */
	public ServiceUtilClient(Context context) {
	}

	public void setServiceUtilClientMessageListener(ServiceUtilClientMessageListener listener) {
		mListener = listener;
	}

	/** Sends the e-mail, on a new thread when the message asks for an asynchronous send. */
	public void sendEmail(final EmailMessage emailMessage) {
		if (emailMessage.isAsyncSend()) {
			new Thread() {
				public void run() {
					send(new Gson().toJson(emailMessage));
				}
			}.start();
		} else {
			send(new Gson().toJson(emailMessage));
		}
	}

	private void send(String request) {
		// Read once, so a listener set during a send cannot receive only part of that send's
		// callbacks.
		final ServiceUtilClientMessageListener l = mListener;
		boolean sent = false;
		l.onServiceUtilStartMessage();
		l.onServiceUtilStartConnect();
		try {
			AppParams p = AppParams.getInstance();
			// Resolved against the sync URL the way URL resolution works: a base path /app/sync
			// gives /app/serviceutil, while /app/sync/ gives /app/sync/serviceutil.
			String url = new URL(new URL(AppLogin.getInstance().getUserParams().getServerUrl()), "serviceutil").toString();
			HttpURLConnection conn;
			try {
				conn = HttpURLConnectionHelper.getHttpURLConnection(url, p.getIntValue(PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS), p.getIntValue(PARAM_KEY_SERVER_READ_TIMEOUT_MS));
				conn.connect();
			} catch (Exception e) {
				l.onServiceUtilConnectError();
				// Rethrown so the outer catch also reports the exception and the send stops at
				// this stage; the write and read stages do the same.
				throw e;
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				l.onServiceUtilSendCommandError();
				throw e;
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				// Only a first line exactly equal to "1" counts as sent. An empty body makes
				// readLine return null, which also counts as a failure.
				sent = "1".equals(in.readLine());
			} catch (Exception e) {
				l.onServiceUtilRetriveCommandError();
				throw e;
			}
			if (!sent) l.onServiceUtilMessageError();
		} catch (Exception e) {
			l.onServiceUtilExceptionMessage(e, "sendEmail");
		}
		l.onServiceUtilEndMessage(sent);
	}
}
