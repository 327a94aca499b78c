/*
 * Keeps the app's named settings as strings in a config table reached through AppDb, with an
 * in-memory map as the read cache. getInstance builds one instance on first use, and its
 * constructor runs reload, which reads one database row per key into the map. Reads go through
 * _getValue, which trims the cached text and decrypts the server password, and the typed getters
 * then parse the result with fallbacks instead of exceptions. Writes go through _setValue, which
 * encrypts the password, updates the map and then inserts or updates the row.
 * setDefaultValuesIfAreBlanck checks the table directly and seeds blank rows with defaults.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.util.Security;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Log;
import com.belsaro.mdc.android.model.Config;

import java.util.HashMap;

/**
 * One instance holds one HashMap that all getters and setters share. The map only changes through
 * reload and _setValue, so a row changed in the table by any other path stays invisible to the
 * getters until reload runs again.
 */
public class AppParams {

	/**
	 * Each string here is used both as the map key and as the record name given to the config DAO,
	 * so changing a string leaves any value saved under the old name unread. The constant names
	 * and the strings do not always match (SYNC_INTERVAL_SEC is stored as "syncinterval"), and
	 * only the string is persisted. Interface fields are implicitly public, static and final, so
	 * the modifiers written here add nothing.
	 */
	public interface ParamsKeys {
		
		// --------------------------------------
		// Server	
		// --------------------------------------
		final public static String PARAM_KEY_SERVER_USER = "serveruser";
		/**
		 * A value saved under this key goes through Security.encryptMsg in _setValue and
		 * Security.decryptMsg in _getValue, so the map and the database both hold the encrypted
		 * form and only the getters hand back plain text.
		 */
		final public static String PARAM_KEY_SERVER_PWD = "serverpwd";
		final public static String PARAM_KEY_SERVER_IDAGENTE = "serveridagente"; 
		final public static String PARAM_KEY_SERVER_AREA = "serverarea";
		final public static String PARAM_KEY_SERVER_URL = "serverurl"; 
		/**
		 * Both server timeouts are read as milliseconds, and setDefaultValuesIfAreBlanck seeds
		 * each with 60000 when its stored value is blank.
		 */
		final public static String PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS = "serverconnectiontimeoutms"; 
		final public static String PARAM_KEY_SERVER_READ_TIMEOUT_MS = "serverreadtimeoutms"; 
		/**
		 * Unlike the sync server URL, which is seeded with an empty string, this key gets a
		 * non-empty default URL from setDefaultValuesIfAreBlanck.
		 */
		final public static String PARAM_KEY_SIGNUP_SERVER_URL = "signupserverurl";

		// --------------------------------------
		// Activation
		// --------------------------------------
		final public static String PARAM_KEY_ACTIVATION_URL = "activationurl";

		// --------------------------------------
		// NTP
		// --------------------------------------
		final public static String PARAM_KEY_NTP_DATETIME_REQUIRED = "ntpdatetimerequired";
		/**
		 * When blank, the NTP timeouts are seeded with 5000 ms for connecting and 3000 ms for
		 * reading.
		 */
		final public static String PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS = "ntpconnectiontimeoutms";
		final public static String PARAM_KEY_NTP_READ_TIMEOUT_MS = "ntpreadtimeoutms";
		/**
		 * Seeded with 0 when blank, which getBooleanValue reads as false.
		 */
		final public static String PARAM_KEY_USE_NTP_DATETIME = "usentpdatetime";
		
		// --------------------------------------
		// Sync
		// --------------------------------------
		final public static String PARAM_KEY_SYNC_TYPE = "synctype";
		/**
		 * The unit suffix in the constant name is not in the stored name. A blank value is seeded
		 * with 0.
		 */
		final public static String PARAM_KEY_SYNC_INTERVAL_SEC = "syncinterval";
		
		// --------------------------------------
		// Language 
		// --------------------------------------
		final public static String PARAM_KEY_LANG_APPS = "langapps";
		
		// --------------------------------------
		// Data collections 
		// --------------------------------------
		final public static String PARAM_KEY_DATACOLLECTION_TIMEOUT_SEC = "interviewtimeout";
		/**
		 * Seeded with 0 when blank. getBooleanValue turns the stored "0" into false, and any
		 * positive number into true.
		 */
		final public static String PARAM_KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM = "requestsaveinterviewconfirm";
		final public static String PARAM_KEY_SPEAK_ALERTS = "speakalerts";
		
		// --------------------------------------
		// Camera
		// --------------------------------------
		
		final public static String PARAM_KEY_CAMERA_BARCODE_LIBRARY = "barcodelibrary";
		
		
		/**
		 * setDefaultValuesIfAreBlanck seeds none of the camera and media keys. Until a value is
		 * written, getIntValue returns the caller's default for them and getStringValue returns an
		 * empty string or the given default.
		 */
		final public static String PARAM_KEY_INTERNAL_BARCODE_TYPE = "internalbarcodetype";
		final public static String PARAM_KEY_MEDIA_SEGMENT_FILE_SIZE_KB = "mediasegmentfilesizekb"; 
		final public static String PARAM_KEY_MEDIA_CAPTURE_URI_SPECS = "mediacaptureurispecs"; 
	
		// --------------------------------------
		// Printer
		// --------------------------------------
		final public static String PARAM_KEY_PRINTER_TYPE = "printertype";
		/**
		 * Printer type is seeded with 1 when blank, while the printer id gets no default.
		 */
		final public static String PARAM_KEY_PRINTER_ID = "printerid";	
	
		
		// --------------------------------------
		// Login
		// --------------------------------------	
		final public static String PARAM_KEY_FORCE_UPDATE_FROM_GOOGLE_PLAY = "forceupdatefromstore";
		final public static String PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN = "guirememberlastuseratlogin";
		/**
		 * Seeded with 3 when blank. The value is stored as the text "3", and getIntValue turns it
		 * back into 3.
		 */
		final public static String PARAM_KEY_LGN_LOGIN_TYPE = "logintype";
		/**
		 * Seeded with 1 when blank, which getBooleanValue reads as true.
		 */
		final public static String PARAM_KEY_LGN_REMOTE_LOGIN = "remotelogin";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER = "serverlluser";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE = "activationtype";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_CODE = "activationcode";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS = "activationstatus";
		/**
		 * Seeded with the boolean true, so the row holds "true". getBooleanValue reads it through
		 * Boolean.parseBoolean after its int parse fails.
		 */
		final public static String PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME = "loginrememberme";
		/**
		 * A millisecond-sized number needs getLongValue, because getIntValue returns its default
		 * for anything above 2147483647. For example, "12345678901" reads as 12345678901 as a long
		 * but falls back to the default as an int.
		 */
		final public static String PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS = "lastlogints";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS = "loginsessiontimeoutms";
		final public static String PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED = "loginsessionlogged";
	
