/*
 * In send, a failing connect, write or read raises its own stage error first and then
 * onServiceUtilExceptionMessage. A reply other than "1" raises onServiceUtilMessageError alone.
 */
package com.belsaro.mdc.android.advancedfeatures.serviceutil;

/**
 * Callbacks of a ServiceUtilClient request; onServiceUtilStartMessage and onServiceUtilEndMessage
 * bracket every request. They come on the thread that sends.
 */
public interface ServiceUtilClientMessageListener {
	void onServiceUtilStartMessage();

	void onServiceUtilStartConnect();

	void onServiceUtilConnectError();

	void onServiceUtilLoginError();

	void onServiceUtilSendCommandError();

	void onServiceUtilRetriveCommandError();

	void onServiceUtilMessageError();

	void onServiceUtilExceptionMessage(Exception e, String methodName);

	void onServiceUtilEndMessage(boolean sendSuccess);
}
