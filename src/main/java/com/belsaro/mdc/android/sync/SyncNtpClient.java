package com.belsaro.mdc.android.sync;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.log.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Gets the server date and time. It POSTs a fixed key to a URL derived from the web-service URL
 * and reads back a 14-character date-time string.
 */
public class SyncNtpClient implements AppParams.ParamsKeys{

	private final static boolean DEBUG = false;
	
	private static final String KEY = "NTP_KEY_PLACEHOLDER";
	private String mdcNtpSyncUrl = null;

	public SyncNtpClient(String mdcWebSeviceUrl){

		// Il carattere '=' è codificato come '--'
		mdcWebSeviceUrl = StringUtils.replace(mdcWebSeviceUrl, "--", "=");

		// Trova il punto in cui inserire il suffisso ntp a seconda della modalita di connessione
		int insertionPoint = mdcWebSeviceUrl.indexOf("?");

		// If '?' is missing or is the first character, ';' is tried instead.
		if( insertionPoint <= 0){
			insertionPoint = mdcWebSeviceUrl.indexOf(";");  
		}

		StringBuffer conn = new StringBuffer();

		conn.append(mdcWebSeviceUrl);

		// For example, "svc?a=1" becomes "svcntp?a=1". When there is neither '?' nor ';', "ntp" is
		// appended at the end.
		if( insertionPoint >= 0){
			conn.insert(insertionPoint, "ntp");
		}else{
			conn.append("ntp");
		}


		mdcNtpSyncUrl = conn.toString();


		Log.println("Conn url = "+ mdcNtpSyncUrl);

	}

	/**
	 * Each close is attempted separately so that one failure does not skip the others. Null
	 * arguments throw exceptions that are swallowed here.
	 */
	private void closeAndFreeHttpConnection(HttpURLConnection mHttpConn,  DataInputStream mInputStream, DataOutputStream mOutputStream){

		// DataInputStream
		try{
			mInputStream.close();
		}catch(Exception e){}

		// DataOutputStream
		try{
			mOutputStream.close();
		}catch(Exception e){}

		// HttpConnection
		try{
			mHttpConn.disconnect();
		}catch(Exception e){}
	}

	/**
	 * Returns null when any step fails: connection setup, a non-200 response, a read error, a
	 * reply that is not exactly 14 characters, or a parse failure.
	 */
	public Date getDateTime(){

		HttpURLConnection mHttpConn = null;

		DataOutputStream mOutputStream = null;

		DataInputStream mInputStream = null;

		boolean connectionOK = true;

		String sDateTime = null; 

		Date date = null;

		/***************************************************************************/
		// Setta l'header del POST e la url
		/***************************************************************************/
		try{

			// Recupera i timeout per la connessione http (in millisecondi)
			int connectionTimeoutMS = AppParams.getInstance().getIntValue("ntpconnectiontimeoutms"); 
			// Both timeouts are in milliseconds. For HttpURLConnection, a value of 0 means no
			// timeout.
			int readTimeoutMS = AppParams.getInstance().getIntValue("ntpreadtimeoutms"); 

			// Crea la connessione HTTP
			mHttpConn = (HttpURLConnection) new URL(mdcNtpSyncUrl).openConnection();
			mHttpConn.setDoInput(true);
			// Output must be enabled to write the request body.
			mHttpConn.setDoOutput(true);
			mHttpConn.setConnectTimeout( connectionTimeoutMS);
			mHttpConn.setReadTimeout( readTimeoutMS);
			mHttpConn.setRequestMethod("POST");

			// Imposta l'header
			mHttpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
			mHttpConn.setRequestProperty("Connection", "stop");

		}catch(Exception e){
			connectionOK = false;
			Log.printException("SyncNtpClient.getDateTime(1)", e);
		}
		/***************************************************************************/

		/***************************************************************************/
		// Scrive nell'output stream la chiave di richiesta
		/***************************************************************************/
		boolean sentOK = false;
		if( connectionOK){
			try{
				mOutputStream = new DataOutputStream(mHttpConn.getOutputStream());
				// writeUTF sends a 2-byte length followed by modified UTF-8, so the server must
				// read the key in the same framing.
				mOutputStream.writeUTF(KEY);
				sentOK = true;
				try{
					// Closing ends the request body before the response code is requested.
					mOutputStream.close();
				}catch(Exception e){};
				
			    if (mHttpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			    	sentOK = false;
			    }
				
			}catch(Exception e){
				sentOK = false;
				Log.printException("SyncNtpClient.getDateTime(2)", e);
			}
		}

		// Se la richiesta e' andata a buon fine legge la data/ora restituita dal server
		if( sentOK){
			try{
				// The reply is expected in the same framing: a 2-byte length, then the string.
				mInputStream = new DataInputStream(mHttpConn.getInputStream());

				// Legge la stringa con data e ora
				sDateTime = mInputStream.readUTF();
				try{
					mInputStream.close();
				}catch(Exception e){}
			
			}catch(Exception e){
				Log.printException("SyncNtpClient.getDateTime(3)", e);
				sDateTime = null;
			}
		}
		// chiude la connessione
		/***************************************************************************/
		closeAndFreeHttpConnection(mHttpConn, mInputStream, mOutputStream);
		/***************************************************************************/


		if( sDateTime != null && sDateTime.length() == 14){

			// Recupera la data ddlla stringa
			String sDate = sDateTime.substring(0, 8);

			// Recupera l'ora dalla stringa
			String sTime = sDateTime.substring(8);

			// Converte la stringa della data in data
			date = AppDateTime.convertStringToDate(sDate, AppDateTime.DATETYPE_YYYYMMDD, null);

			// Trasforma la data con anno mese e giorno anche in ora
			if( date != null){
				// The first 8 characters are parsed as the date and the last 6 as the time,
				// applied onto that date. If the date parse fails, the result stays null.
				date = AppDateTime.convertStringToTime(sTime, AppDateTime.TIMETYPE_HHMMSS, date, null);
			}
		}

		return(date);
	}


}