		// --------------------------------------
		// Localflags
		// --------------------------------------		
		final public static String PARAM_KEY_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED = "notificationappbaridqrequired";
		final public static String PARAM_KEY_LOCALFLAGS_LATEST_APPBAR_IDQ_SELECTED = "latestappbaridqselected";
		final public static String PARAM_KEY_LOCALFLAGS_SYNC_USAGE_DATA = "syncusagedata";
		final public static String PARAM_KEY_LOCALFLAGS_SYNC_AS_GUEST = "syncasguest";
		final public static String PARAM_KEY_LOCALFLAGS_CMREGISTERID = "cmregisterid";
		final public static String PARAM_KEY_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER = "cmregisteredforuser";
		final public static String PARAM_KEY_LOCALFLAGS_QUESTIONNAIRE_VIEWED = "lastquestionnaire";
		final public static String PARAM_KEY_LOCALFLAGS_SYNC_DONE = "lastsyncdone";
		final public static String PARAM_KEY_LOCALFLAGS_LAST_SEND = "lastsend";
		final public static String PARAM_KEY_LOCALFLAGS_LAST_RECEIVE = "lastrecive";
		final public static String PARAM_KEY_LOCALFLAGS_LAST_SYNC_DATE_DONE = "lastsyncdatedone";
		final public static String PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME = "synconresume";
		final public static String PARAM_KEY_LOCALFLAGS_AUTOSTART_BEACONS = "autostartbeacons";
		final public static String PARAM_KEY_LOCALFLAGS_LAST_BEACONS_REGION = "lastbeaconsregion";
		/**
		 * No default is seeded, so getIntValue(key) gives 0 until a count is written with
		 * setValue.
		 */
		final public static String PARAM_KEY_LOCALFLAGS_RECOVER_PASSWORD_COUNT = "recoverpasswordcount";
		final public static String PARAM_KEY_LOCALFLAGS_SIGNUP_PIN = "signuppin";
		
		// --------------------------------------
		// Kdc	
		// --------------------------------------
		final public static String PARAM_KEY_KDC_BACKGROUND = "kdcbackground";
		/**
		 * No KDC key is seeded by setDefaultValuesIfAreBlanck. Each reads as an empty string until
		 * written.
		 */
		final public static String PARAM_KEY_KDC_DATEDELIMITER = "kdcdatedelimiter";
		final public static String PARAM_KEY_KDC_RECORDDELIMITER = "kdcrecorddelimiter";
		final public static String PARAM_KEY_KDC_ATTACHLOCATION = "kdcattachlocation"; 
		final public static String PARAM_KEY_KDC_ATTACHSERIALNUMBER = "kdcattachserialnumber"; 
		final public static String PARAM_KEY_KDC_ATTACHTYPE = "kdcattachbarcodetype"; 
		final public static String PARAM_KEY_KDC_ATTACHTIMESTAMP = "kdcattachtimestamp";
		final public static String PARAM_KEY_KDC_AUTOCONNECT = "kdcautoconnect";
		final public static String PARAM_KEY_KDC_BT_ADDRESS = "kdcbtaddress";
		
		// --------------------------------------
		// Dalnedor	
		// --------------------------------------
		final public static String PARAM_KEY_DALNEDOR_USERNAME = "namirialusername";
		final public static String PARAM_KEY_DALNEDOR_USERTEL = "namirialusertel";
		final public static String PARAM_KEY_DALNEDOR_USER_RESIDENCE_COUNTRY = "namirialuserresidencecountry";
		final public static String PARAM_KEY_DALNEDOR_USER_RESIDENCE_ZIPCODE = "namirialuserresidencezipcode";
		final public static String PARAM_KEY_DALNEDOR_USER_COMPANY_NAME = "namirialusercompanyname";
		final public static String PARAM_KEY_DALNEDOR_USER_MAIL_PEC_ADDRESS = "namirialusermailpecaddress";	
		final public static String PARAM_KEY_DALNEDOR_USER_PROMO_CODE_FROM_LICENSE_FILE_FROM_STRING = "namirialpromocodefromstring";
		
		// --------------------------------------
		// Local info
		// --------------------------------------
		final public static String PARAM_KEY_USER_NOME = "nome";
		final public static String PARAM_KEY_USER_COGNOME = "cognome";
		final public static String PARAM_KEY_USER_EMAIL = "email";
		final public static String PARAM_KEY_USER_PROFILE_PHOTO = "profilephoto";

		// --------------------------------------
		// Localflags Current position
		// --------------------------------------
		final public static String PARAM_KEY_LOCATION_TYPE = "loctype";
		/**
		 * The location interval, position validity and accuracy keys get no default. The
		 * background and notification flags below are seeded with 0 and 1.
		 */
		final public static String PARAM_KEY_LOCATION_INTERVAL_SEC = "locints";
		final public static String PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC = "locsyncintervalsec";		
		final public static String PARAM_KEY_LOCATION_MODE = "locmode";
		final public static String PARAM_KEY_LOCATION_POSISITION_VALID_FOR_SEC = "locpositionvalidsec";
		final public static String PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS = "locpositionaccuracymeters";
		final public static String PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS = "locpositionminmeterstosave";
		final public static String PARAM_KEY_LOCATION_BACKGROUND = "locbackground";
		final public static String PARAM_KEY_LOCATION_SHOW_NOTIFICATION = "locshownotification";
	
		// --------------------------------------
		// Beacons
		// --------------------------------------
		final public static String PARAM_KEY_BEACONS_ENABLED = "enablebeacons";
		final public static String PARAM_KEY_BEACONS_BACKGROUND_ENABLED = "enablebeaconsbackground";
		
		// --------------------------------------
		// Alarm Beacons 
		// --------------------------------------
		final public static String PARAM_KEY_ALARM_BEACON_ENABLED = "alarmbeaconenabled";
		/**
		 * When blank, the cancel timeout is seeded with 10 and the alarm interval with 30. The
		 * units are not shown in this class.
		 */
		final public static String PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT = "alarmbeaconcancelalarmtimeout";
		final public static String PARAM_KEY_ALARM_BEACON_UUID = "alarmbeaconuuid";
		final public static String PARAM_KEY_ALARM_BEACON_MAJOR = "alarmbeaconmajor";
		final public static String PARAM_KEY_ALARM_BEACON_MINOR = "alarmbeaconminor";
		final public static String PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL = "alarmbeaconalarminterval";
		
