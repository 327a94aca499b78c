/*
 * Provides a lazily created singleton that reports the current date-time, plus static helpers that
 * convert between Date values and fixed-format strings selected by the DATETYPE_ and TIMETYPE_
 * codes. Creating the instance starts an NtpDateTimeAdjustProcess, which reads the server URL and
 * an interval parameter and may start a RequestNtpDateTimeThread. getCurrentDateTime asks that
 * process for an NTP-adjusted time and falls back to the device clock, wrapping the result in
 * DateTimeData with a flag naming the source. The static helpers createDateFromStrings and
 * convertDateToString share one static StringBuffer, which each clears before use.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.app.support.RequestNtpDateTimeThread;
import com.belsaro.mdc.android.log.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppDateTime implements AppParams.ParamsKeys {

	/**
	 * Date codes are switch selectors only: 1, 2, 4, 5, 6 and 7 are defined and 3 is not. An
	 * unmatched code makes convertStringToDate return its fallback, while convertDateToString
	 * formats it as dd/MM/yyyy.
	 */
	public static final int DATETYPE_YYYY_MM_DD = 1;					// yyyy-MM-dd
	public static final int DATETYPE_DD_BARRA_MM_BARRA_YYYY = 2;		// dd/MM/yyyy
	public static final int DATETYPE_DDMMYYYY = 4;						// ddMMyyyy
	public static final int DATETYPE_DDMMYY = 5;						// ddMMyy
	public static final int DATETYPE_DD_BARRA_MM_BARRA_YY = 6;			// dd/MM/yy
	public static final int DATETYPE_YYYYMMDD = 7;						// yyyyMMdd



	/**
	 * Time codes use the separate range 20 to 22, so they cannot be mistaken for date codes.
	 */
	public static final int TIMETYPE_HH_DUEPUNTI_MM = 21;				// HH:mm
	public static final int TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS = 20;	// HH:mm:ss
	public static final int TIMETYPE_HHMMSS = 22;						// HHmmss


	/**
	 * These indexes match the order of the array returned by splitDateToStrings: day, month, year.
	 */
	public static final int GIORNO = 0;
	public static final int MESE = 1;
	public static final int ANNO = 2;

	/**
	 * Set by _init and by refresh, and null-checked before getCurrentDateTime uses it.
	 */
	private NtpDateTimeAdjustProcess adtap = null; // AutoDateTimeAdjustProcess

	private static final Object _lock = new Object();
	/**
	 * One buffer is shared by createDateFromStrings and convertDateToString. Each clears it with
	 * setLength(0) and hands out only its toString copy.
	 */
	private static final StringBuffer sb = new StringBuffer("");
	private static  AppDateTime me;

	// __________________ S I N G L E T O N _____________________ //
	private AppDateTime(){		
		_init(true);
	}	

	/**
	 * The first call builds the instance, which starts the NTP process. Later calls return that
	 * same object.
	 */
	public static AppDateTime getInstance(){
		if (me == null) me = new AppDateTime();
		return me;
	}
	// _________________ E N D  S I N G L E T O N __________________ //


	private void _test(){
		// Logs the current date and its NTP flag every 5 seconds in an endless loop, and the
		// thread is never stopped.
		Thread th = new Thread(){
			public void run(){

				while(true){
					try{Thread.sleep(5000);}catch(Exception e){}
					DateTimeData dttm = getCurrentDateTime();
					Log.println("DTTM : " + dttm.getDate() + " ISNTP: " + dttm.isNtp());
				}
			}
		};
		th.start();
	}

	/**
	 * The create flag only changes the log wording; the constructor passes true, so the log says
	 * "Created".
	 */
	private void _init(boolean create){


		// AUTO ADJUST DATE
		adtap = new NtpDateTimeAdjustProcess();
		adtap.startAutoDateTimeAdjustProcess();


		Log.println("AppDateTime - " + (create ? "Created" : "Initialized") + " succesfuly.");
	}

	public void refresh(){
		// The process is restarted so a changed server URL or NTP interval parameter takes effect.
		if (adtap != null) adtap.refresh(); else {
			adtap = new NtpDateTimeAdjustProcess();
			adtap.startAutoDateTimeAdjustProcess();
		}
	}

	/**
	 * The device time is the default. It is replaced only when the process has a running thread
	 * and getDateTime yields a non-null value, so isNtp tells callers which clock they got.
	 */
	public DateTimeData getCurrentDateTime(){
		Date dt = new Date();
		boolean isNtp = false;


		// AUTO ADJUST DATE
		if (adtap != null && adtap.isNtpDateTimeActive() ){
			Date ntpDate = adtap.getDateTime();
			if (ntpDate != null) {
				dt = ntpDate;
				isNtp = true;
			}

		}



		return new DateTimeData(dt, isNtp);
	}

	// dateType based on AppDateTime.DATETYPE_xxxxxx
	public static Date convertStringToDate(String data_in, int dateType) {			
		return convertStringToDate(data_in, dateType, new Date());
	}

	// dateType based on AppDateTime.DATETYPE_xxxxxx
	public static Date convertStringToDate(String data_in, int dateType, Date fallBackDate) {			
		// Both an unmatched dateType and a parse failure return fallBackDate unchanged. For an
		// unmatched code, d is never reassigned and no exception occurs.
		Date defaultDate = fallBackDate;
		Date d = defaultDate;
		SimpleDateFormat dMask = new SimpleDateFormat();
		try{ 
			switch (dateType) {

			// ddMMyyyy
			case DATETYPE_DDMMYYYY :
				dMask.applyPattern("ddMMyyyy");
				d = dMask.parse(data_in);

				break;

				// yyyy-MM-dd
			case DATETYPE_YYYY_MM_DD :
				dMask.applyPattern("yyyy-MM-dd");
				d = dMask.parse(data_in);
				break;

				// dd/MM/yyyy
			case DATETYPE_DD_BARRA_MM_BARRA_YYYY :
				dMask.applyPattern("dd/MM/yyyy");
				d = dMask.parse(data_in);
				break;

				// ddMMyy
			case DATETYPE_DDMMYY :
				dMask.applyPattern("ddMMyy");
				d = dMask.parse(data_in);
				break;

				// yyyyMMdd
			case DATETYPE_YYYYMMDD :
				dMask.applyPattern("yyyyMMdd");
				d = dMask.parse(data_in);
				break;

				// dd/MM/yy
			case DATETYPE_DD_BARRA_MM_BARRA_YY :
				dMask.applyPattern("dd/MM/yy");
				d = dMask.parse(data_in);
				break;

			}


		}catch(Exception e){
			d = defaultDate;
		}

		System.out.println("DATA IN: " + data_in);
		// Formats with the last applied pattern, or with SimpleDateFormat's default pattern when
		// the dateType matched no case.
		System.out.println("DATE OUT: " + dMask.format(d));

		return d;
	}




	// timeType based on AppDateTime.TIMETYPE_xxxxxxxx
	public static Date convertStringToTime(String hours_in, int timeType) {
		// With no date part, the Calendar starts from now, so the result is today at the parsed
		// time; the fallback is also the current moment.
		return convertStringToTime(hours_in, timeType, null, new Date());
	}

	// timeType based on AppDateTime.TIMETYPE_xxxxxxxx
	public static Date convertStringToTime(String hours_in, int timeType, Date retDate) {
		// The third argument becomes the fallback, not the date part, so the date is still today.
		return convertStringToTime(hours_in, timeType, null, retDate);
	}

	// timeType based on AppDateTime.TIMETYPE_xxxxxxxx
	public static Date convertStringToTime(String hours_in, int timeType, Date datePart, Date fallBackDate) {
		// Fields are read at fixed offsets and separators are not checked. For example, "09:05:30"
		// gives hh 9, mm 5 and ss 30. Input that is too short or not numeric throws and returns
		// the fallback. An unmatched timeType leaves all three at 0 and yields midnight.
		Date retDate = fallBackDate;
		int hh,mm,ss;
		hh = mm = ss = 0;

		try{
			switch (timeType) {


			// HH:mm:ss
			case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS : 

				hh = Integer.parseInt(hours_in.substring(0,2));
				mm = Integer.parseInt(hours_in.substring(3,5));
				ss = Integer.parseInt(hours_in.substring(6,8));
				break;

				// HH:mm
			case TIMETYPE_HH_DUEPUNTI_MM : 
				hh = Integer.parseInt(hours_in.substring(0,2));
				mm = Integer.parseInt(hours_in.substring(3,5));
				break;

				// HHmmss
			case TIMETYPE_HHMMSS : 
				hh = Integer.parseInt(hours_in.substring(0,2));
				mm = Integer.parseInt(hours_in.substring(2,4));
				ss = Integer.parseInt(hours_in.substring(4,6));
				break;

			}


			// Milliseconds are not reset, so the result keeps the millisecond value of datePart or
			// of the current moment.
			Calendar cal = Calendar.getInstance();
			if (datePart != null) cal.setTime(datePart);
			cal.set(Calendar.HOUR_OF_DAY, hh);
			cal.set(Calendar.MINUTE, mm);
			cal.set(Calendar.SECOND, ss);			

			retDate = new Date(cal.getTime().getTime());

		}catch(Exception e){
			retDate = fallBackDate;
		}


		return retDate;
	}

	public static String[] splitDateToStrings(Date date){
		// Formatting as dd/MM/yyyy puts day and month at fixed positions 0-2 and 3-5, and the year
		// runs from index 6 to the end.
		String _date = convertDateToString(date, DATETYPE_DD_BARRA_MM_BARRA_YYYY);		
		return new String[]{_date.substring(0, 2), _date.substring(3, 5), _date.substring(6)}; 
	}

	public static Date createDateFromStrings(String date, Date fallBackDate){
		// Characters at positions 2 and 5 are dropped and replaced with slashes, so any
		// single-character separator is accepted. Input shorter than 6 characters throws here,
		// before the fallback logic is reached.
		String [] dd = new String[]{date.substring(0, 2), date.substring(3, 5), date.substring(6)};			
		return createDateFromStrings(dd[0], dd[1], dd[2], fallBackDate);
	}


	public static Date createDateFromStrings(String dd, String mm, String yy, Date fallBackDate){
		sb.setLength(0);
		sb.append(dd).append("/");
		sb.append(mm).append("/");
		sb.append(yy);
		return convertStringToDate(sb.toString(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY, fallBackDate)	;
	}

	// dateType based on AppDateTime.DATETYPE_xxxxxxxx
	public static String convertDateToString(Date dateToConv, int dateType){

		// A null date formats the device's current time, not the NTP time. Calendar months are
		// zero-based, hence the +1.
		Calendar c = Calendar.getInstance();
		if (dateToConv != null) c.setTime(dateToConv);
		int giorno = c.get(Calendar.DATE);
		int mese = c.get(Calendar.MONTH) + 1;
		int anno = c.get(Calendar.YEAR);

		switch (dateType) {


		// yyyy-MM-dd
		case DATETYPE_YYYY_MM_DD :
			sb.setLength(0);
			sb.append(anno).append("-")
			.append((mese < 10 ? "0" : "") +  mese).append("-")
			.append((giorno < 10 ? "0" : "") + giorno);

			break;

			// dd/MM/yyyy (also used for unknown types)
		case DATETYPE_DD_BARRA_MM_BARRA_YYYY :
		// The dd/MM/yyyy case falls through into default, so both share this body. The break keeps
		// execution from running into the later cases.
		default :
			sb.setLength(0);
			sb.append((giorno < 10 ? "0" : "") + giorno).append("/")
			.append((mese < 10 ? "0" : "") +  mese).append("/")
			.append(anno);

			break;

			// ddMMyyyy
		case DATETYPE_DDMMYYYY :
			sb.setLength(0);
			sb.append((giorno < 10 ? "0" : "") + giorno)
			.append((mese < 10 ? "0" : "") +  mese)
			.append(anno);

			break;

			// ddMMyy
		case DATETYPE_DDMMYY :
			sb.setLength(0);
			sb.append((giorno < 10 ? "0" : "") + giorno)
			.append((mese < 10 ? "0" : "") +  mese)
			.append((String.valueOf(anno)).substring(2, 4));
			break;

			// yyyyMMdd
		case DATETYPE_YYYYMMDD :
			sb.setLength(0);
			sb.append(anno)
			.append((mese < 10 ? "0" : "") +  mese)
			.append((giorno < 10 ? "0" : "") + giorno);
			break;

			// dd/MM/yy
		case DATETYPE_DD_BARRA_MM_BARRA_YY :
			sb.setLength(0);
			sb.append((giorno < 10 ? "0" : "") + giorno).append("/")
			.append((mese < 10 ? "0" : "") +  mese).append("/")
			.append((String.valueOf(anno)).substring(2, 4));

			break;
		}
		return sb.toString();

	}

	// timeType based on AppDateTime.TIMETYPE_xxxxxxx
	public static String convertTimeToString(Date timeToConv, int timeType){
		// An unmatched timeType returns this empty string.
		String hhmmss = "";

		Calendar c = Calendar.getInstance();
		c.setTime(timeToConv);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);

		switch (timeType) {
		// HH:mm:ss
		case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS : 
			hhmmss = (hh < 10 ? "0" : "") + hh + ":" +
			(mm < 10 ? "0" : "") + mm + ":" +
			(ss < 10 ? "0" : "") + ss;

			break;

			// HH:mm
		case TIMETYPE_HH_DUEPUNTI_MM : 
			hhmmss = (hh < 10 ? "0" : "") + hh + ":" +
			(mm < 10 ? "0" : "") + mm;

			break;

			// HHmmss
		case TIMETYPE_HHMMSS : 
			hhmmss = (hh < 10 ? "0" : "") + hh +
			(mm < 10 ? "0" : "") + mm +
			(ss < 10 ? "0" : "") + ss;

			break;

		}
		return hhmmss;
	}


	/** 
	 *	Converte il tempo in mSec in formato HH:mm:ss o HH:mm
	 *	@param mSec tempo in formato long
	 *  @param timeType TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS o TIMETYPE_HH_DUEPUNTI_MM
	 *  @return String
	 */
	public static String convertTimeToString(long mSec, int timeType){		
		String hhmmss = "";
		// Milliseconds are reduced modulo one day, so hours stay within 0 to 23. For example,
		// 3,725,000 ms is 3725 s, giving ss 5, then 62 min giving mm 2, then hh 1, which yields
		// "01:02:05". TIMETYPE_HHMMSS is not handled here and gives "".
		int seconds = (int) ((mSec / 1000) % 86400);
		int ss = seconds % 60;
		seconds /= 60;
		int mm = seconds % 60;
		seconds /= 60;
		int hh = seconds;

		switch (timeType) {
		// HH:mm:ss
		case TIMETYPE_HH_DUEPUNTI_MM_DUEPUNTI_SS : 
			hhmmss = (hh < 10 ? "0" : "") + hh + ":" +
			(mm < 10 ? "0" : "") + mm + ":" +
			(ss < 10 ? "0" : "") + ss;

			break;

			// HH:mm
		case TIMETYPE_HH_DUEPUNTI_MM : 
			hhmmss = (hh < 10 ? "0" : "") + hh + ":" +
			(mm < 10 ? "0" : "") + mm;

			break;

		}
		return hhmmss;
	}


	/**
	 * Builds the digits yyyyMMddHHmmss from the NTP-or-device time and parses them as a long. The
	 * 14 digits fit easily, and a time of 09:05:30 contributes "090530" at the end.
	 */
	public long getCurrentTimeStamp(){
		long ts;

		Calendar c = Calendar.getInstance();
		Date baseDateTime = getCurrentDateTime().getDate();
		c.setTime(baseDateTime);

		int anno = c.get(Calendar.YEAR);
		int mese = c.get(Calendar.MONTH) + 1;
		int giorno = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		StringBuffer sb = new StringBuffer("");
		sb.append(anno).append((mese < 10 ? "0" : "") + mese)
		.append((giorno < 10 ? "0" : "") + giorno).append((hour < 10 ? "0" : "") + hour)
		.append((minute < 10 ? "0" : "") + minute).append((second < 10 ? "0" : "") + second);

		ts = Long.parseLong(sb.toString());

		return ts;
	}






	/**
	 * Same digit layout as getCurrentTimeStamp, but taken from the given date, with no NTP
	 * adjustment.
	 */
	public static long getTimeStampFromDate(Date date){
		long ts;

		Calendar c = Calendar.getInstance();
		c.setTime(date);


		int anno = c.get(Calendar.YEAR);
		int mese = c.get(Calendar.MONTH) + 1;
		int giorno = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);


		StringBuffer sb = new StringBuffer("");
		sb.append(anno).append((mese < 10 ? "0" : "") + mese)
		.append((giorno < 10 ? "0" : "") + giorno).append((hour < 10 ? "0" : "") + hour)
		.append((minute < 10 ? "0" : "") + minute).append((second < 10 ? "0" : "") + second);

		ts = Long.parseLong(sb.toString());

		return ts;
	}


	public static String getTimeZoneJSon() {

		final TimeZone t = TimeZone.getDefault();
		// Hours are truncated toward zero, and minutes are the absolute remainder. A raw offset of
		// -3.5 h gives -3 hours and |-210 - (-180)| = 30 minutes, so "GMT -3:30". An offset of
		// +5.5 h gives "GMT +5:30", and zero gives "GMT 0:00" with no plus sign.
		final long hours = TimeUnit.MILLISECONDS.toHours(t.getRawOffset());
		final long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(t.getRawOffset()) - TimeUnit.HOURS.toMinutes(hours));
		final String offset = hours > 0 ? String.format("GMT +%d:%02d", hours, minutes) : String.format("GMT %d:%02d", hours, minutes);

		SimpleDateFormat sdfEuro = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat stfHHMMSS = new SimpleDateFormat("HH:mm:ss");

		// Keys are written without quotes. Date and time come from the device clock, and dst is
		// the DST saving in milliseconds only while daylight time is in effect, otherwise 0.
		String json = "{offset:\"" + offset +
				"\", date:\"" + sdfEuro.format(new Date()) + 
				"\", time:\"" + stfHHMMSS.format(new Date()) +
				"\", id:\"" + t.getID() + 
				"\", dst:" + (t.inDaylightTime(new Date()) ? t.getDSTSavings() : 0) + 
				"}";


		return json;

	}



	/**
	 * Holds at most one NTP thread reference. "Active" simply means that reference is non-null.
	 */
	private class NtpDateTimeAdjustProcess {
		private RequestNtpDateTimeThread ntpThread;
		private Date lastDate = null;

		public NtpDateTimeAdjustProcess(){
			ntpThread = null;
		}

		/**
		 * Clearing the reference makes isNtpDateTimeActive false and getDateTime return null until
		 * the next start.
		 */
		public void stopAutoDateTimeAdjustProcess(){
			Log.println("AutoDateTimeAdjustProcess - Stopping.");
			if (ntpThread != null) {
				ntpThread.stopNtpRequestThread();				
				ntpThread = null;
			}else {
				Log.println("AutoDateTimeAdjustProcess - SyncThread is null while stopping.");
			}
		}


		public void startAutoDateTimeAdjustProcess(){
			Log.println("AutoDateTimeAdjustProcess - Starting.");
			String server_url = AppLogin.getInstance().getUserParams().getServerUrl();
			// The parameter value is used as the NTP request interval in seconds. Zero or less
			// starts no thread, so only the device clock is used.
			int ntpIntervalSec = AppParams.getInstance().getIntValue("usentpdatetime");
			if (ntpIntervalSec > 0) {
				ntpThread = new RequestNtpDateTimeThread(server_url, ntpIntervalSec);
				ntpThread.start();
			}
		}

		public boolean isNtpDateTimeActive(){
			return (ntpThread != null); 
		}

		/**
		 * The old thread is stopped before a new one is created, so two request threads never
		 * overlap through this path.
		 */
		public void refresh(){
			stopAutoDateTimeAdjustProcess();
			startAutoDateTimeAdjustProcess();
		}


		/**
		 * Extrapolates from the last sync: the NTP time plus the local milliseconds elapsed since
		 * then. If ntpMs is 1,000,000 and localMs is 1,060,000, the result is the NTP date plus
		 * 60,000 ms. Returns null when there is no thread or no response yet, so the caller uses
		 * the device clock.
		 */
		public Date getDateTime(){
			Date dt;
			if (ntpThread != null){
				RequestNtpDateTimeThread.NtpDate nd = ntpThread.getNtpDate();
				if (nd != null){

					// ntp - Date : Data ultimo set (rete)
					// ntp - Ms   : Quelli rilevati in quella occasione
					Date ntpDate = nd.getNtpDate();
					long ntpMs = nd.getLocalMillis();

					// local - Ms: orario attuale del dispositivo
					long localMs = System.currentTimeMillis();
					// If the local clock now reads earlier than at sync time, the elapsed time
					// would be negative, so null is returned instead.
					if (localMs >= ntpMs){   // L'orologio locale non e' tornato indietro dopo contatto ntp
						dt = new Date(ntpDate.getTime() + (localMs - ntpMs));
					}else dt = null;
				}else dt = null;
			}else dt = null;

			return dt;
		}


	}






	/*
	 * ==============================================================================
	 * 	D A T E     T I M E     D A T A 
	 * ==============================================================================
	 */
	public class DateTimeData {

		/**
		 * True only when the date came from the NTP extrapolation in getDateTime.
		 */
		private boolean ntp = false;
		private Date date = null;

		public DateTimeData(Date date, boolean ntp){
			this.ntp = ntp;
			this.date = date;
		}

		public boolean isNtp(){
			return ntp;
		}

		public Date getDate(){
			return date;
		}


	}
}
