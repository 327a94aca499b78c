/*
 * Defines the numeric IDs that identify events raised by the script modules, grouped by module.
 * Each group has its own range of thousands: UI uses the 1000s, data collection the 2000s,
 * location the 3000s, utilities the 4000s and intents the 5000s. Within a group, IDs step by 10.
 * Everything is a compile-time int constant, so the values are inlined where they are used.
 */
package com.belsaro.mdc.android.advancedfeatures.script.event;

public final class JSMEventID {

	//-----------------------------------------------------------
	// JSMDC
	//-----------------------------------------------------------	
	public static final int EVENT_ID_JSMDC_ABORT_COLLECTION					= 2000;
	/**
	 * The data collection group starts at 2000 and steps by 10, so the title event follows abort
	 * at 2010.
	 */
	public static final int EVENT_ID_JSMDC_SET_TITLE							= 2010;
	
	//-----------------------------------------------------------
	// JSMINTENT
	//-----------------------------------------------------------	
	public static final int EVENT_ID_JSMINTENT_BROADCASTRECEIVER			= 5000;

	//-----------------------------------------------------------
	// JSMLOCATION
	//-----------------------------------------------------------	
	public static final int EVENT_ID_JSMLOCATION_ON_LOCATION				= 3000;
	/**
	 * The location events run 3000, 3010, 3020, one step of 10 apart.
	 */
	public static final int EVENT_ID_JSMLOCATION_ON_TIMEOUT					= 3010;
	public static final int EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS = 3020;

	//-----------------------------------------------------------
	// JSMUI
	//-----------------------------------------------------------	
	public static final int EVENT_ID_JSMUI_SHOW_TOAST									= 1000;
	public static final int EVENT_ID_JSMUI_SHOW_MESSAGE									= 1010;
	public static final int EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK						= 1020;
	public static final int EVENT_ID_JSMUI_SHOW_MESSAGE_CALLBACK_TIMEOUT				= 1030;
	/**
	 * The UI range skips 1040, so the panel events start at 1050 rather than following 1030
	 * directly.
	 */
	public static final int EVENT_ID_JSMUI_SHOW_JSPANEL									= 1050;
	public static final int EVENT_ID_JSMUI_SHOW_JSPANEL_PERC 							= 1060;
	public static final int EVENT_ID_JSMUI_HIDE_JSPANEL 								= 1070;
	public static final int EVENT_ID_JSMUI_WRITE_JSPANEL 								= 1080;
	public static final int EVENT_ID_JSMUI_SELECT_ALL_CHECKBOX							= 1090;
	public static final int EVENT_ID_JSMUI_UNSELECT_ALL_CHECKBOX_OR_RADIOBUTTON			= 1100;
	public static final int EVENT_ID_JSMUI_SELECT_CHECKBOX_OR_RADIOBUTTON				= 1110;
	public static final int EVENT_ID_JSMUI_UNSELECT_CHECKBOX_OR_RADIOBUTTON				= 1120;
	public static final int EVENT_ID_JSMUI_SHOW_APP										= 1130;
	public static final int EVENT_ID_JSMUI_SHOW_TG_DETAIL								= 1140;
	public static final int EVENT_ID_JSMUI_REFRESH										= 1150;
	public static final int EVENT_ID_JSMUI_NEXT											= 1160;
	public static final int EVENT_ID_JSMUI_PREV											= 1170;
	public static final int EVENT_ID_JSMUI_UPDATE_BADGE_COUNTER							= 1180;
	public static final int EVENT_ID_JSMUI_CAPTURE_CAMERA_BARCODE						= 1190;
	public static final int EVENT_ID_JSMUI_RESTORE_SCROLL_POSITION						= 1200;
	public static final int EVENT_ID_JSMUI_LOGOUT										= 1210;
	/**
	 * The show-form event at 1220 is the highest ID in the 1000 range.
	 */
	public static final int EVENT_ID_JSMUI_SHOW_FORM_AS_DIALOG							= 1220;

	//-----------------------------------------------------------
	// JSMUTIL
	//-----------------------------------------------------------	
	public static final int EVENT_ID_JSMUTIL_START_SYNC										= 4000;
	/**
	 * The utility events use 4000 and 4010 in the 4000 range.
	 */
	public static final int EVENT_ID_JSMUTIL_FIRE_HTML_PANEL_EVENT							= 4010;

	/**
	 * The class is final and its only constructor is private, so it cannot be instantiated or
	 * subclassed and serves only as a holder of constants.
	 */
	private JSMEventID(){
		/* Do nothing */
	}
}