		// --------------------------------------
		// Graphic preferences
		// --------------------------------------
		final public static String PARAM_KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY = "guiminincheslandsummary";
		final public static String PARAM_KEY_GUI_SHOW_PULL_DOWN_HELP_COUNT = "guishowpulldownhelpcount";
		/**
		 * The three summary title colour keys are seeded from colour resources as "#RRGGBB" text
		 * by setDefaultValuesIfAreBlanck. The constant on the next line keeps its doubled prefix,
		 * and its string is what is stored.
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR = "guicustomsummarytitlebackgroundcolor";
		final public static String PARAM_PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR = "guicustomsummarytitlebordercolor";
		final public static String PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR = "guicustomsummarytitletextcolor";
		final public static String PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR = "guicustomseparatorbarcolor";
		final public static String PARAM_KEY_GUI_CUSTOM_ACTION_BAR_COLOR = "guicustomactionbarcolor";
		final public static String PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE = "guicustomactionbartitle";
		final public static String PARAM_KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON = "guicustomdarkactionbaricon";
		final public static String PARAM_KEY_GUI_CUSTOM_SPLASH_IMAGE = "guicustomsplashimage";
		final public static String PARAM_KEY_GUI_CUSTOM_ICON_LOGO_IMAGE = "guicustomiconlogoimage";
		/**
		 * Seeded with 0 when blank. The two dashboard column counts below are seeded with 1 each.
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_APP_ICON_SIZE = "guicustomappiconsize";
		final public static String PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT = "guicustomdashboardcolumncountportrait";
		final public static String PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE = "guicustomdashboardcolumncountlandscape";
		final public static String PARAM_KEY_GUI_CUSTOM_LOOKUP_THUMB_SIZE = "guicustomlookupthumbsize";
		final public static String PARAM_KEY_GUI_CUSTOM_SHOW_COLLECTION_CLOSED_MESSAGE = "guicustomshowcollectionsavedmessage";
		final public static String PARAM_KEY_GUI_CUSTOM_ABORT_APP_MESSAGE = "guicustomabortappmessage";
		final public static String PARAM_KEY_GUI_CUSTOM_ABORTORDRAFT_APP_MESSAGE = "guicustomabortordraftappmessage";
		final public static String PARAM_KEY_GUI_CUSTOM_COMPACT_ACTION = "guicustomcompactaction";	
		/**
		 * The stored name has no "guicustom" prefix, unlike its neighbours. Its default is the
		 * boolean false, stored as "false".
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_DISABLE_INCREMENTAL_SEARCH = "disableincrementalsearch";
		
		/**
		 * Seeded with 1 when blank, while the sync report flag on the next line is seeded with 0.
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_ENABLE_APP_BAR =  "guicustomenableappbar";
		final public static String PARAM_KEY_GUI_CUSTOM_SHOW_SYNC_REPORT =  "guicustomshowsyncreport";
		/**
		 * The four sync report labels default to the text of string resources, resolved when
		 * setDefaultValuesIfAreBlanck first finds them blank.
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATASENT =  "guicustomsyncreportlbldatasent";
		final public static String PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATATOSEND =  "guicustomsyncreportlbldatatosend";
		final public static String PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILESENT =  "guicustomsyncreportlblfilesent";
		final public static String PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILETOSEND =  "guicustomsyncreportlblfiletosend";
		final public static String PARAM_KEY_GUI_CUSTOM_SIGNATURE_STROKE_WIDTH =  "guicustomsignaturestrokewidth";
		final public static String PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_DEFAULT_COLOR=  "guicustofreehanddrawstrokedefaultcolor";
		final public static String PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_WIDTH=  "guicustofreehanddrawstrokewidth";
		final public static String PARAM_KEY_GUI_CUSTOM_FORCE_BARCODE_CAMERA_ORIENTATION=  "guicustomforcebarcodecameraorientation";
		final public static String PARAM_KEY_GUI_CUSTOM_HIDE_HEADER_IN_LANDSCAPE = "guicustomhideheaderinlandscape";
		/**
		 * Seeded with true when blank. The main title flag is also seeded with true.
		 */
		final public static String PARAM_KEY_GUI_CUSTOM_SHOW_EXIT_MESSAGE = "guicustomshowexitmessage";
		final public static String PARAM_KEY_GUI_CUSTOM_EXIT_MESSAGE = "guicustomexitmessage";
		final public static String PARAM_KEY_GUI_CUSTOM_DASHBOARD_THEME = "guicustomdashboardtheme";
		final public static String PARAM_KEY_GUI_CUSTOM_DASHBOARD_HEADER_IMAGE = "guicustomdashboardheaderimage";
		final public static String PARAM_KEY_GUI_CUSTOM_DISABLE_SWIPE_NEXT_PREV = "guicustomdisableswipenextprev";
		final public static String PARAM_KEY_GUI_CUSTOM_CHANGE_MAIN_TITLE = "guicustomchangemaintitle"; 
		final public static String PARAM_KEY_GUI_CUSTOM_FORCE_HIDE_LOGOUT_MENU = "guicustomforcehidelogoutmenu"; 
		
		
		// --------------------------------------
		// Remote LOG
		// --------------------------------------
		final public static String PARAM_KEY_REMOTE_LOG_ENABLE = "remotelogenabled";
	}
	
	
	/** Singleton **/
	private static AppParams me;
	/**
	 * Creates the instance on the first call. That call also runs reload and reads the whole key
	 * set from the database. Every later call returns the same object, so all callers share one
	 * map.
	 */
	public static AppParams getInstance(){
		
		if (me == null){
			me = new AppParams();
		}
		
		return me;
	}
	
	/**
	 * Maps each setting name to its text exactly as stored, with the password still encrypted. It
	 * is filled by reload, updated by _setValue, and read only through _getValue.
	 */
	private HashMap<String, String> hsValues = null;
		
	
	/**
	 * Default Construttor
	 **/
	private AppParams(){
		// The true flag only selects the word "Created" for the log line in _init.
		_init(true);
	}
	
	/**
	 * Replaces the map with a new empty one before calling reload, so the map exists before reload
	 * clears and fills it. The flag only changes the wording of the log message.
	 */
	private void _init(boolean bIsConstruct){
		hsValues = new HashMap<String, String>();
		
		// Reload Contants
		reload();
		
		// Write log message
		Log.println("AppParams - " + (bIsConstruct? "Created" : "Initialized") + " succesfuly.");
	}
	
	/**
	 * Get value from database or empty  
	 * @param p_sParamName
	 * @return value or empty string on error
	 **/
	private String getDbValue(String p_sParamName){
		// Starts as an empty string, so a missing record, an exception anywhere in the AppDb and
		// DAO chain, or a null record value all come back as "". This is why callers test
		// blankness with equals("") and never need a null check.
		String sValue = "";
		try {
			Config aObjConfig = null;
			
			// Goes to the table on every call and never consults the map. This lets
			// setDefaultValuesIfAreBlanck see the stored state even when the cache differs.
			aObjConfig = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord(p_sParamName);
					
			if (aObjConfig != null){
				sValue = aObjConfig.getValue();
			}			
			
		} catch (Exception e) {
			Log.printException("_getValue", e);			
		}
		
		// Covers a record that exists but whose value is null, so the result is never null.
		if (sValue == null){
			sValue = "";
		}
		
		return sValue;
	}
	
	/**
	 * Save value on database (insert, or update if the insert fails)
	 * @param p_sParamName
	 * @param p_sParamValue
	 **/
	private void setDbValue(String p_sParamName, String p_sParamValue) {
		// The same Config object carries both the name and the value, for the insert attempt and
		// for the fallback update.
		Config aObjConfig = new Config(p_sParamName, p_sParamValue);
		try {
			// Insert is tried first. If insertRecord throws for any reason, updateRecord is tried
			// with the same record, and only a failure of both is logged. Nothing is returned, so
			// _setValue cannot tell whether the row was saved, even though the map has already
			// changed.
			AppDb.getInstance().getDAOFactory().getDAOConfig().insertRecord(aObjConfig, true); 
		} catch (Exception e1) {
			try {
				AppDb.getInstance().getDAOFactory().getDAOConfig().updateRecord(aObjConfig, true);
			} catch (Exception e) {	
				Log.printException(this, e);
			}
		}
	}

	/**
	 * Reads only the map, never the database. The value is trimmed before any decryption, so the
	 * decrypt step sees the trimmed stored text.
	 */
	private String _getValue(String p_sParamName){
		String sValue = StringUtils.trim(hsValues.get(p_sParamName));

		try {
			// Decrypt password
			if (p_sParamName.equals(ParamsKeys.PARAM_KEY_SERVER_PWD)){
				// Runs on every read of the password. If decryptMsg throws, the catch leaves
				// sValue as the trimmed stored text and logs a line, so that stored text is
				// returned unchanged.
				sValue = Security.decryptMsg("com.belsaro.mdc.android.gui.openkomm", sValue); 
			}
		} catch (Exception e) {
			Log.println("Decrypt server_pwd problem, password is not ecrypted.");
		}

		return sValue;
	}
	
	
	private void _setValue(String p_sParamName, String p_sValue){
		
		// A null name or a null value changes nothing, in neither the map nor the table. So
		// setValue(key, null) cannot clear a setting, while storing an empty string blanks it and
		// makes it eligible for seeding again.
		if (p_sParamName != null && p_sValue != null){
			
			try {
				// Encrypt password
				if (p_sParamName.equals(ParamsKeys.PARAM_KEY_SERVER_PWD)){
					// The password is encrypted before it reaches either the map or the database,
					// so both hold the same encrypted text and reload stays consistent with later
					// writes.
					p_sValue = Security.encryptMsg("com.belsaro.mdc.android.gui.openkomm", p_sValue);
				}				
			} catch (Exception e) {
				// If encryption throws, p_sValue keeps the plain text and is cached and stored as
				// given. On a later read, _getValue tries to decrypt it, catches the failure and
				// returns the plain text.
				Log.printException(this, e);
			}
			
			// The map is updated before the database write. If both insert and update then fail,
			// getters keep returning the new value until the next reload brings back the stored
			// one.
			hsValues.put(p_sParamName, p_sValue);	
			
			// Save value on database
			setDbValue(p_sParamName, p_sValue);	
			
		}
		
	}
	
	/**
	 * Reload local flags
	 **/
	public void reload(){
		
		// Emptying the map first means an entry written through setValue is kept only if its row
		// is read back below. Each put then replaces the entry with the database text, or an empty
		// string when no row exists or the read fails.
		try {
			hsValues.clear();	
		} catch (Exception e) {
			;
		}
		
		// ---------------------------------------
		// Notify use APP Bar IDQ
		// ---------------------------------------
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED,  getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_NOTIFICATION_APPBAR_IDQ_REQUIRED));	
		
		// ---------------------------------------
		// Set latest IDQ selected on APP Bar
		// ---------------------------------------
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_LATEST_APPBAR_IDQ_SELECTED,  getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_LATEST_APPBAR_IDQ_SELECTED));		
		
		// ---------------------------------------
		// Sync Server URL
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_URL, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_URL));	
		
		// ---------------------------------------
		// Sync username
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_USER, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_USER));	
		
		// ---------------------------------------
		// Sync password
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_PWD, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_PWD)); 
		
		// ---------------------------------------
		// Sync ID agent
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_IDAGENTE, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_IDAGENTE));	
		
		// ---------------------------------------
		// Sync area
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_AREA, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_AREA));	
		
		// ---------------------------------------
		// Sync connection timeout (ms)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS)); 

		// ---------------------------------------
		// Sync read timeout (ms)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS, 	getDbValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS));
		
		// ---------------------------------------
		// Sync Server URL for the signup
		// ---------------------------------------
		hsValues.put(ParamsKeys.PARAM_KEY_SIGNUP_SERVER_URL, 	getDbValue(ParamsKeys.PARAM_KEY_SIGNUP_SERVER_URL));
		
		// ---------------------------------------
		// Activation server URL
		// ---------------------------------------
		hsValues.put(ParamsKeys.PARAM_KEY_ACTIVATION_URL, 	getDbValue(ParamsKeys.PARAM_KEY_ACTIVATION_URL));
		
		// ---------------------------------------
		// Sync NTP Datetime Require
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_NTP_DATETIME_REQUIRED, 	getDbValue(ParamsKeys.PARAM_KEY_NTP_DATETIME_REQUIRED)); 
		
		// ---------------------------------------
		// Sync NTP connection timeout (ms)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS, 	getDbValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS)); 

		// ---------------------------------------
		// Sync NTP read timeout (ms)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS, 	getDbValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS));
		
		// ---------------------------------------
		// Sync type
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SYNC_TYPE, 	getDbValue(ParamsKeys.PARAM_KEY_SYNC_TYPE));	
		
		// ---------------------------------------
		// Sync interval (sec)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SYNC_INTERVAL_SEC, 	getDbValue(ParamsKeys.PARAM_KEY_SYNC_INTERVAL_SEC));		
		
		// ---------------------------------------
		// Data collection timeout (sec)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_DATACOLLECTION_TIMEOUT_SEC, 	getDbValue(ParamsKeys.PARAM_KEY_DATACOLLECTION_TIMEOUT_SEC));
		
		// ---------------------------------------
		// Lang used for apps
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_LANG_APPS, 	getDbValue(ParamsKeys.PARAM_KEY_LANG_APPS));
		
		// ---------------------------------------
		// Request save data collection confirm
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, 	getDbValue(ParamsKeys.PARAM_KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM));
		
		// ---------------------------------------
		// Speak alerts
		// ---------------------------------------	
		hsValues.put(ParamsKeys.PARAM_KEY_SPEAK_ALERTS, 	getDbValue(ParamsKeys.PARAM_KEY_SPEAK_ALERTS));		

		// ---------------------------------------
		// Use NTP datetime
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_USE_NTP_DATETIME, 	getDbValue(ParamsKeys.PARAM_KEY_USE_NTP_DATETIME));		
		
		// ---------------------------------------
		// Media segment file size (KB)
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_MEDIA_SEGMENT_FILE_SIZE_KB, 	getDbValue(ParamsKeys.PARAM_KEY_MEDIA_SEGMENT_FILE_SIZE_KB));
		
		// ---------------------------------------
		// Media capture URI specs
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_MEDIA_CAPTURE_URI_SPECS,	getDbValue(ParamsKeys.PARAM_KEY_MEDIA_CAPTURE_URI_SPECS));
		
		// ---------------------------------------
		// Printer type
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_PRINTER_TYPE,	getDbValue(ParamsKeys.PARAM_KEY_PRINTER_TYPE));	
		
		// ---------------------------------------
		// Printer ID
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_PRINTER_ID,	getDbValue(ParamsKeys.PARAM_KEY_PRINTER_ID));
				
		// ---------------------------------------
		// CM ID registration
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_CMREGISTERID,	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_CMREGISTERID));
		
		// ---------------------------------------
		// CM ID for user logged
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER,	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SENT_CMREGISTERID_FOR_USER));
		
		// ---------------------------------------
		// User nome
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_USER_NOME, 	getDbValue(ParamsKeys.PARAM_KEY_USER_NOME));
		
		// ---------------------------------------
		// User cognome
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_USER_COGNOME, 	getDbValue(ParamsKeys.PARAM_KEY_USER_COGNOME));
		
		// ---------------------------------------
		// User eMail
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_USER_EMAIL, 	getDbValue(ParamsKeys.PARAM_KEY_USER_EMAIL));
		
		// ---------------------------------------
		// User profile photo
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_USER_PROFILE_PHOTO, 	getDbValue(ParamsKeys.PARAM_KEY_USER_PROFILE_PHOTO));
		
		// ---------------------------------------
		// Remote login
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_REMOTE_LOGIN, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_REMOTE_LOGIN));
		
		// ---------------------------------------
		// Login type
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE));
	
		// ---------------------------------------
		// Last user login is suggested
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_REMEMBER_LAST_USER_AT_LOGIN));
		
		// ---------------------------------------
		// Server Last logged user 
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGGED_USER));
	
		// ---------------------------------------
		// Activation status
		// ---------------------------------------			
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_STATUS));
		
		// ---------------------------------------
		// Activation type
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_TYPE));
	
		// ---------------------------------------
		// Activation code
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_CODE, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_ACTIVATION_CODE));
		
		// ---------------------------------------
		// Login - Remember me
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME));
	
		// ---------------------------------------
		// Login - Last login timestamp
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LAST_LOGIN_TS));
	
		// ---------------------------------------
		// Login - Session timeout (ms)
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_TIMEOUT_MS));
	
		// ---------------------------------------
		// Login - Session logged
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED, 	getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_SESSION_LOGGED));
		
		// ---------------------------------------
		// Apps - Force Update from Google Play
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_FORCE_UPDATE_FROM_GOOGLE_PLAY, 	getDbValue(ParamsKeys.PARAM_KEY_FORCE_UPDATE_FROM_GOOGLE_PLAY)); 
	
		// ---------------------------------------
		// Barcode
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_CAMERA_BARCODE_LIBRARY, 	getDbValue(ParamsKeys.PARAM_KEY_CAMERA_BARCODE_LIBRARY));
		// Each put here makes one lookup through getDbValue and waits for its result before moving
		// on. A reload therefore costs one DAO read per key and runs entirely on the calling
		// thread.
		hsValues.put(ParamsKeys.PARAM_KEY_INTERNAL_BARCODE_TYPE, 	getDbValue(ParamsKeys.PARAM_KEY_INTERNAL_BARCODE_TYPE));
	
		// ---------------------------------------
		// Parameter LAST QUESTIONNAIRE viewed
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_QUESTIONNAIRE_VIEWED, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_QUESTIONNAIRE_VIEWED));

		// ---------------------------------------
		// Parameter LAST sync done
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_DONE, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_DONE));		
		
		// ---------------------------------------
		// Parameter LAST sync data SEND 
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_SEND, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_SEND));	
		
		// ---------------------------------------
		// Parameter LAST sync data RECEIVE
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_RECEIVE, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_RECEIVE));

		// ---------------------------------------
		// Parameter LAST sync date done
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_SYNC_DATE_DONE, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_SYNC_DATE_DONE));	
		
		// ---------------------------------------
		// Parameter Sync on resume app
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_REQUIRED_ON_RESUME));	
		
		// ---------------------------------------
		// Parameter Location background
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND));

		// ---------------------------------------
		// Parameter Autostart beacons
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_AUTOSTART_BEACONS, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_AUTOSTART_BEACONS));	
		
		// ---------------------------------------
		// Parameter Last beacons region ID
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_BEACONS_REGION, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_LAST_BEACONS_REGION));	
		
		// ---------------------------------------
		// Parameter Recover password count
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_RECOVER_PASSWORD_COUNT, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_RECOVER_PASSWORD_COUNT));	
		
		// ---------------------------------------
		// Parameter SignUp PIN
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SIGNUP_PIN, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SIGNUP_PIN));	
		
		
		// ---------------------------------------
		// Parameter Sync usage data
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_USAGE_DATA, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_USAGE_DATA));
		
		// ---------------------------------------
		// Parameter Sync as guest
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_AS_GUEST, 	getDbValue(ParamsKeys.PARAM_KEY_LOCALFLAGS_SYNC_AS_GUEST));		
		
		// ---------------------------------------
		// Parameter Location type
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_TYPE, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_TYPE));
		
		// ---------------------------------------
		// Parameter Locationn interval (sec)
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_INTERVAL_SEC, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_INTERVAL_SEC));
						
		// ---------------------------------------
		// Parameter Location sync interval (sec)
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SYNC_INTERVAL_SEC));
		
		// ---------------------------------------
		// Parameter Location mode
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_MODE, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_MODE));
		
		// ---------------------------------------
		// Parameter Location position valid for (sec)
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_VALID_FOR_SEC, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_VALID_FOR_SEC));	
		
		// ---------------------------------------
		// Parameter Location position accuracy (meters)
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_POSISITION_ACCURACY_METERS));	
		
		// ---------------------------------------
		// Parameter min meters to save
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_MIN_METERS_TO_SAVE_RECORDS));	
	
		// ---------------------------------------
		// Parameter Location show notification
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION, 	getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION));	
		
		// ---------------------------------------
		// Parameter screen preference
		// ---------------------------------------				
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY));	
		// Values are cached exactly as stored. A number such as "5.0" stays text and is parsed by
		// the typed getters on each call, never here.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_SHOW_PULL_DOWN_HELP_COUNT, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_SHOW_PULL_DOWN_HELP_COUNT));	
		
		// ---------------------------------------
		// Parameter screen preference - Theme colors
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR));	
		// These colour keys normally hold "#RRGGBB" text, written either by
		// setDefaultValuesIfAreBlanck or through setValue.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_COLOR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_COLOR));			
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_TITLE));	
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR));	
		hsValues.put(ParamsKeys.PARAM_PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR, 	getDbValue(ParamsKeys.PARAM_PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR));	
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR));		
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT));	
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE));		
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_APP_ICON_SIZE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_APP_ICON_SIZE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_LOOKUP_THUMB_SIZE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_LOOKUP_THUMB_SIZE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_COLLECTION_CLOSED_MESSAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_COLLECTION_CLOSED_MESSAGE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ABORT_APP_MESSAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ABORT_APP_MESSAGE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ABORTORDRAFT_APP_MESSAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ABORTORDRAFT_APP_MESSAGE));
		// The app bar and sync report keys are read like the rest. Their seeded defaults only
		// appear here after setDefaultValuesIfAreBlanck has written them, because a blank row
		// loads as an empty string.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ENABLE_APP_BAR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ENABLE_APP_BAR));
				
		// The sync report labels come back as the resource text stored when they were seeded, not
		// as freshly resolved resources.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_SYNC_REPORT, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_SYNC_REPORT));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATASENT, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATASENT));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATATOSEND, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATATOSEND));
		
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILESENT, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILESENT));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILETOSEND, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILETOSEND));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SIGNATURE_STROKE_WIDTH, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SIGNATURE_STROKE_WIDTH));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_DEFAULT_COLOR, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_DEFAULT_COLOR));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_WIDTH, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FREEHANDDRAW_STROKE_WIDTH));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FORCE_BARCODE_CAMERA_ORIENTATION, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FORCE_BARCODE_CAMERA_ORIENTATION));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_COMPACT_ACTION, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_COMPACT_ACTION));		
		// These layout flags have no seeded default except the incremental search, exit message
		// and main title flags. The others load as empty strings until written, which
		// getBooleanValue reads as false.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_HIDE_HEADER_IN_LANDSCAPE, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_HIDE_HEADER_IN_LANDSCAPE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_SWIPE_NEXT_PREV, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_SWIPE_NEXT_PREV));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_THEME, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_THEME));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_HEADER_IMAGE, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_HEADER_IMAGE));		
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_INCREMENTAL_SEARCH, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_INCREMENTAL_SEARCH));	
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_CHANGE_MAIN_TITLE, getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_CHANGE_MAIN_TITLE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FORCE_HIDE_LOGOUT_MENU,  getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_FORCE_HIDE_LOGOUT_MENU));
		
		// The image keys get no default, so they load as empty strings and getStringValue falls
		// back to its default for them.
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SPLASH_IMAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SPLASH_IMAGE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ICON_LOGO_IMAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ICON_LOGO_IMAGE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_EXIT_MESSAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_EXIT_MESSAGE));
		hsValues.put(ParamsKeys.PARAM_KEY_GUI_CUSTOM_EXIT_MESSAGE, 	getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_EXIT_MESSAGE));
		// ---------------------------------------
		// KDC params
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_AUTOCONNECT, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_AUTOCONNECT));
		// The KDC keys load as plain text like the others, and none of them gets a default.
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_ATTACHTIMESTAMP, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_ATTACHTIMESTAMP));	
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_ATTACHTYPE, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_ATTACHTYPE));	
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_ATTACHSERIALNUMBER, getDbValue(ParamsKeys.PARAM_KEY_KDC_ATTACHSERIALNUMBER));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_DATEDELIMITER, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_DATEDELIMITER));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_RECORDDELIMITER, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_RECORDDELIMITER));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_ATTACHLOCATION, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_ATTACHLOCATION));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_AUTOCONNECT, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_AUTOCONNECT));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_BT_ADDRESS, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_BT_ADDRESS));
		hsValues.put(ParamsKeys.PARAM_KEY_KDC_BACKGROUND, 	getDbValue(ParamsKeys.PARAM_KEY_KDC_BACKGROUND));

		// ---------------------------------------
		// Dalnedor
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USERNAME, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USERNAME));
		// Like the other keys, each of these loads as an empty string when no row exists.
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USERTEL, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USERTEL));
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USER_RESIDENCE_COUNTRY, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USER_RESIDENCE_COUNTRY));
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USER_RESIDENCE_ZIPCODE, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USER_RESIDENCE_ZIPCODE));
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USER_COMPANY_NAME, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USER_COMPANY_NAME));
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USER_MAIL_PEC_ADDRESS, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USER_MAIL_PEC_ADDRESS));
		hsValues.put(ParamsKeys.PARAM_KEY_DALNEDOR_USER_PROMO_CODE_FROM_LICENSE_FILE_FROM_STRING, 	getDbValue(ParamsKeys.PARAM_KEY_DALNEDOR_USER_PROMO_CODE_FROM_LICENSE_FILE_FROM_STRING));
				
		// ---------------------------------------
		// Beacons
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_BEACONS_ENABLED,  getDbValue(ParamsKeys.PARAM_KEY_BEACONS_ENABLED));
		// Neither beacon flag is seeded, so both read as false through getBooleanValue until
		// written.
		hsValues.put(ParamsKeys.PARAM_KEY_BEACONS_BACKGROUND_ENABLED,  getDbValue(ParamsKeys.PARAM_KEY_BEACONS_BACKGROUND_ENABLED));
	
		// ---------------------------------------
		// Alarm Beacons 
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_ENABLED,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_ENABLED));
		// The cancel timeout and the alarm interval are the only alarm keys that
		// setDefaultValuesIfAreBlanck seeds.
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT));
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_UUID,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_UUID));
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_MAJOR,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_MAJOR));
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_MINOR,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_MINOR));
		// A new setting needs a constant in ParamsKeys and a put in this method. Without the put,
		// the getters find no map entry for it after reload, even when its row exists.
		hsValues.put(ParamsKeys.PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL,  getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL));
		
		// ---------------------------------------
		// Remote LOG
		// ---------------------------------------		
		hsValues.put(ParamsKeys.PARAM_KEY_REMOTE_LOG_ENABLE,  getDbValue(ParamsKeys.PARAM_KEY_REMOTE_LOG_ENABLE));
	
	}

	/**
	 * 
	 * Set default values
	 * 
	 **/		
	public void setDefaultValuesIfAreBlanck(){
		
		// Checks the database row, not the map, so the result does not depend on when reload last
		// ran. A DAO failure also reads as an empty string here, which leads to the default being
		// written.
		if(getDbValue(ParamsKeys.PARAM_KEY_SERVER_URL).equals("")){
			// The default here is an empty string. The write creates the row if it was missing,
			// but the blank check still passes on every later call.
			setValue(ParamsKeys.PARAM_KEY_SERVER_URL, "");  
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS).equals("")){
			// The int overload stores the text "60000", which getIntValue parses back to 60000.
			setValue(ParamsKeys.PARAM_KEY_SERVER_CONNECTION_TIMEOUT_MS, 60000);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS).equals("")){
			setValue(ParamsKeys.PARAM_KEY_SERVER_READ_TIMEOUT_MS, 60000);  
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_SIGNUP_SERVER_URL).equals("")){
			// Written through setValue, so the map sees the URL at once, without a reload.
			setValue(ParamsKeys.PARAM_KEY_SIGNUP_SERVER_URL, "https://sync.example/server_openkomm/syncserver");
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_ACTIVATION_URL).equals("")){
			setValue(ParamsKeys.PARAM_KEY_ACTIVATION_URL, "https://activation.example/activation");
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS).equals("")){
			// Seeded with 5000 for connecting, and the read timeout below with 3000.
			setValue(ParamsKeys.PARAM_KEY_NTP_CONNECTION_TIMEOUT_MS, 5000);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS).equals("")){
			setValue(ParamsKeys.PARAM_KEY_NTP_READ_TIMEOUT_MS, 3000);  
		}

		// Min screen inches to use summary on land orientation
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY).equals("")){
			// The double overload stores "5.0". getDoubleValue reads it as 5.0, while getIntValue
			// returns its default because Integer.parseInt rejects the decimal point.
			setValue(ParamsKeys.PARAM_KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY,  5.0); 
		}
		
		
		if(getDbValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE).equals("")){
			setValue(ParamsKeys.PARAM_KEY_LGN_LOGIN_TYPE, 3);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_LGN_REMOTE_LOGIN).equals("")){
			setValue(ParamsKeys.PARAM_KEY_LGN_REMOTE_LOGIN, 1);  
		}

		
		
		if(getDbValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME).equals("")){
			// The boolean overload stores "true". getBooleanValue's int parse fails and gives -1,
			// so it falls through to Boolean.parseBoolean("true"), which is true.
			setValue(ParamsKeys.PARAM_KEY_LGN_LOCALFLAGS_LOGIN_REMEMBERME, true);  
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_DATACOLLECTION_TIMEOUT_SEC).equals("")){
			// Seeded with 0 when blank. getIntValue returns 0 both for this stored value and for
			// an unparsable one.
			setValue(ParamsKeys.PARAM_KEY_DATACOLLECTION_TIMEOUT_SEC, 0);  
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_SYNC_TYPE).equals("")){
			setValue(ParamsKeys.PARAM_KEY_SYNC_TYPE, 0);  
		}

		if(getDbValue(ParamsKeys.PARAM_KEY_SYNC_INTERVAL_SEC).equals("")){
			setValue(ParamsKeys.PARAM_KEY_SYNC_INTERVAL_SEC, 0);  
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM).equals("")){
			setValue(ParamsKeys.PARAM_KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, 0);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND).equals("")){
			// Seeded with 0 (read as false), while the notification flag below is seeded with 1
			// (read as true).
			setValue(ParamsKeys.PARAM_KEY_LOCATION_BACKGROUND, 0);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION).equals("")){
			setValue(ParamsKeys.PARAM_KEY_LOCATION_SHOW_NOTIFICATION, 1);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_USE_NTP_DATETIME).equals("")){
			setValue(ParamsKeys.PARAM_KEY_USE_NTP_DATETIME, 0);  
		}

		if(getDbValue(ParamsKeys.PARAM_KEY_PRINTER_TYPE).equals("")){
			setValue(ParamsKeys.PARAM_KEY_PRINTER_TYPE, 1);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR).equals("")){			
			// Masking with 0xFFFFFF drops the alpha byte before formatting, so a resource colour
			// of 0xFF3366CC becomes 0x3366CC and is stored as "#3366CC". %06X pads to six
			// upper-case hex digits, so 0x0000FF becomes "#0000FF".
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR,  String.format("#%06X", (0xFFFFFF & App.getInstance().getResources().getColor(R.color.def_summary_title_bg))));  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR).equals("")){			
			// The same masking and formatting as above, taking the accent colour resource for the
			// border.
			setValue(ParamsKeys.PARAM_PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR,  String.format("#%06X", (0xFFFFFF & App.getInstance().getResources().getColor(R.color.colorAccent))));  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR,  String.format("#%06X", (0xFFFFFF & App.getInstance().getResources().getColor(R.color.def_summary_title_fg))));  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE).equals("")){			
			// Both dashboard column counts start at 1 when blank.
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE,  1);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT,  1);  
		}	

		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_APP_ICON_SIZE).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_APP_ICON_SIZE, 0);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_COLLECTION_CLOSED_MESSAGE).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_COLLECTION_CLOSED_MESSAGE, 1);  
		}	
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ENABLE_APP_BAR).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_ENABLE_APP_BAR, 1);  
		}	
		
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_SYNC_REPORT).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_SYNC_REPORT, 0);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATASENT).equals("")){			
			// The label text is resolved from resources at seeding time. Once written, the row is
			// no longer blank, so later locale changes do not replace it.
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATASENT, App.getInstance().getString(R.string.lblSyncMessageDataSent));
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATATOSEND).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_DATATOSEND, App.getInstance().getString(R.string.lblSyncMessageDataToSend));
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILESENT).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILESENT, App.getInstance().getString(R.string.lblSyncMessageFileSent));
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILETOSEND).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SYNC_REPORT_LBL_FILETOSEND, App.getInstance().getString(R.string.lblSyncMessageFileToSend));
	
		}	
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_INCREMENTAL_SEARCH).equals("")){			
			// The boolean false is stored as "false". getBooleanValue reads it through
			// Boolean.parseBoolean, giving false.
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_DISABLE_INCREMENTAL_SEARCH, false);  
		}	
		
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_EXIT_MESSAGE).equals("")){			
			// Both this flag and the main title flag below are seeded with true, stored as "true".
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_SHOW_EXIT_MESSAGE, true);
		}
			
		if(getDbValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_CHANGE_MAIN_TITLE).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_GUI_CUSTOM_CHANGE_MAIN_TITLE, true);
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT).equals("")){			
			// Seeded with 10, and the alarm interval below with 30, both stored as decimal text.
			setValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_CANCEL_ALARM_TIMEOUT, 10);
		}
		
		if(getDbValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL).equals("")){			
			setValue(ParamsKeys.PARAM_KEY_ALARM_BEACON_ALARM_INTERVAL, 30);
		}
	}
	
	/**
	 * Return a local flag as int 
	 * @param p_sParam
	 * @return int or the default value if value is not correctly readed  
	 **/
	public int getIntValue(String p_sParam , int p_iDefaultValue){
		// Returns p_iDefaultValue whenever parsing fails, including for the password key, whose
		// decrypted text is parsed.
		int iValue = p_iDefaultValue;
		try {
			// An empty string, "5.0", "true" and values outside -2147483648..2147483647 such as
			// "3000000000" all throw NumberFormatException. The catch swallows it without logging,
			// and the default is returned.
			iValue = Integer.parseInt(_getValue(p_sParam));
		} catch (Exception e) {;}		
		return iValue;
	}
	
	public int getIntValue(String p_sParam){
		// Uses 0 as the fallback, so a stored "0" and an unreadable value give the same result.
		// Passing a negative default, as getBooleanValue does with -1, tells the two apart.
		return getIntValue(p_sParam, 0);
	}
	
	/**
	 * Return a local flag as String
	 * @param p_sParam
	 * @return String or the default value if value does not exist 
	 **/
	public String getStringValue(String p_sParam , String p_sDefaultValue){
		// The text comes already trimmed, and decrypted if the key is the server password.
		String sValue = _getValue(p_sParam);
		
		// An empty stored value is treated like a missing one, so the default also replaces a
		// setting that was deliberately blanked.
		if (sValue == null || sValue.equals("")){
			sValue = p_sDefaultValue;
		}
		
		return sValue;
	}
	
	public String getStringValue(String p_sParam){
		// With the empty-string default, this never returns null when _getValue returns null.
		return getStringValue(p_sParam, "");
	}
	
	/**
	 * Return a local flag as long
	 * @param p_sParam
	 * @return long or 0 if value is not correctly readed  
	 **/
	public long getLongValue(String p_sParam){
		long lValue = 0;
		try {
			// Any parse failure gives 0 without logging. For example, "12345678901" is too large
			// for getIntValue but is read here as 12345678901.
			lValue =  Long.parseLong(_getValue(p_sParam));
		} catch (Exception e) {;}		
		return lValue;
	}
	
	
	/**
	 * Return a local flag as double
	 * @param p_sParam
	 * @return double or 0 if value is not correctly readed  
	 **/
	public double getDoubleValue(String p_sParam){
		double dValue = 0;
		try {
			// Unlike the int and long getters, a failure is logged before 0 is returned. An empty
			// or missing setting therefore writes an exception to the log on each call.
			dValue =  Double.parseDouble(_getValue(p_sParam));
		} catch (Exception e) {
			Log.printException(this, e);			
		}		
		return dValue;
	}
	
	/**
	 * Return a local flag as boolean
	 * @param p_sParam
	 * @return boolean or false if value is not correctly readed  
	 **/
	public boolean getBooleanValue(String p_sParam){
		
		// -1 serves as a marker for "not an integer". It also catches stored negative numbers, so
		// "-5" goes on to the text check below and ends as false.
		int iValue = getIntValue(p_sParam, -1);
		
		if (iValue < 0){
			try {
				// Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
				// true while "yes", "-1" and an empty string give false.
				return Boolean.parseBoolean(_getValue(p_sParam));
			} catch (Exception e) {
				Log.printException(this, e);
			}
		} else
			if (iValue > 0){
				// Any positive integer means true: "1" and "30" both return true.
				return true;
			}
		
		// Reached for a stored "0", or when the text check throws, so both end as false.
		return false;
	}
	
	/**
	 * Set a local flag as String
	 * @param p_sParam
	 * @return nothing
	 **/
	public void setValue(String p_sParam, String p_sValue){
		// Passes the text unchanged. _setValue then ignores a null name or value and encrypts the
		// server password.
		_setValue(p_sParam, p_sValue);
	}
	
	/**
	 * Set a local flag as INT
	 * @param p_sParam
	 * @return nothing
	 **/
	public void setValue(String p_sParam, int p_iValue){
		// Stored as decimal text, for example 60000 as "60000", which getIntValue, getLongValue
		// and getDoubleValue can all read back.
		_setValue(p_sParam, String.valueOf(p_iValue));
	}
	
	/**
	 * Set a local flag as LONG
	 * @param p_sParam
	 * @return nothing
	 **/
	public void setValue(String p_sParam, long p_lValue){
		// A plain int argument picks the int overload instead. This one is used for long arguments
		// such as 12345678901L, stored as "12345678901", which only getLongValue and
		// getDoubleValue read back exactly.
		_setValue(p_sParam, String.valueOf(p_lValue));
	}
	
	
	/**
	 * Set a local flag as DOBLE
	 * @param p_sParam
	 * @return nothing
	 **/
	public void setValue(String p_sParam, double p_dValue){
		// String.valueOf always writes a decimal point or an exponent, for example 5.0 as "5.0"
		// and 1e7 as "1.0E7". getDoubleValue reads both forms back, but getIntValue and
		// getLongValue return their defaults for them.
		_setValue(p_sParam, String.valueOf(p_dValue));
	}
	
	
	/**
	 * Set a local flag as BOOLEAN
	 * @param p_sParam
	 * @return nothing
	 **/
	public void setValue(String p_sParam, boolean p_bValue){
		// Stored as "true" or "false". getBooleanValue reads these correctly, while getIntValue
		// returns its default for them.
		_setValue(p_sParam, String.valueOf(p_bValue));
	}
	

}
